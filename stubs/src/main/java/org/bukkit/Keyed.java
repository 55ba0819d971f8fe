// Stand-in for Paper's org.bukkit.Keyed: a thing with a NamespacedKey.
package org.bukkit;

public interface Keyed {

    NamespacedKey getKey();
}
