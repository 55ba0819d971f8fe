// Stand-in for Paper's org.bukkit.persistence.PersistentDataContainer: values kept under NamespacedKeys; equal by them.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().cast(values.get(key));
    }

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // Stores any value, null included, without conversion, while Paper rejects null and
        // converts through the type.
        values.put(key, value);
    }

    public void copyTo(PersistentDataContainer other, boolean replace) {
        if (replace)
            other.values.putAll(values);
        else
            values.forEach(other.values::putIfAbsent);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PersistentDataContainer container && values.equals(container.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
