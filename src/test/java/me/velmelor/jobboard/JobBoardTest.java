/*
 * Each test boots the stub Server in a fresh temporary folder, sends console lines of the form
 * <sender> jobs ..., and compares the printed lines with ones rebuilt from the plug-in's lang.yml,
 * so rewording a message needs no change here. The helpers text, lang, job, board and emptyBoard
 * build those expected lines with the sender's prefix and & codes turned into § codes. After each
 * test the stop line runs the plug-in's onDisable.
 */
package me.velmelor.jobboard;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs each /jobs job through the stand-in server, with the plug-in's own plugin.yml, config.yml and lang.yml. */
class JobBoardTest {
    /**
     * Read relative to the working directory, so the tests must run from the project root; if the
     * file is absent the stub gives an empty configuration and every lookup is null.
     */
    static final FileConfiguration LANG = YamlConfiguration.loadConfiguration(new File("src/main/resources/lang.yml"));
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    @TempDir
    File root;
    Server server;

    @BeforeEach
    void start() throws Exception {
        server = new Server(root, new PrintStream(output, true, UTF_8));
    }

    @AfterEach
    void stop() {
        server.dispatch("stop");
    }

    List<String> send(String line) {
        // Clearing first leaves only this command's lines; lines() drops the final line break of
        // println, so no empty entry trails.
        output.reset();
        server.dispatch(line);
        return output.toString(UTF_8).lines().toList();
    }

    File dataFile(String name) {
        return new File(root, "plugins/JobBoard/" + name);
    }

    void edit(String name, String key, String value) throws Exception {
        // The key is a regular expression and . stops at a line break, so only the value on the
        // first line matching key: changes; the value goes in unquoted, so 0 and -1 read back as
        // YAML numbers, which getLong needs.
        Files.writeString(dataFile(name).toPath(), Files.readString(dataFile(name).toPath()).replaceFirst(key + ": .*", key + ": " + value));
    }

    static String text(String sender, String text) {
        // For example text("alice", "&9Jobs") gives "[alice] §9Jobs", the form Server prints for a
        // player's message.
        return "[" + sender + "] " + ChatColor.translateAlternateColorCodes('&', text);
    }

    static String lang(String sender, String key) {
        return text(sender, LANG.getString(key));
    }

    static String job(String sender, int id, String issuer, int price, String description) {
        return text(sender, LANG.getString("job").replace("%id%", "" + id).replace("%issuer%", issuer)
                .replace("%price%", "" + price).replace("%description%", description));
    }

    static List<String> board(String sender, String... between) {
        List<String> lines = new ArrayList<>(List.of(lang(sender, "line")));
        lines.addAll(List.of(between));
        lines.add(lang(sender, "line"));
        return lines;
    }

    static List<String> emptyBoard(String sender) {
        // noJobsFound is a YAML list, and each entry becomes one printed line between the frame
        // lines.
        return board(sender, LANG.getStringList("noJobsFound").stream().map(line -> text(sender, line)).toArray(String[]::new));
    }

    @Test
    void startWritesItsFilesAndARestartKeepsEditedLangAndJobs() throws Exception {
        for (String name : List.of("config.yml", "lang.yml", "jobsdb.db")) assertTrue(dataFile(name).isFile(), name);
        send("alice jobs post 50 build a house");
        edit("lang.yml", "line", "edited");
        // Stop then start builds a new Server over the same root folder, which still holds the
        // edited lang.yml and the database.
        stop();
        start();
        // The edited line shows the new start kept lang.yml instead of copying it again, and job 1
        // came back from the database.
        assertEquals(List.of("[alice] edited", job("alice", 1, "alice", 50, "build a house"), "[alice] edited"), send("alice jobs"));
    }

    @Test
    void listShowsNoJobsFoundOnAnEmptyBoardAndEveryJobOtherwise() {
        assertEquals(emptyBoard("alice"), send("alice jobs"));
        send("alice jobs post 50 build a house");
        send("bob jobs post 20 mine some iron");
        // Ids follow posting order, and every line carries the prefix of the sender who lists,
        // here alice, while the issuer shows bob.
        assertEquals(board("alice", job("alice", 1, "alice", 50, "build a house"), job("alice", 2, "bob", 20, "mine some iron")), send("alice jobs"));
    }

