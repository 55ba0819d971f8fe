/*
 * Keeps the registry of custom items by id and marks real item stacks with that id in their
 * persistent data, under a key namespaced to the TailsLib plugin. register builds a sample stack,
 * validates and adds its optional recipe, then stores the item. createItem builds a stack the same
 * way and tags it. tryGetCustomItem and isCustomItem read the tag back and resolve it against the
 * registry. Only ids registered before a stack is checked are recognised; a tagged stack whose id
 * is unknown is treated as ordinary.
 */
package ru.pelrano.tailslib.plugin.CustomItems;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

import ru.pelrano.tailslib.api.CustomItems.CustomItem;
import ru.pelrano.tailslib.api.CustomItems.CustomItemBuilder;
import ru.pelrano.tailslib.api.CustomItems.CustomItemManager;
import ru.pelrano.tailslib.api.CustomItems.Utils.CustomItemRuntime;
import ru.pelrano.tailslib.api.CustomItems.Utils.ItemEditor;

public class CItemManager implements CustomItemManager {
    private static CItemManager instance;
    /**
     * Looks the plugin up by name, so the TailsLib plugin must already be loaded when getInstance
     * is first called.
     */
    protected CItemManager() {
        plugin = Bukkit.getPluginManager().getPlugin("TailsLib");
        this.primaryKey = new NamespacedKey(plugin, "customitem");
    }

    public static CItemManager getInstance() {
        if (instance == null) instance = new CItemManager();
        return instance;
    }
    private Plugin plugin;
    /**
     * Keyed by CustomItem.id(); registering the same id again replaces the earlier entry.
     */
    private Map<String, CustomItem> registeredCustomItems = new HashMap<>();
    private NamespacedKey primaryKey;

    @Override
    public @Nullable Optional<CustomItem> customItem(String id) {
        return Optional.ofNullable(registeredCustomItems.get(id));
    }

    @Override
    public @Nullable Optional<CustomItemRuntime> tryGetCustomItem(ItemStack itemStack) {
        // Null, empty-type and container-less stacks return empty before any tag is read, which is
        // what lets the listener pass unchecked stacks.
        if (itemStack == null || itemStack.getType().isEmpty() || itemStack.getPersistentDataContainer() == null)
            return Optional.empty();
        ItemEditor editor = new ItemEditor(itemStack);
        String id = editor.getNBT(primaryKey, PersistentDataType.STRING);
        if (id == null) return Optional.empty();
        Optional<CustomItem> optional = this.customItem(id);
        // A runtime pairs this exact stack with its definition, so handlers act on the live item
        // rather than a copy.
        if (optional.isPresent())
            return Optional.of(new CustomItemRuntime(itemStack, optional.get()));
        return Optional.empty();
    }


    @Override
    public boolean isCustomItem(ItemStack itemStack) {
        ItemEditor editor = new ItemEditor(itemStack);
        String id = editor.getNBT(this.primaryKey, PersistentDataType.STRING);
        return id != null && registeredCustomItems.containsKey(id);
    }

    @Override
    public NamespacedKey getPrimaryKey() {
        return primaryKey;
    }

    @Override
    public Map<String, CustomItem> getRegisteredCustomItems() {
        // Returns an immutable snapshot; later registrations do not show up in it.
        return Map.copyOf(registeredCustomItems);
    }

    @Override
    public ItemStack createItem(CustomItem customItem) {
        // Order matters: the id tag is written before improveItem and itemReady, so both already
        // see a stack that is recognised as this custom item.
        CustomItemBuilder builder = customItem.createBuilder();
        ItemStack itemStack = builder.build();
        ItemEditor editor = new ItemEditor(itemStack);
        editor.setNBT(primaryKey, PersistentDataType.STRING, customItem.id());
        customItem.improveItem(itemStack);
        customItem.itemReady(new CustomItemRuntime(itemStack, customItem));
        return itemStack;
    }

    @Override
    public void register(CustomItem customItem) {
        final String id = customItem.id();
        // Recipe keys use the fixed namespace tlibrecipe, for example an id of wand gives
        // tlibrecipe:wand.
        final NamespacedKey key = new NamespacedKey("tlibrecipe", id);
        CustomItemBuilder builder = customItem.createBuilder();
        ItemStack itemStack = builder.build();
        ItemEditor editor = new ItemEditor(itemStack);
        editor.setNBT(primaryKey, PersistentDataType.STRING, customItem.id());
        customItem.improveItem(itemStack);
        Optional<Recipe> recipe = customItem.recipe(itemStack, key);
        if (recipe == null) throw new NullPointerException("You stupid. Result of recipe should be Optional, not null.");
        recipe.ifPresent(
                r -> {
                    // The recipe result must equal the tagged and improved sample stack, so a
                    // recipe built from an untagged stack is rejected.
                    if (!r.getResult().equals(itemStack)) throw new IllegalArgumentException("Item is not matching the given item.");
                    Bukkit.addRecipe(r);
                    // Looking the recipe up by the same key after adding it confirms that the
                    // recipe was created with the key passed in.
                    if (Bukkit.getRecipe(key) == null) throw new IllegalArgumentException("Recipe key not matching with original key.");
                }
        );
        registeredCustomItems.put(id, customItem);
        Bukkit.getLogger().info("Registered CustomItem with ID: " + id);
    }
}
