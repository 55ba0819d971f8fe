// Stand-in for Paper's org.bukkit.configuration.ConfigurationSection: YAML values read by dotted paths.
package org.bukkit.configuration;

import java.util.Map;

public class ConfigurationSection {
    private final Map<?, ?> values;

    protected ConfigurationSection(Map<?, ?> values) {
        this.values = values;
    }

    private Object get(String path) {
        Object value = values;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> section))
                return null;
            // The raw SnakeYAML map is searched by string, so a key read as a number or boolean is
            // missed; Bukkit stores every key as a string.
            value = section.get(part);
        }
        return value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number value ? value.longValue() : def;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> section ? new ConfigurationSection(section) : null;
    }
}
