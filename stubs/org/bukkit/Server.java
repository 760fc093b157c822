// Stand-in for a Bukkit server, written for JobBoard: it loads the plug-in as a server does, then runs
// console lines `<sender> <command> [args...]`. CONSOLE holds every permission; any other name is a player
// holding the permissions whose plugin.yml default is true. Messages are printed as `[<sender>] <text>`.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private static final String USAGE = "Type <sender> <command> [args...], or stop";
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> playerPermissions = new HashSet<>();
    private final PrintStream out;
    private final JavaPlugin plugin;

    /** Loads plugin.yml from the class path and enables its main class, with its data folder in root/plugins. */
    public Server(File root, PrintStream out) throws IOException, ReflectiveOperationException {
        this.out = out;
        // Each new Server replaces the static one, which the per-test servers rely on; Bukkit's
        // setServer throws once a server is set.
        Bukkit.server = this;
        FileConfiguration yml;
        try (Reader reader = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            yml = YamlConfiguration.loadConfiguration(reader);
        }
        String name = yml.getString("name");
        // The main class comes from the shared class path, whereas Bukkit loads each plug-in jar
        // in its own class loader.
        plugin = (JavaPlugin) Class.forName(yml.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(root, "plugins/" + name), new PluginDescriptionFile(yml.getString("version")));
        pluginManager.addPlugin(name, plugin);
        section(yml, "commands").keySet().forEach(command -> commands.put(command.toString(), new PluginCommand(command.toString())));
        section(yml, "permissions").forEach((permission, settings) -> {
            if (settings instanceof Map<?, ?> map && Boolean.TRUE.equals(map.get("default"))) playerPermissions.add(permission.toString());
        });
        plugin.onEnable();
    }

    private static Map<?, ?> section(FileConfiguration yml, String path) {
        return yml.get(path) instanceof Map<?, ?> map ? map : Map.of();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /** Runs one console line; gives false once it was stop. */
    public boolean dispatch(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("stop")) {
            stop();
            return false;
        }
        if (words.length < 2) {
            out.println(USAGE);
            return true;
        }
        CommandSender sender = sender(words[0]);
        PluginCommand command = commands.get(words[1]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[1]);
            return true;
        }
        try {
            // A command that fails gets its usage text; plugin.yml sets none, so it is /<name>.
            if (!command.getExecutor().onCommand(sender, command, words[1], Arrays.copyOfRange(words, 2, words.length))) {
                sender.sendMessage("/" + command.getName());
            }
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            e.printStackTrace();
        }
        return true;
    }

    public void stop() {
        // Only disables the plug-in: later dispatch calls still run and a second stop calls
        // onDisable again, while a real server shuts down once.
        plugin.onDisable();
    }

    private CommandSender sender(String name) {
        return new CommandSender() {
            @Override
            public void sendMessage(String message) {
                out.println("[" + name + "] " + message);
            }

            @Override
            public boolean hasPermission(String permission) {
                return name.equals("CONSOLE") || playerPermissions.contains(permission);
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        Server server = new Server(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        server.out.println(USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!server.dispatch(line)) return;
        }
        server.stop();
    }
}
