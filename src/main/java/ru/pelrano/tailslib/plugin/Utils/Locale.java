/*
 * Loads one YAML locale file from the plugin's locale folder and formats its strings.
 */
package ru.pelrano.tailslib.plugin.Utils;

import java.io.File;

import lombok.Getter;
import lombok.Setter;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class Locale {
    @Getter @Setter
    private static String localeName;

    /**
     * Cached after the first load, so localeName must be set before the first lookup, and later
     * changes to it have no effect.
     */
    private static YamlConfiguration config;
    public static YamlConfiguration getLocaleFile() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("TailsLib");
        if (config == null) {
            try {
                config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "locale/" + localeName + ".yml"));
            } catch (IllegalArgumentException error) { throw new IllegalStateException("Can't find locale file: locale/" + localeName + ".yml"); }
        }
        return config;
    }

    public static String getString(String path, Object... format) {
        // Applies String.format first and then turns & codes into colours, for example "&aHi %s"
        // with "x" gives a green "Hi x".
        return ChatColor.translateAlternateColorCodes('&', String.format(getLocaleFile().getString(path), format));
    }
    public static String getStringWithPrefix(String path, Object... format) {
        // The locale's prefix entry is joined in front of the message before formatting, so its
        // placeholders take the first format arguments.
        return ChatColor.translateAlternateColorCodes('&', String.format(getLocaleFile().getString("prefix") + getLocaleFile().getString(path), format));
    }
}
