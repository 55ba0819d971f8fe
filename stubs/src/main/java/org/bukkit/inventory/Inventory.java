// Stand-in for Paper's org.bukkit.inventory.Inventory.
package org.bukkit.inventory;

public interface Inventory {

    void addItem(ItemStack item);
}
