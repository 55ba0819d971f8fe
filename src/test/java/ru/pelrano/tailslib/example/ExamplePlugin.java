/*
 * Registers example content through the library's public Managers entry point. It adds a ruby item
 * with a recipe and a right-click message, a lamp item, and a lamp block bound to that lamp item.
 * The tests look these up by the ids "ruby", "lamp_item" and "lamp". The block's hooks set and
 * check a redstone lamp in the world and message the placing or breaking player.
 */
package ru.pelrano.tailslib.example;

import java.util.List;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;

import ru.pelrano.tailslib.api.Managers;
import ru.pelrano.tailslib.api.CustomBlocks.CustomBlock;
import ru.pelrano.tailslib.api.CustomBlocks.Utils.CustomBlockBreakContext;
import ru.pelrano.tailslib.api.CustomBlocks.Utils.CustomBlockRuntime;
import ru.pelrano.tailslib.api.CustomItems.CustomItem;
import ru.pelrano.tailslib.api.CustomItems.CustomItemBuilder;
import ru.pelrano.tailslib.api.CustomItems.Utils.CustomItemRuntime;

/**
 * The other plugin of the stand-in server: its content comes through TailsLib's API.
 */
public class ExamplePlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        // The lamp item is kept in a local so that the very instance registered as an item is the
        // one the Lamp block binds, and it is registered before that block.
        CustomItem lampItem = new LampItem();
        Managers.getCustomItemManager().register(new Ruby());
        Managers.getCustomItemManager().register(lampItem);
        Managers.getCustomBlockManager().register(new Lamp(lampItem));
    }

    static final class Ruby implements CustomItem {

        public String id() {
            return "ruby";
        }

        /**
         * The "&" codes are turned into section-sign colour codes in the built name and lore, as
         * the item tests show with "&aProbe".
         */
        public CustomItemBuilder createBuilder() {
            return new CustomItemBuilder(Material.EMERALD)
                    .name("&cRuby")
                    .loreString(List.of("&7A red gem"));
        }

        @Override
        public Optional<Recipe> recipe(ItemStack builtItem, NamespacedKey primaryKey) {
            // The recipe is built from the key and built stack passed in; registration rejects a
            // recipe whose result is some other stack, and the tests find this one under the key
            // tlibrecipe:ruby.
            return Optional.of(new ShapedRecipe(primaryKey, builtItem));
        }

        @Override
        public void rightClick(CustomItemRuntime customItemRuntime, PlayerInteractEvent event) {
            event.getPlayer().sendMessage("The ruby glows.");
        }
    }

    static final class LampItem implements CustomItem {

        public String id() {
            return "lamp_item";
        }

        public CustomItemBuilder createBuilder() {
            // The redstone lamp material keeps this item placeable as a block, which the Lamp
            // binding relies on.
            return new CustomItemBuilder(Material.REDSTONE_LAMP).name("&eLamp");
        }
    }

    /**
     * Binds the block id "lamp" to the given item, which "cblock lamp binded" reports as
     * lamp_item.
     */
    record Lamp(CustomItem item) implements CustomBlock {

        public CustomBlockData data() {
            return new CustomBlockData("lamp", item);
        }

        public void createBlock(Location location, CustomItemRuntime customItem) {
            // Whatever stood at the location is overwritten with a redstone lamp, which is what
            // validate then looks for.
            location.getBlock().setType(Material.REDSTONE_LAMP);
        }

        public boolean validate(CustomBlockRuntime runtime) {
            // Validation treats the block as lost once the world block is no longer a redstone
            // lamp, for example after it is set to air.
            return runtime.block().getType() == Material.REDSTONE_LAMP;
        }

        @Override
        public void placed(CustomItemRuntime fromItem, OfflinePlayer who, CustomBlockRuntime placedBlock) {
            // The owner may be offline or absent, and only an online Player gets the message.
            if (who instanceof Player player)
                player.sendMessage("You placed a lamp.");
        }

        @Override
        public void destroy(CustomBlockBreakContext context) {
            // The reply is only sent when the break came from a BlockBreakEvent; other break
            // causes leave the Optional empty and send nothing.
            context.eventAs(BlockBreakEvent.class).ifPresent(event -> event.getPlayer().sendMessage("You broke a lamp."));
        }
    }
}
