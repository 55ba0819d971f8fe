/*
 * Pairs a custom item definition with one ItemStack and an ItemEditor over that same stack, so
 * callbacks can reach both. After editor().setType swaps the editor's stack, bindedItemStack still
 * returns the original.
 */
package ru.pelrano.tailslib.api.CustomItems.Utils;

import org.bukkit.inventory.ItemStack;

import ru.pelrano.tailslib.api.CustomItems.CustomItem;

public class CustomItemRuntime {

    private ItemEditor editor;
    private CustomItem customItem;
    private ItemStack item;

    public CustomItemRuntime(ItemStack item, CustomItem of) {
        this.editor = new ItemEditor(item);
        this.item = item;
        this.customItem = of;
    }

    public CustomItem itemInstance() { return customItem; }

    /**
     * ItemStack associated with CustomItem
     * 
     * @return
     */
    public ItemStack bindedItemStack() { return item; }

    public ItemEditor editor() { return editor; }

}
