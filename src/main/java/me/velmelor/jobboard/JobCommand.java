/*
 * Turns chat commands into queries on the jobs table, using the static connection, config and lang
 * held by JobBoardPlugin. onCommand parses arguments and checks permissions, then calls the
 * private helpers. Each helper first reopens the connection if it was closed and stores the new
 * one back in JobBoardPlugin. Listing also removes rows older than deleteAfterMillis, so reading
 * the board can delete rows. Player-facing text comes from lang.yml keys, with & colour codes
 * translated.
 */
package me.velmelor.jobboard;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Handles the jobs command. With no arguments it lists jobs; the subcommands are post, delete,
 * version and reload. Every path returns true, so Bukkit never sends the command's usage text.
 */
public class JobCommand implements CommandExecutor {

    /**
     * Reads all rows, deleting expired ones by ID and turning the rest into Job objects in result
     * order.
     */
    private ArrayList<Job> getJobs() throws SQLException, ClassNotFoundException {
        if (JobBoardPlugin.getConnection().isClosed()) {
            JobBoardPlugin.setConnection(JobBoardPlugin.getSql().openConnection());
        }

        Statement s = JobBoardPlugin.getConnection().createStatement();

        ResultSet rs = s.executeQuery("SELECT * FROM `jobs`;");

        ArrayList<Job> jobs = new ArrayList<>();

        // Returns null rather than an empty list when the table has no rows. If every row turns
        // out to be expired, an empty list comes back instead; the caller shows noJobsFound for both.
        if (!rs.isBeforeFirst()) {
            s.close();
            return null;
        }

        while (rs.next()) {
            // A deleteAfterMillis of -1 turns expiry off. With 86400000, a row posted 90000000 ms
            // ago is deleted here and left out of the result, while a row posted 1000 ms ago is
            // kept.
            if (JobBoardPlugin.config.getLong("deleteAfterMillis") != -1 && System.currentTimeMillis() - rs.getLong("POSTTIME") >= JobBoardPlugin.config.getLong("deleteAfterMillis")) {
                deleteJob(rs.getInt("ID"));
            } else {
                jobs.add(new Job(rs.getString("ISSUER"), rs.getString("DESC"), rs.getInt("PRICE"), rs.getInt("ID")));
            }
        }
        s.close();

        return jobs;
    }

    /**
     * Inserts a row without an ID, so the database picks one, and stamps POSTTIME with the current
     * time, which getJobs later measures age against. Values are bound as parameters, so the
     * description text is stored as typed.
     */
    private void postJob(String issuer, String description, int price) throws SQLException, ClassNotFoundException {
        if (JobBoardPlugin.getConnection().isClosed()) {
            JobBoardPlugin.setConnection(JobBoardPlugin.getSql().openConnection());
        }
        PreparedStatement s = JobBoardPlugin.getConnection().prepareStatement("INSERT INTO `jobs` (`ISSUER`, `DESC`, `PRICE`, `POSTTIME`) VALUES (?, ?, ?, ?);");
        s.setString(1, issuer);
        s.setString(2, description);
        s.setInt(3, price);
        s.setLong(4, System.currentTimeMillis());

        s.executeUpdate();
        s.close();
    }

    private void deleteJob(int id) throws SQLException, ClassNotFoundException {
        if (JobBoardPlugin.getConnection().isClosed()) {
            JobBoardPlugin.setConnection(JobBoardPlugin.getSql().openConnection());
        }
        Statement s = JobBoardPlugin.getConnection().createStatement();

        s.executeUpdate("DELETE FROM `jobs` WHERE ID='" + id + "';");
        s.close();
    }

