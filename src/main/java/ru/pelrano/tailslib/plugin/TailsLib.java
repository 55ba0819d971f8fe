/*
 * Bukkit plugin entry point that registers itself as the single provider of the library's item and
 * block managers. On enable it prepares the data folder, copies the default config and locale
 * files when absent, loads settings, then wires the commands and event listeners. On disable it
 * shuts down the block manager's storage. Provider registration runs first, so a conflicting
 * provider stops the enable before any files, commands or listeners are touched.
 */
package ru.pelrano.tailslib.plugin;

import java.io.File;

import lombok.Getter;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import ru.pelrano.tailslib.api.CustomBlocks.CustomBlockManager;
import ru.pelrano.tailslib.api.CustomItems.CustomItemManager;
import ru.pelrano.tailslib.api.Managers;
import ru.pelrano.tailslib.api.TailsLibProvider;
import ru.pelrano.tailslib.plugin.Commands.CBManagerCommand;
import ru.pelrano.tailslib.plugin.Commands.GiveItem;
import ru.pelrano.tailslib.plugin.Commands.PlaceBlock;
import ru.pelrano.tailslib.plugin.CustomBlocks.CBlockListener;
import ru.pelrano.tailslib.plugin.CustomBlocks.CBlockManager;
import ru.pelrano.tailslib.plugin.CustomItems.CItemListener;
import ru.pelrano.tailslib.plugin.CustomItems.CItemManager;
import ru.pelrano.tailslib.plugin.Utils.Debug;
import ru.pelrano.tailslib.plugin.Utils.Locale;

public class TailsLib extends JavaPlugin implements TailsLibProvider {
    @Getter
    private YamlConfiguration cfg;

    @Override
    public void onEnable() {

        try {
            // setProvider throws IllegalStateException when a provider is already set; the plugin
            // then logs the owner, disables itself and returns, skipping every later step.
            Managers.setProvider(this);
        } catch (IllegalStateException error) {
            getLogger().severe("Provider already set. Disable other provider before enabling this plugin.");
            getLogger().severe("Provider set by: " + Managers.getProvider().getClass().getName());
            setEnabled(false);
            return;
        }

        getLogger().info("Provider set.");

        getDataFolder().mkdirs();

        // saveResource with false never overwrites, and the existence check leaves an edited
        // config in place.
        if (!new File(getDataFolder(), "config.yml").exists()) {
            saveResource("config.yml", false);
        }

        // Only the directory's existence is checked; the two bundled locale files are copied when
        // it is absent.
        if (!new File(getDataFolder(), "locale").exists()) {
            saveResource("locale/ru_RU.yml", false);
            saveResource("locale/en_US.yml", false);

            getLogger().warning("Locale files was generated in TailsLib/locale/");
        }

        // When keys are missing, the defaults below fall back to the en_US locale and debug off.
        cfg = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        getLogger().info("Config loaded.");

        Locale.setLocaleName(cfg.getString("locale", "en_US"));

        getLogger().info("Locale set to " + Locale.getLocaleName());

        Debug.debug(cfg.getBoolean("debug", false));

        // The block manager singleton gets the plugin instance before its listener is registered
        // below.
        CBlockManager.getInstance().setLib(this);

        // Executor and tab completer for each command are separate instances.
        getCommand("citem").setExecutor(new GiveItem());
        getCommand("cblock").setExecutor(new PlaceBlock());
        getCommand("cbmanager").setExecutor(new CBManagerCommand());

        getCommand("citem").setTabCompleter(new GiveItem());
        getCommand("cblock").setTabCompleter(new PlaceBlock());
        getCommand("cbmanager").setTabCompleter(new CBManagerCommand());

        getServer().getPluginManager().registerEvents(CItemListener.getInstance(), this);
        getServer().getPluginManager().registerEvents(CBlockListener.getInstance(), this);

        getLogger().info("Listeners started.");

        // This key only produces a log line; nothing else is started.
        if (cfg.getBoolean("lua.enable")) {
            getLogger().info("Lua init? Nah who cares.");
        }

        getLogger().info("Finished. Thanks for using this plugin!");
    }

    @Override
    public void onDisable() {
        CBlockManager.getInstance().getStorage().shutdown();
    }

    @Override
    public CustomItemManager getCustomItemManager() {
        // Both getters hand out the process-wide singletons, so API callers share state with the
        // listeners and commands.
        return CItemManager.getInstance();
    }

    @Override
    public CustomBlockManager getCustomBlockManager() {
        return CBlockManager.getInstance();
    }
}
