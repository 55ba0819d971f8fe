// Stand-in for Paper's org.bukkit.event.player.PlayerInteractEntityEvent: a player right-clicks an entity.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Unlike Paper's, this event cannot be cancelled and has no clicked entity.
 */
public class PlayerInteractEntityEvent extends Event {
    private final Player player;
    private final EquipmentSlot hand;

    public PlayerInteractEntityEvent(Player player, EquipmentSlot hand) {
        this.player = player;
        this.hand = hand;
    }

    public Player getPlayer() {
        return player;
    }

    public EquipmentSlot getHand() {
        return hand;
    }
}
