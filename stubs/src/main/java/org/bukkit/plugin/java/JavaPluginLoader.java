// Stand-in for Paper's org.bukkit.plugin.java.JavaPluginLoader: creates each plugin.yml's plugin on the classpath.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public final class JavaPluginLoader {

    private JavaPluginLoader() {
    }

    // The plugins in the order to enable them: each after those it depends on
    public static List<JavaPlugin> loadPlugins(ClassLoader loader) {
        Map<JavaPlugin, List<?>> depends = new HashMap<>();
        List<JavaPlugin> waiting = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("plugin.yml"))) {
                Map<?, ?> description;
                try (InputStream in = url.openStream()) {
                    description = new Yaml().load(in);
                }
                // All plugins share one class loader here, while Paper gives each plugin its own.
                JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                        .getDeclaredConstructor()
                        .newInstance();
                Map<String, PluginCommand> commands = new HashMap<>();
                if (description.get("commands") instanceof Map<?, ?> declared)
                    declared.forEach((command, properties) -> commands.put((String) command,
                            new PluginCommand((String) command, properties instanceof Map<?, ?> map ? (String) map.get("usage") : null)));
                // A missing name is not checked here, while Paper rejects a plugin.yml without
                // name or main.
                plugin.init((String) description.get("name"), url, commands);
                // Only depend is read here, while Paper also orders by softdepend and loadbefore.
                depends.put(plugin, description.get("depend") instanceof List<?> list ? list : List.of());
                waiting.add(plugin);
            }
        } catch (IOException | ReflectiveOperationException error) {
            throw new IllegalStateException("Cannot load the plugins", error);
        }

        List<JavaPlugin> ordered = new ArrayList<>();
        Set<String> loaded = new HashSet<>();
        while (true) {
            JavaPlugin next = waiting.stream()
                    .filter(plugin -> loaded.containsAll(depends.get(plugin)))
                    .findFirst()
                    .orElse(null);
            if (next == null)
                break;
            waiting.remove(next);
            ordered.add(next);
            loaded.add(next.getName());
        }
        waiting.forEach(plugin -> Bukkit.getLogger().severe("Could not load '" + plugin.getName()
                + "': unknown dependency " + depends.get(plugin)));
        return ordered;
    }
}