    /**
     * Returns the ISSUER of the row with this ID, or an empty string when no row matches;
     * onCommand treats the empty string as "job does not exist".
     */
    private String getIssuer(int id) throws SQLException, ClassNotFoundException {
        if (JobBoardPlugin.getConnection().isClosed()) {
            JobBoardPlugin.setConnection(JobBoardPlugin.getSql().openConnection());
        }
        Statement s = JobBoardPlugin.getConnection().createStatement();

        ResultSet rs = s.executeQuery("SELECT * FROM `jobs` WHERE ID='" + id + "';");

        String issuer = rs.next() ? rs.getString("ISSUER") : "";
        s.close();

        return issuer;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // If the command name differs from the configured one, nothing happens, and a sender
        // without jobs.use gets no reply either.
        if (command.getName().equalsIgnoreCase(JobBoardPlugin.config.getString("command"))) {
            if (sender.hasPermission("jobs.use")) {
                if (args.length == 0) {
                    try {
                        // The separator is sent before the query, so if the query throws, the
                        // player sees only the opening line and the stack trace goes to the
                        // console.
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', JobBoardPlugin.lang.getString("line")));
                        ArrayList<Job> jobs = getJobs();
                        if (jobs == null || jobs.isEmpty()) {
                            for (String s : JobBoardPlugin.lang.getStringList("noJobsFound")) {
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
                            }
                        } else {
                            for (Job j : jobs) {
                                // Each job fills the %id%, %issuer%, %price% and %description%
                                // placeholders before colour codes are translated, so & codes
                                // typed into a description also take effect.
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', JobBoardPlugin.lang.getString("job").replace("%id%", j.getId() + "").replace("%issuer%", j.getIssuer()).replace("%price%", "" + j.getPrice()).replace("%description%", j.getDescription())));
                            }
                        }

                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', JobBoardPlugin.lang.getString("line")));

                    } catch (SQLException | ClassNotFoundException throwable) {
                        throwable.printStackTrace();
                    }

                } else if (args[0].equalsIgnoreCase("post") && args.length > 2) {
                    // Everything after the price becomes the description. For "post 50 Build a
                    // house", args[1] is 50 and args[2..4] join into "Build a house" once the
                    // trailing space is trimmed. With fewer than three arguments this branch is
                    // skipped, and the final else sends syntaxError.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 2; i < args.length; i++) {
                        sb.append(args[i]);
                        sb.append(" ");
                    }
                    try {
                        // A non-numeric price such as "fifty" throws NumberFormatException before
                        // any insert, so nothing is posted and syntaxError is shown.
                        postJob(sender.getName(), sb.toString().trim(), Integer.parseInt(args[1]));
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', JobBoardPlugin.lang.getString("jobPosted")));

                    } catch (SQLException | ClassNotFoundException throwable) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', JobBoardPlugin.lang.getString("sqlError")));
                        throwable.printStackTrace();
                    } catch (NumberFormatException e) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', JobBoardPlugin.lang.getString("syntaxError")));
                    }
                } else if (args[0].equalsIgnoreCase("delete") && args.length == 2) {
                    try {
                        // A sender may delete a job whose issuer matches their name, ignoring
                        // case; anyone else needs jobs.delete.others, or they get notJobOwner.
                        if (!getIssuer(Integer.parseInt(args[1])).equals("")) {
                            if (!getIssuer(Integer.parseInt(args[1])).equalsIgnoreCase(sender.getName())) {
                                if (sender.hasPermission("jobs.delete.others")) {
                                    deleteJob(Integer.parseInt(args[1]));
                                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', JobBoardPlugin.lang.getString("jobDeleted")));
                                    return true;
                                } else {
                                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', JobBoardPlugin.lang.getString("notJobOwner")));
                                    return true;
                                }
                            } else {
                                deleteJob(Integer.parseInt(args[1]));
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', JobBoardPlugin.lang.getString("jobDeleted")));
                                return true;
                            }

                        } else {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', JobBoardPlugin.lang.getString("jobNotFound")));
                            return true;
                        }


                    } catch (SQLException | ClassNotFoundException throwable) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', JobBoardPlugin.lang.getString("sqlError")));
                        throwable.printStackTrace();
                    } catch (NumberFormatException e) {
                        // Reached when the ID is not a number; the branch requires exactly two
                        // arguments, so "delete 5 extra" falls through to the final syntaxError.
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', JobBoardPlugin.lang.getString("syntaxError")));
                    }
                } else if (args[0].equalsIgnoreCase("version")) {
                    // The version shown is read from the description of the plugin registered as
                    // JobBoard.
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&9Jobs &8// &7You're running &9JobBoard " + Bukkit.getServer().getPluginManager().getPlugin("JobBoard").getDescription().getVersion() + "&7, developed by &9ExampleDev&7."));
                } else if (args[0].equalsIgnoreCase("reload") && sender.hasPermission("jobs.reload")) {
                    // Fetch config settings
                    JobBoardPlugin.getInstance().reloadConfig();
                    // Both config and lang must be replaced in JobBoardPlugin's static fields,
                    // because every handler reads them there. Senders without jobs.reload skip
                    // this branch and get syntaxError instead.
                    JobBoardPlugin.config = JobBoardPlugin.getInstance().getConfig();
                    JobBoardPlugin.lang = YamlConfiguration.loadConfiguration(new File(JobBoardPlugin.getInstance().getDataFolder(), "lang.yml"));

                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&9Jobs &8// &7The JobBoard plugin has been reloaded."));

                } else {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', JobBoardPlugin.lang.getString("syntaxError")));


                }
            }
        }
        // Post, version, reload and the caught errors all end here; only the delete branch returns
        // early.
        return true;
    }
}
