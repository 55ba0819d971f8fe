/*
 * Builds one ItemStack, created up front from the given material, by collecting a display name and
 * lore and writing them onto the held meta in build. The name and lore setters take Components
 * directly or strings whose '&' color codes are translated before being wrapped as text
 * components. The meta is read once in the constructor and can be swapped through its setter
 * before build.
 */
package ru.pelrano.tailslib.api.CustomItems;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.ApiStatus;

@Getter
public class CustomItemBuilder {

    private ItemStack itemStack;
    
    @Setter private ItemMeta meta;
    /**
     * The STONE default is always overwritten, since the one constructor sets the material.
     */
    private Material material = Material.STONE;

    private Component name;
    private List<Component> lore;

    /**
     * Constructs a new instance of CustomItemBuilder with the specified material.
     * 
     * @param material the material of the item being created
     */
    public CustomItemBuilder(Material material) {
        this.material = material;

        this.itemStack = new ItemStack(material);
        this.meta = itemStack.getItemMeta();
    }

    public CustomItemBuilder name(Component name) {
        this.name = name;
        return this;
    }

    public CustomItemBuilder name(String name) {
        this.name = Component.text(ChatColor.translateAlternateColorCodes('&', name));
        return this;
    }

    public CustomItemBuilder lore(List<Component> lore) {
    this.lore = lore;
    return this;
    }

    public CustomItemBuilder loreString(List<String> lore) {
        this.lore = lore.stream()
        .<Component>map(line -> Component.text(ChatColor.translateAlternateColorCodes('&', line)))
        .toList();
        return this;
    }
    
    @ApiStatus.Internal
    public ItemStack build() {
        // A null name or lore leaves whatever that meta already holds, so a meta given through
        // setMeta keeps its own values.
        if (name != null) {
            meta.displayName(name);
        }
        if (lore != null) {
            meta.lore(lore);
        }
        // getItemMeta hands out a copy, so edits reach the stack only once it is set back here;
        // every build call returns the same ItemStack instance.
        itemStack.setItemMeta(meta);
        return itemStack;
    }
    
}
