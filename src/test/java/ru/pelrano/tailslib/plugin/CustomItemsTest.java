/*
 * Checks the custom item manager and its item utilities with a Probe item that logs each hook into
 * calls. It covers building items and identifying them by their stored id, and the recipe checks
 * made at registration. It then checks how click, entity, damage, held-slot and hand-swap events
 * reach items held by a joined player. It also checks ItemEditor, NBTState and CooldownTask. calls
 * is static and shared, cleared before each test and again after setup steps that create items.
 */
package ru.pelrano.tailslib.plugin;

import static net.kyori.adventure.text.Component.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.bukkit.persistence.PersistentDataType.STRING;
import static ru.pelrano.tailslib.plugin.TestServer.SERVER;
import static ru.pelrano.tailslib.plugin.TestServer.STEVE;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.pelrano.tailslib.api.CustomItems.CustomItem;
import ru.pelrano.tailslib.api.CustomItems.CustomItemBuilder;
import ru.pelrano.tailslib.api.CustomItems.CustomItemManager;
import ru.pelrano.tailslib.api.CustomItems.Utils.CustomItemRuntime;
import ru.pelrano.tailslib.api.CustomItems.Utils.ItemEditor;
import ru.pelrano.tailslib.api.CustomItems.Utils.NBTState;
import ru.pelrano.tailslib.api.Utils.CooldownTask;

@ExtendWith(TestServer.class)
class CustomItemsTest {
    private static final List<String> calls = new ArrayList<>();
    /**
     * Registered once for all tests; Probe subclasses with other ids test registration failures.
     */
    private static final CustomItem PROBE = new Probe("probe");

    // A custom item that notes each hook called on it
    static class Probe implements CustomItem {
        private final String id;

        Probe(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        public CustomItemBuilder createBuilder() {
            // The "&" codes in name and lore come out as section-sign codes, for example "&aProbe"
            // becomes "§aProbe".
            return new CustomItemBuilder(Material.STONE).name("&aProbe").loreString(List.of("&7Probe lore"));
        }

        public void itemReady(CustomItemRuntime runtime) {
            calls.add("itemReady");
        }

        public void improveItem(ItemStack item) {
            // Runs on every created stack, so createItem yields an amount of 3 rather than 1.
            item.setAmount(3);
        }

        public void leftClick(CustomItemRuntime runtime, PlayerInteractEvent event) {
            calls.add("leftClick");
        }

        public void rightClick(CustomItemRuntime runtime, PlayerInteractEvent event) {
            calls.add("rightClick");
            event.getItem().setAmount(2);
        }

        public void rightClickOnEntity(CustomItemRuntime runtime, PlayerInteractEntityEvent event) {
            calls.add("rightClickOnEntity");
        }

        public void damageDealt(CustomItemRuntime runtime, EntityDamageByEntityEvent event) {
            calls.add("damageDealt");
        }

        public void damageTaken(CustomItemRuntime runtime, EntityDamageByEntityEvent event) {
            calls.add("damageTaken");
        }

        public void itemSelected(CustomItemRuntime runtime, PlayerItemHeldEvent event) {
            calls.add("itemSelected");
        }

        public void itemDeselected(CustomItemRuntime runtime, PlayerItemHeldEvent event) {
            calls.add("itemDeselected");
        }

        public void handSwitched(CustomItemRuntime runtime, PlayerSwapHandItemsEvent event) {
            calls.add("handSwitched");
        }
    }

    @BeforeAll
    static void registerProbe() {
        CustomItemManager.getManager().register(PROBE);
    }

    @BeforeEach
    void clearCalls() {
        calls.clear();
    }

    private static void call(Event event) {
        SERVER.getPluginManager().callEvent(event);
    }

