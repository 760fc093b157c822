/*
 * Bukkit entry point that loads config.yml and lang.yml into static fields when the plugin is
 * enabled, opens the SQLite connection, creates the jobs table and then hands the jobs command to
 * JobCommand. JobCommand reads these static fields and replaces some of them, so onEnable must
 * fill them before any command runs. A database failure at startup is only printed, and the
 * command is still registered.
 */
package me.velmelor.jobboard;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class JobBoardPlugin extends JavaPlugin {
    public static JavaPlugin instance;
    public static Connection connection;
    public static SQLite sql;
    static FileConfiguration config = null;
    static FileConfiguration lang = null;

    @Override
    public void onEnable() {
        // Plugin startup logic
        instance = this;
        saveDefaultConfig();
        config = this.getConfig();

        // Copies the bundled lang.yml only when no copy exists yet, so edits on disk survive a
        // restart; messages are then read from the on-disk file.
        saveResource("lang.yml", false);
        lang = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "lang.yml"));

        // Connect to database
        try {
            sql = new SQLite("jobsdb");
            connection = sql.openConnection();
            prepareTables(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Command Executor
        getCommand("jobs").setExecutor(new JobCommand());

    }

    @Override
    public void onDisable() {
        // Disconnect from database
        try {
            if (connection != null) connection.close();
            sql.closeConnection();
        } catch (SQLException throwable) {
            throwable.printStackTrace();
        }

    }

    private void prepareTables(Connection c) {
        try {
            if (c == null) return;
            Statement s = c.createStatement();
            // Declaring ID as INTEGER PRIMARY KEY lets SQLite assign it when postJob leaves it
            // out; POSTTIME holds epoch milliseconds, which getJobs compares against
            // deleteAfterMillis.
            s.executeUpdate("CREATE TABLE IF NOT EXISTS `jobs` (" +
                    "  `ID` INTEGER PRIMARY KEY NOT NULL," +
                    "  `ISSUER` VARCHAR(36) NOT NULL," +
                    "  `DESC` MEDIUMTEXT NOT NULL," +
                    "  `PRICE` VARCHAR(45) NOT NULL," +
                    "  `POSTTIME` BIGINT NOT NULL);");

        } catch (SQLException throwable) {
            throwable.printStackTrace();
        }
    }


    public static JavaPlugin getInstance() {
        return instance;
    }

    public static Connection getConnection() {
        return connection;
    }

    public static void setConnection(Connection connection) {
        JobBoardPlugin.connection = connection;
    }

    public static SQLite getSql() {
        return sql;
    }
}
