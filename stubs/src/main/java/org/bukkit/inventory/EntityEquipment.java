// Stand-in for Paper's org.bukkit.inventory.EntityEquipment: the items in an entity's hands.
package org.bukkit.inventory;

public interface EntityEquipment {

    ItemStack getItemInMainHand();

    ItemStack getItemInOffHand();
}
