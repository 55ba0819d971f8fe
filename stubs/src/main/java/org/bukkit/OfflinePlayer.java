// Stand-in for Paper's org.bukkit.OfflinePlayer: a player known by its UUID.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    UUID getUniqueId();

    // A player this server has never seen has no name
    default String getName() {
        return null;
    }
}
