package ru.pelrano.tailslib.api.CustomItems.Utils;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.ApiStatus;

/**
 * Every edit copies the meta, changes the copy and writes it back, since getItemMeta returns a
 * copy; skipping the write-back loses the change.
 */
@Getter
public class ItemEditor {
    
    private ItemStack itemStack;

    public ItemEditor(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    /**
     * Repoints the editor only; references to the previous stack are unaffected.
     */
    @ApiStatus.Internal
    public void bind(ItemStack item) {
        this.itemStack = item;
    } 

    /**
     * <b>WARNING!</b> Use this only if you have hard limitation with {@link ItemMeta}. Use its when creating CustomItem instead. <br><br>
     * Changes using this method will not be displayed on an {@link ItemStack} that is already present on the inventory.
     */
    public ItemEditor setType(Material material, Inventory inventory) {

        // Name and lore are read first so the fallback branch can move them onto a fresh meta.
        List<Component> lore = itemStack.lore();
        Component name = itemStack.displayName();
        ItemMeta meta = itemStack.getItemMeta();
        
        ItemStack newItem = new ItemStack(material);
        // setItemMeta returns false when the old meta does not fit the new material; then only
        // name, lore and persistent data are carried over.
        if (newItem.setItemMeta(meta)) {
            // Avoiding manually migrating the name and lore, if it succeeds out of the box
            ItemMeta newMeta = newItem.getItemMeta();

            meta.getPersistentDataContainer().copyTo(newMeta.getPersistentDataContainer(), true);

            // Amount 0 empties the old stack. addItem puts the new one in any free slot, not
            // necessarily the old one; with no room it is returned as leftover instead of placed.
            itemStack.setAmount(0);
            inventory.addItem(newItem);
            // From here the editor works on the new stack; holders of the old one see an empty
            // stack.
            itemStack = newItem;
            return this;
        }

        ItemMeta newMeta = newItem.getItemMeta();

        newMeta.lore(lore);
        newMeta.displayName(name);
        // replace=true lets old entries overwrite any with the same key on the new meta.
        meta.getPersistentDataContainer().copyTo(newMeta.getPersistentDataContainer(), true);

        newItem.setItemMeta(newMeta);
        itemStack.setAmount(0);
        inventory.addItem(newItem);
        itemStack = newItem;
        return this;


    }

    public ItemEditor name(Component name) {
        ItemMeta meta = itemStack.getItemMeta();
        meta.displayName(name);
        itemStack.setItemMeta(meta);
        return this;
    }

    public ItemEditor name(String name) {
        return name(Component.text(ChatColor.translateAlternateColorCodes('&', name)));
    }

    public ItemEditor lore(List<Component> lore) {
        ItemMeta meta = itemStack.getItemMeta();
        meta.lore(lore);
        itemStack.setItemMeta(meta);
        return this;
    }

    public ItemEditor lore(String... lore) {
        ItemMeta meta = itemStack.getItemMeta();
        List<Component> loreComponents = meta.lore();
        // Items without lore have no list yet
        if (loreComponents == null)
            loreComponents = new ArrayList<>();
        // Replaces the whole lore rather than appending to it.
        loreComponents.clear();
        for (String line : lore)
            loreComponents.add(Component.text(ChatColor.translateAlternateColorCodes('&', line)));
        meta.lore(loreComponents);
        itemStack.setItemMeta(meta);
        return this;
    }

    /**
     * Same result as lore(String...), taking a list; lines are converted in order.
     */
    public ItemEditor loreStrings(List<String> lore) {
        ItemMeta meta = itemStack.getItemMeta();
        List<Component> loreComponents = new ArrayList<>();
        for (String line : lore)
            loreComponents.add(Component.text(ChatColor.translateAlternateColorCodes('&', line)));
        meta.lore(loreComponents);
        itemStack.setItemMeta(meta);
        return this;
    }

    /**
     * <b>INTERNAL API</b> <br>
     * TODO: Try to move to update inventory
     * @param key
     * @param dataType
     * @return
     */
    public <T> T getNBT(NamespacedKey key, PersistentDataType<?, T> dataType) {
        // Returns null when the key is absent; reading needs no write-back.
        ItemMeta meta = itemStack.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        return container.get(key, dataType);
    }
    
    /**
     * <b>INTERNAL API</b> <br>
     * TODO: Try to move to update inventory
     * @param key
     * @param dataType
     * @param value
     */
    public <T> void setNBT(NamespacedKey key, PersistentDataType<?, T> dataType, T value) {
        ItemMeta meta = itemStack.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        container.set(key, dataType, value);
        // Required because set only changed the meta copy.
        itemStack.setItemMeta(meta);
    }

}
