// Stand-in for Paper's org.bukkit.event.player.PlayerSwapHandItemsEvent: a player swaps its hands' items.
package org.bukkit.event.player;

import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Not Cancellable here, unlike Paper's.
 */
public class PlayerSwapHandItemsEvent extends Event {
    private final ItemStack offHandItem;

    // offHandItem: the item that goes to the off hand
    public PlayerSwapHandItemsEvent(ItemStack offHandItem) {
        this.offHandItem = offHandItem;
    }

    public ItemStack getOffHandItem() {
        return offHandItem;
    }
}
