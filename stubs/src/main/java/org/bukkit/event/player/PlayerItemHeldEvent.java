// Stand-in for Paper's org.bukkit.event.player.PlayerItemHeldEvent: a player selects another hotbar slot.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Unlike Paper's, this event cannot be cancelled.
 */
public class PlayerItemHeldEvent extends Event {
    private final Player player;
    private final int previousSlot;
    private final int newSlot;

    public PlayerItemHeldEvent(Player player, int previousSlot, int newSlot) {
        this.player = player;
        this.previousSlot = previousSlot;
        this.newSlot = newSlot;
    }

    public Player getPlayer() {
        return player;
    }

    public int getPreviousSlot() {
        return previousSlot;
    }

    public int getNewSlot() {
        return newSlot;
    }
}
