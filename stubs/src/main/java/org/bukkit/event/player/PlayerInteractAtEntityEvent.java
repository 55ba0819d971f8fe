// Stand-in for Paper's org.bukkit.event.player.PlayerInteractAtEntityEvent: a right click at a point of an entity.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractAtEntityEvent extends PlayerInteractEntityEvent {

    public PlayerInteractAtEntityEvent(Player player, EquipmentSlot hand) {
        super(player, hand);
    }
}
