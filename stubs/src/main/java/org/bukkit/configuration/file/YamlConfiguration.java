// Stand-in for Paper's org.bukkit.configuration.file.YamlConfiguration: a YAML file read through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {

    private YamlConfiguration(Map<?, ?> values) {
        super(values);
    }

    // A file that can't be read gives an empty configuration
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            // Malformed YAML throws here, while Paper logs it and loads nothing.
            Map<?, ?> values = new Yaml().load(reader);
            return new YamlConfiguration(values != null ? values : Map.of());
        } catch (IOException error) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, error);
            return new YamlConfiguration(Map.of());
        }
    }
}