    @Test
    void registerAndCreateItem() {
        CustomItemManager manager = CustomItemManager.getManager();
        ItemStack item = manager.createItem(PROBE);
        // Building an item calls itemReady once.
        assertEquals(List.of("itemReady"), calls);
        assertEquals(Material.STONE, item.getType());
        assertEquals(3, item.getAmount());
        assertEquals(text("§aProbe"), item.displayName());
        assertEquals(List.of(text("§7Probe lore")), item.lore());
        // The item id is written as a STRING under the tailslib:customitem key, and
        // tryGetCustomItem reads it back to return the very registered instance.
        assertEquals(new NamespacedKey("tailslib", "customitem"), manager.getPrimaryKey());
        assertEquals("probe", item.getPersistentDataContainer().get(manager.getPrimaryKey(), STRING));
        assertSame(PROBE, manager.tryGetCustomItem(item).get().itemInstance());
        assertTrue(manager.isCustomItem(item));
        assertFalse(manager.isCustomItem(new ItemStack(Material.STONE)));
        // A plain stone stack without that key is neither identified nor wrapped.
        assertTrue(manager.tryGetCustomItem(new ItemStack(Material.STONE)).isEmpty());

        // Recipes are registered under the tlibrecipe namespace with the item id as key, and their
        // result identifies as that item.
        Recipe recipe = Bukkit.getRecipe(new NamespacedKey("tlibrecipe", "ruby"));
        assertEquals("ruby", manager.tryGetCustomItem(recipe.getResult()).get().itemInstance().id());
    }

    @Test
    void registerRefusesANullRecipeOrAnotherResult() {
        CustomItemManager manager = CustomItemManager.getManager();
        // A null Optional from recipe throws NullPointerException and a recipe with another result
        // throws IllegalArgumentException, and neither id is left registered.
        assertThrows(NullPointerException.class, () -> manager.register(new Probe("null_recipe") {
            public Optional<Recipe> recipe(ItemStack builtItem, NamespacedKey primaryKey) {
                return null;
            }
        }));
        assertThrows(IllegalArgumentException.class, () -> manager.register(new Probe("other_result") {
            public Optional<Recipe> recipe(ItemStack builtItem, NamespacedKey primaryKey) {
                return Optional.of(new ShapedRecipe(primaryKey, new ItemStack(Material.STONE)));
            }
        }));
        assertTrue(manager.customItem("null_recipe").isEmpty());
        assertTrue(manager.customItem("other_result").isEmpty());
    }

    @Test
    void clicksReachTheItemOnceATickFromTheMainHand() {
        Player alex = SERVER.join("Alex");
        ItemStack probe = CustomItemManager.getManager().createItem(PROBE);
        // Building the item logged itemReady, which is cleared so only click hooks remain.
        calls.clear();
        PlayerInteractEvent right = new PlayerInteractEvent(alex, Action.RIGHT_CLICK_AIR, probe, EquipmentSlot.HAND, null);
        // The right click in the first tick is handled, and the left click in the same tick is
        // dropped.
        call(right);
        call(new PlayerInteractEvent(alex, Action.LEFT_CLICK_AIR, probe, EquipmentSlot.HAND, null));
        SERVER.tick();
        // After a tick a left click is handled again, and the off-hand right click after the next
        // tick is ignored, giving just rightClick then leftClick.
        call(new PlayerInteractEvent(alex, Action.LEFT_CLICK_BLOCK, probe, EquipmentSlot.HAND, null));
        SERVER.tick();
        PlayerInteractEvent offHand = new PlayerInteractEvent(alex, Action.RIGHT_CLICK_AIR, probe, EquipmentSlot.OFF_HAND, null);
        call(offHand);

        assertEquals(List.of("rightClick", "leftClick"), calls);
        // A handled right click cancels its event, while the ignored off-hand one stays
        // uncancelled.
        assertTrue(right.isCancelled());
        assertFalse(offHand.isCancelled());
    }

