package ru.pelrano.tailslib.api.CustomItems;

import java.util.Map;
import java.util.Optional;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

import ru.pelrano.tailslib.api.CustomItems.Utils.CustomItemRuntime;
import ru.pelrano.tailslib.api.Managers;

/**
 * Registry and factory for custom items; getManager returns the instance held by Managers.
 */
public interface CustomItemManager {

    public static CustomItemManager getManager() {
        return Managers.getCustomItemManager();
    }

    /**
     * Returns a custom item with the corresponding id.
     * 
     * @param id
     * @return
     */
    Optional<CustomItem> customItem(String id);

    /**
     * Runtime counterpart of isCustomItem: a wrapper for the stack instead of a flag.
     */
    Optional<CustomItemRuntime> tryGetCustomItem(ItemStack item);

    boolean isCustomItem(ItemStack item);

    /**
     * Getting the main namespacedKey
     * 
     * @return
     */
    NamespacedKey getPrimaryKey();
    
    /**
     * Gives a list of all registered custom items
     * 
     * @return
     */
    Map<String, CustomItem> getRegisteredCustomItems();

    /**
     * Builds a new stack for a definition.
     */
    ItemStack createItem(CustomItem customItem);

    void register(CustomItem customItem);

}