    @Test
    void postStoresPriceAndWords() {
        assertEquals(List.of(lang("bob", "jobPosted")), send("bob jobs post 20 mine some iron"));
        assertEquals(board("bob", job("bob", 1, "bob", 20, "mine some iron")), send("bob jobs"));
    }

    @Test
    void deleteOwnJob() {
        send("alice jobs post 50 build a house");
        assertEquals(List.of(lang("alice", "jobDeleted")), send("alice jobs delete 1"));
        assertEquals(emptyBoard("alice"), send("alice jobs"));
    }

    @Test
    void deleteOfAnothersJobNeedsDeleteOthersAndAnUnknownIdIsNotFound() {
        send("alice jobs post 50 build a house");
        // bob is a player holding only plugin.yml's default-true permissions, so he may not delete
        // alice's job; CONSOLE holds every permission and may.
        assertEquals(List.of(lang("bob", "notJobOwner")), send("bob jobs delete 1"));
        assertEquals(board("bob", job("bob", 1, "alice", 50, "build a house")), send("bob jobs"));
        assertEquals(List.of(lang("CONSOLE", "jobDeleted")), send("CONSOLE jobs delete 1"));
        // The job is gone, so a second delete of id 1 reports it as not found.
        assertEquals(List.of(lang("alice", "jobNotFound")), send("alice jobs delete 1"));
    }

    @Test
    void postAndDeleteWithTheWrongArgumentsGiveSyntaxError() {
        // Too few words, an extra word, and a price or id that is not a number.
        for (String args : List.of("post 50", "delete", "delete 1 2", "post x build", "delete x")) {
            assertEquals(List.of(lang("alice", "syntaxError")), send("alice jobs " + args), args);
        }
    }

    @Test
    void expiredJobsAreDeletedWhileListingUnlessDeleteAfterMillisIsMinusOne() throws Exception {
        send("alice jobs post 50 build a house");
        edit("config.yml", "deleteAfterMillis", "0");
        send("CONSOLE jobs reload");
        // With 0 the posted job is already past its age limit, so the listing is empty.
        assertEquals(emptyBoard("alice"), send("alice jobs"));
        edit("config.yml", "deleteAfterMillis", "-1");
        send("CONSOLE jobs reload");
        assertEquals(emptyBoard("alice"), send("alice jobs"));
        send("alice jobs post 50 build a house");
        // With -1 nothing expires, and the new job is expected to get id 1 again.
        assertEquals(board("alice", job("alice", 1, "alice", 50, "build a house")), send("alice jobs"));
    }

    @Test
    void versionComesFromPluginYml() {
        assertEquals(List.of(text("alice", "&9Jobs &8// &7You're running &9JobBoard 1.0&7, developed by &9ExampleDev&7.")), send("alice jobs version"));
    }

    @Test
    void reloadNeedsJobsReloadAndReadsLangAgain() throws Exception {
        edit("lang.yml", "jobPosted", "edited");
        // As a player alice lacks the reload permission, and the expected reply is syntaxError
        // rather than a permission message.
        assertEquals(List.of(lang("alice", "syntaxError")), send("alice jobs reload"));
        assertEquals(List.of(text("CONSOLE", "&9Jobs &8// &7The JobBoard plugin has been reloaded.")), send("CONSOLE jobs reload"));
        assertEquals(List.of("[alice] edited"), send("alice jobs post 50 build a house"));
    }

    @Test
    void aSenderWithoutJobsUseGetsNoReply() {
        List<String> messages = new ArrayList<>();
        CommandSender sender = new CommandSender() {
            @Override
            public void sendMessage(String message) {
                messages.add(message);
            }

            @Override
            public boolean hasPermission(String permission) {
                return false;
            }

            @Override
            public String getName() {
                return "eve";
            }
        };
        PluginCommand jobs = server.getPluginCommand("jobs");
        // Calling the executor directly skips dispatch, which would print /jobs on a false return,
        // so messages holds only what the plug-in sends.
        jobs.getExecutor().onCommand(sender, jobs, "jobs", new String[0]);
        assertEquals(List.of(), messages);
    }

    @Test
    void stopClosesTheDatabase() throws Exception {
        assertFalse(server.dispatch("stop"));
        // getConnection is static, so it can still be read after the plug-in is disabled.
        assertTrue(JobBoardPlugin.getConnection().isClosed());
    }
}