    @Test
    void entityDamageHeldItemAndSwapHooks() {
        Player alex = SERVER.join("Alex");
        CustomItemManager manager = CustomItemManager.getManager();
        // The player holds probes in slot 0, slot 1 and the off hand, with slot 0 selected.
        ItemStack offHand = manager.createItem(PROBE);
        alex.getInventory().setItem(0, manager.createItem(PROBE));
        alex.getInventory().setItem(1, manager.createItem(PROBE));
        alex.getInventory().setHeldItemSlot(0);
        alex.getInventory().setItemInOffHand(offHand);
        calls.clear();

        // Interacting with an entity fires one hook, while each damage event fires once per held
        // probe, main hand and off hand, so twice each.
        call(new PlayerInteractAtEntityEvent(alex, EquipmentSlot.HAND));
        call(new EntityDamageByEntityEvent(alex, STEVE));
        call(new EntityDamageByEntityEvent(STEVE, alex));
        // Moving from slot 0 to slot 1 deselects the old probe before selecting the new one.
        call(new PlayerItemHeldEvent(alex, 0, 1));
        call(new PlayerSwapHandItemsEvent(offHand));

        assertEquals(List.of("rightClickOnEntity", "damageDealt", "damageDealt", "damageTaken", "damageTaken",
                "itemDeselected", "itemSelected", "handSwitched"), calls);
    }

    @Test
    void itemEditorKeepsTheDataWhenTheTypeChanges() {
        Player ivan = SERVER.join("Ivan");
        ItemStack item = new ItemStack(Material.EMERALD);
        NamespacedKey key = new NamespacedKey("test", "owner");
        // The editor writes into the given stack, so the lore is already on item after these
        // calls.
        ItemEditor editor = new ItemEditor(item).name("&bGem").lore("&7one", "&7two");
        editor.setNBT(key, STRING, "Ivan");
        assertEquals(List.of(text("§7one"), text("§7two")), item.lore());
        // loreStrings replaces the lore set above instead of adding to it.
        editor.loreStrings(List.of("&7three"));

        // Changing the type with an inventory puts a new stack in slot 0 and empties the old one
        // to amount 0, carrying over name, lore and stored data.
        editor.setType(Material.STONE, ivan.getInventory());
        ItemStack moved = editor.getItemStack();
        assertSame(moved, ivan.getInventory().getItem(0));
        assertEquals(0, item.getAmount());
        assertEquals(Material.STONE, moved.getType());
        assertEquals(text("§bGem"), moved.displayName());
        assertEquals(List.of(text("§7three")), moved.lore());
        assertEquals("Ivan", editor.getNBT(key, STRING));
    }

    @Test
    void nbtStateWritesItsDefaultOnFirstRead() {
        ItemStack item = new ItemStack(Material.STONE);
        NBTState<String> state = new NBTState<>("mode", STRING, "idle");
        // No value is stored until the first get, which writes the default "idle" and returns it.
        assertNull(new ItemEditor(item).getNBT(state.getKey(), STRING));
        assertEquals("idle", state.get(item));
        assertEquals("idle", new ItemEditor(item).getNBT(state.getKey(), STRING));
        // After set, reads return the new value instead of the default.
        state.set(item, "busy");
        assertEquals("busy", state.get(item));
    }

    @Test
    void cooldownTaskRunsOnceThenCancelsItself() {
        AtomicInteger runs = new AtomicInteger();
        // A task with a count of 3, started below with a delay and period of 1 tick.
        CooldownTask task = new CooldownTask(runs::incrementAndGet, 3);
        task.runTaskTimer(SERVER.getPluginManager().getPlugin("TailsLib"), 1, 1);
        SERVER.tick();
        SERVER.tick();
        // After two ticks it has not run and getLeftTime reads 1.
        assertEquals(0, runs.get());
        assertEquals(1, task.getLeftTime());
        for (int tick = 0; tick < 5; tick++)
            SERVER.tick();
        // Five more ticks leave exactly one run and getLeftTime at -1, so the task ran once and
        // stopped.
        assertEquals(1, runs.get());
        assertEquals(-1, task.getLeftTime());
    }
}
