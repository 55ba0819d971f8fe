package ru.pelrano.tailslib.api.CustomItems;

import java.util.Optional;

import org.bukkit.NamespacedKey;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

import ru.pelrano.tailslib.api.CustomItems.Utils.CustomItemRuntime;

/**
 * Contract for one custom item type. Every hook has an empty default, so an implementation
 * overrides only the events it reacts to; only id() and createBuilder() must be written.
 */
public interface CustomItem {

    /**
     * Id of custom item
     * @return 
     */
    String id();

    /**
     * Supplies the builder whose material, name and lore define the stack handed out for this
     * item.
     */
    CustomItemBuilder createBuilder();
    
    /**
     * After creation, it allows you to change the item before issuing
     * @param customItemRuntime
     */
    default void itemReady(CustomItemRuntime customItemRuntime) {}

    /**
     * Direct editing of the itemstack <br>
     * <b>Attention!</b> Do not bind a tag to {@link ItemStack}, it may not work with the item. <br>
     * Instead, use CustomItemBuilder to get a pre-prepared Binded ItemStack. 
     * @param item
     */
    default void improveItem(ItemStack item) {}

    /**
     * Returning empty, the default, means the item has no recipe; builtItem and primaryKey are
     * available for building one that yields the finished stack.
     */
    default Optional<Recipe> recipe(ItemStack builtItem, NamespacedKey primaryKey) { return Optional.empty(); }

    /**
     * On left click
     */
    default void leftClick(CustomItemRuntime customItemRuntime, PlayerInteractEvent event) {}

    /**
     * On right click
     */
    default void rightClick(CustomItemRuntime customItemRuntime, PlayerInteractEvent event) {}

    /**
     * When clicking the right button on an entity
     * @param customItemRuntime
     * @param event
     */
    default void rightClickOnEntity(CustomItemRuntime customItemRuntime, PlayerInteractEntityEvent event){}

    /**
     * When an object is hit by an object
     * @param customItemRuntime
     * @param event
     */
    default void damageDealt(CustomItemRuntime customItemRuntime, EntityDamageByEntityEvent event){}

    /**
     * When the object itself is damaged by an entity
     */
    default void damageTaken(CustomItemRuntime customItemRuntime, EntityDamageByEntityEvent event){}

    /**
     * When it is issued in the main hand
     */
    default void itemSelected(CustomItemRuntime customItemRuntime, PlayerItemHeldEvent event) {}

    /**
     * When taken from the main hand (or not in the main hand)
     */
    default void itemDeselected(CustomItemRuntime customItemRuntime, PlayerItemHeldEvent event) {}

    /**
     * Whenever hands are switched (F key)
     */
    default void handSwitched(CustomItemRuntime customItemRuntime, PlayerSwapHandItemsEvent event){}

}
