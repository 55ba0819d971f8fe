// Stand-in for Paper's org.bukkit.Server: the host that loads, enables, ticks and disables the plugins.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class Server {
    private final CommandSender console = message -> System.out.println(message);
    private final List<JavaPlugin> plugins;

    public Server() {
        for (String name : List.of("world", "world_nether", "world_the_end"))
            Bukkit.worlds.put(name, new World(name));
        Bukkit.server = this;

        plugins = JavaPluginLoader.loadPlugins(Thread.currentThread().getContextClassLoader());
        plugins.forEach(Bukkit.pluginManager::addPlugin);
        plugins.forEach(plugin -> setEnabled(plugin, true));
    }

    private static void setEnabled(JavaPlugin plugin, boolean enabled) {
        String action = enabled ? "Enabling " : "Disabling ";
        Bukkit.getLogger().info(action + plugin.getName());
        try {
            plugin.setEnabled(enabled);
        } catch (Throwable error) {
            Bukkit.getLogger().log(Level.SEVERE, "Error occurred while " + action.toLowerCase() + plugin.getName(), error);
        }
    }

    public PluginManager getPluginManager() {
        return Bukkit.pluginManager;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    // An offline-mode server's player: its UUID comes from its name
    public Player join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return Bukkit.players.computeIfAbsent(id, key -> {
            Bukkit.getLogger().info(name + " joined the game");
            return new Player(name, id, new Location(Bukkit.getWorld("world"), 0, 64, 0));
        });
    }

    /**
     * Bukkit's dispatchCommand throws CommandException when the executor fails; this stub logs the
     * error, tells the sender and still returns true.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = plugins.stream()
                .map(plugin -> plugin.getCommand(words[0]))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable error) {
            Bukkit.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", error);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    public void tick() {
        Bukkit.scheduler.mainThreadHeartbeat(++Bukkit.currentTick);
    }

    /**
     * Only disables the plugins, last loaded first; Paper's shutdown also saves the worlds and
     * stops the server.
     */
    public void shutdown() {
        List<JavaPlugin> reversed = new ArrayList<>(plugins);
        Collections.reverse(reversed);
        reversed.forEach(plugin -> setEnabled(plugin, false));
    }
}
