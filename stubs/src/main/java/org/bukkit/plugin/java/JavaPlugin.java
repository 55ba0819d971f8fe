// Stand-in for Paper's org.bukkit.plugin.java.JavaPlugin: a plugin created from its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private String name;
    private URL description;
    private Map<String, PluginCommand> commands;
    private boolean enabled;

    final void init(String name, URL description, Map<String, PluginCommand> commands) {
        this.name = name;
        this.description = description;
        this.commands = commands;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public File getDataFolder() {
        return new File("plugins", name);
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    /**
     * Public here, while Paper's is protected.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled)
            return;
        this.enabled = enabled;
        if (enabled)
            onEnable();
        else
            onDisable();
    }

    // Copies the resource that stands beside this plugin's plugin.yml
    public void saveResource(String path, boolean replace) {
        File file = new File(getDataFolder(), path);
        if (file.exists() && !replace) {
            getLogger().warning("Could not save " + file + " because it already exists.");
            return;
        }
        file.getParentFile().mkdirs();
        try (InputStream resource = new URL(description, path).openStream()) {
            Files.copy(resource, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException error) {
            throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found", error);
        }
    }
}
