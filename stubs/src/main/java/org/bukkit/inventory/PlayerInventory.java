// Stand-in for Paper's org.bukkit.inventory.PlayerInventory: 36 slots, the held one, and the off hand.
package org.bukkit.inventory;

public class PlayerInventory implements Inventory, EntityEquipment {
    private final ItemStack[] contents = new ItemStack[36];
    private ItemStack offHand;
    private int heldItemSlot;

    // Into the first empty slot; a full inventory keeps nothing
    @Override
    public void addItem(ItemStack item) {
        // Never merges into a stack of the same item, as Paper does.
        int slot = 0;
        while (slot < contents.length && contents[slot] != null && contents[slot].getAmount() > 0)
            slot++;
        if (slot < contents.length)
            contents[slot] = item;
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }

    public ItemStack getItem(EquipmentSlot slot) {
        return slot == EquipmentSlot.HAND ? getItemInMainHand() : getItemInOffHand();
    }

    public void setHeldItemSlot(int slot) {
        heldItemSlot = slot;
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }

    @Override
    public ItemStack getItemInMainHand() {
        // An empty hand gives null here, while Paper gives air.
        return contents[heldItemSlot];
    }

    @Override
    public ItemStack getItemInOffHand() {
        return offHand;
    }
}
