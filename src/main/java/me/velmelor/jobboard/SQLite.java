package me.velmelor.jobboard;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens the SQLite database file <data folder>/<name>.db. Each call to openConnection gives a new
 * connection; closeConnection closes the last one opened.
 */
public class SQLite {
    private final String name;
    private Connection connection;

    public SQLite(String name) {
        this.name = name;
    }

    public Connection openConnection() throws SQLException, ClassNotFoundException {
        Class.forName("org.sqlite.JDBC");
        connection = DriverManager.getConnection("jdbc:sqlite:" + new File(JobBoardPlugin.getInstance().getDataFolder(), name + ".db").getPath());
        return connection;
    }

    public void closeConnection() throws SQLException {
        if (connection != null) connection.close();
    }
}
