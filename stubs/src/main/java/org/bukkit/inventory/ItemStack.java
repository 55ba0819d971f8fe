// Stand-in for Paper's org.bukkit.inventory.ItemStack: a material, an amount and a copy of its meta.
package org.bukkit.inventory;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemStack {
    private final Material type;
    private int amount = 1;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public ItemMeta getItemMeta() {
        return meta.clone();
    }

    // The stand-in has one kind of meta, which fits every material
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta.clone();
        return true;
    }

    public Component displayName() {
        return meta.displayName();
    }

    public List<Component> lore() {
        return meta.lore();
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return getItemMeta().getPersistentDataContainer();
    }
}
