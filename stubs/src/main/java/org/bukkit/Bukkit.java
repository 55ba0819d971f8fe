// Stand-in for Paper's org.bukkit.Bukkit: the static view of the one stand-in server and its state.
package org.bukkit;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static final PluginManager pluginManager = new PluginManager();
    static final BukkitScheduler scheduler = new BukkitScheduler();
    static final Map<String, World> worlds = new LinkedHashMap<>();
    static final Map<UUID, Player> players = new LinkedHashMap<>();
    static final Map<NamespacedKey, Recipe> recipes = new HashMap<>();
    static Server server;
    static int currentTick;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static Logger getLogger() {
        return Logger.getLogger("Minecraft");
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static World getWorld(String name) {
        return worlds.get(name);
    }

    public static Player getPlayer(UUID id) {
        return players.get(id);
    }

    public static Player getPlayer(String name) {
        // Only an exact, case-insensitive name matches here; Paper also falls back to an online
        // player whose name starts with the given one.
        return players.values().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    // Nobody leaves the stand-in server: the players seen are the players online
    public static OfflinePlayer getOfflinePlayerIfCached(String name) {
        return getPlayer(name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        return player != null ? player : () -> id;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    public static int getCurrentTick() {
        return currentTick;
    }

    // The server keeps a recipe object of its own, made from the given one
    public static boolean addRecipe(Recipe recipe) {
        return recipe instanceof Keyed keyed
                && recipes.putIfAbsent(keyed.getKey(), new ShapedRecipe(keyed.getKey(), recipe.getResult())) == null;
    }

    public static Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }
}
