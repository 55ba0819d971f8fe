/*
 * Exercises the custom block manager with a Probe block that records each hook it receives in the
 * shared calls list. The tests check the hook order for placement, vetoed placement, removal,
 * placing the linked item, clicks, break progress and breaking. They also check scheduled
 * validation and how a second BlockStorage reloads, removes and keeps records. Placed blocks
 * persist on the shared server, so each test uses distinct coordinates, and the order annotation
 * runs the scheduled validation test first.
 */
package ru.pelrano.tailslib.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.pelrano.tailslib.plugin.TestServer.SERVER;
import static ru.pelrano.tailslib.plugin.TestServer.STEVE;
import static ru.pelrano.tailslib.plugin.TestServer.at;
import static ru.pelrano.tailslib.plugin.TestServer.await;
import static ru.pelrano.tailslib.plugin.TestServer.placed;
import static ru.pelrano.tailslib.plugin.TestServer.plainBlock;
import static ru.pelrano.tailslib.plugin.TestServer.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.destroystokyo.paper.event.block.BlockDestroyEvent;

import io.papermc.paper.event.block.BlockBreakProgressUpdateEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.pelrano.tailslib.api.CustomBlocks.CustomBlock;
import ru.pelrano.tailslib.api.CustomBlocks.CustomBlockManager;
import ru.pelrano.tailslib.api.CustomBlocks.Utils.CustomBlockBreakContext;
import ru.pelrano.tailslib.api.CustomBlocks.Utils.CustomBlockRuntime;
import ru.pelrano.tailslib.api.CustomBlocks.Utils.PlaceBlockOptions;
import ru.pelrano.tailslib.api.CustomItems.CustomItem;
import ru.pelrano.tailslib.api.CustomItems.CustomItemBuilder;
import ru.pelrano.tailslib.api.CustomItems.CustomItemManager;
import ru.pelrano.tailslib.api.CustomItems.Utils.CustomItemRuntime;
import ru.pelrano.tailslib.plugin.CustomBlocks.BlockStorage;
import ru.pelrano.tailslib.plugin.CustomBlocks.CBlockManager;
import ru.pelrano.tailslib.plugin.CustomBlocks.BlockStorage.BlockRecord;
import ru.pelrano.tailslib.plugin.CustomBlocks.BlockStorage.WorldRecord;

@ExtendWith(TestServer.class)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CustomBlocksTest {
    /**
     * Shared by every test and by PROBE's hooks; cleared before each test and again by placeAll.
     */
    private static final List<String> calls = new ArrayList<>();
    /**
     * A stone-based item, so it is a block material the probe block can bind; it is registered
     * before the block.
     */
    private static final CustomItem ITEM = new CustomItem() {
        public String id() {
            return "probe_block_item";
        }

        public CustomItemBuilder createBuilder() {
            return new CustomItemBuilder(Material.STONE);
        }
    };
    /**
     * One instance serves all tests, so its refuse flag must be reset after use.
     */
    private static final Probe PROBE = new Probe();

    // A stone custom block that notes each hook called on it
    static final class Probe implements CustomBlock {
        /**
         * When set, beforePlace vetoes every placement.
         */
        private boolean refuse;

        public CustomBlockData data() {
            return new CustomBlockData("probe_block", ITEM);
        }

        public boolean beforePlace(CustomItemRuntime fromItem, Player byPlayer, Location aboutToBePlace) {
            calls.add("beforePlace");
            // Returning false stops the placement: placeBlock then gives an empty Optional and
            // only beforePlace is recorded.
            return !refuse;
        }

        public void createBlock(Location location, CustomItemRuntime customItem) {
            // The runtime is null for placement through the API and holds the item when the linked
            // item is placed, giving "createBlock from probe_block_item".
            calls.add(customItem == null ? "createBlock" : "createBlock from " + customItem.itemInstance().id());
            location.getBlock().setType(Material.STONE);
        }

        public void placed(CustomItemRuntime fromItem, OfflinePlayer who, CustomBlockRuntime placedBlock) {
            calls.add("placed");
        }

        public void destroy(CustomBlockBreakContext context) {
            calls.add("destroy " + context.breakReason());
        }

        public void destroyRequest(CustomBlockRuntime clickedRuntime) {
            calls.add("destroyRequest");
        }

        public void rightClicked(CustomBlockRuntime clickedRuntime, PlayerInteractEvent event) {
            calls.add("rightClicked");
        }

        public void leftClicked(CustomBlockRuntime clickedRuntime, PlayerInteractEvent event) {
            calls.add("leftClicked");
        }

        public void blockDestroyProgress(CustomBlockRuntime clickedRuntime, BlockBreakProgressUpdateEvent event) {
            calls.add("blockDestroyProgress");
        }

        public boolean validate(CustomBlockRuntime runtime) {
            // Used by the scheduled validation and cbmanager validate; a probe whose block is no
            // longer stone is removed.
            return runtime.block().getType() == Material.STONE;
        }
    }

    @BeforeAll
    static void registerProbe() {
        CustomItemManager.getManager().register(ITEM);
        CustomBlockManager.getManager().register(PROBE);
    }

    @BeforeEach
    void clearCalls() {
        calls.clear();
    }

    private static Optional<CustomBlockRuntime> place(Location location) {
        // Every probe placed through this helper is owned by STEVE.
        return CustomBlockManager.getManager().placeBlock(PlaceBlockOptions.builder()
                .block(PROBE)
                .location(location)
                .owner(STEVE.getUniqueId())
                .build());
    }

    /**
     * Waits for each location to reach storage before the next one, then clears calls so a test
     * sees only its own hooks.
     */
    private static void placeAll(Location... locations) {
        for (Location location : locations) {
            place(location);
            await(() -> placed(location));
        }
        calls.clear();
    }

    private static void call(Event event) {
        SERVER.getPluginManager().callEvent(event);
    }

    @Test
    void registerRefusesATakenIdAndAnItemThatIsNoBlock() {
        CustomBlockManager manager = CustomBlockManager.getManager();
        CustomItem ruby = CustomItemManager.getManager().customItem("ruby").get();
        // "lamp" is already taken by the example plugin, and binding the emerald-based ruby item
        // is refused too; neither attempt leaves a registration behind.
        assertThrows(IllegalArgumentException.class, () -> manager.register(plainBlock("lamp", null)));
        assertThrows(IllegalArgumentException.class, () -> manager.register(plainBlock("ruby_block", ruby)));
        assertTrue(manager.customBlock("ruby_block").isEmpty());
    }

    @Test
    void placeBlockAndFindIt() {
        CustomBlockManager manager = CustomBlockManager.getManager();
        Location location = at(20, 64, 20);
        assertTrue(place(location).isPresent());
        // The hooks run inside placeBlock, so calls is complete on return, while the storage
        // record arrives later and is awaited.
        assertEquals(List.of("beforePlace", "createBlock", "placed"), calls);
        await(() -> placed(location));
        assertEquals(STEVE.getUniqueId(), manager.placedAt(location).get().ownerUuid());
        assertTrue(manager.allBlocksPlaced(STEVE.getUniqueId()).stream()
                .anyMatch(block -> block.block() == location.getBlock()));
        // The box from 19 63 19 to 21 65 21 holds the block at 20 64 20 even with the larger
        // corner first, while a box beside it and the same spot in the end world hold none.
        assertEquals(1, manager.allBlocksPlaced(at(21, 65, 21), at(19, 63, 19)).size());
        assertEquals(0, manager.allBlocksPlaced(at(21, 64, 21), at(22, 64, 22)).size());
        Location end = new Location(Bukkit.getWorld("world_the_end"), 20, 64, 20);
        assertEquals(0, manager.allBlocksPlaced(end, end).size());

        calls.clear();
        // refuse is reset in finally so a failed assertion can't leave later placements vetoed.
        PROBE.refuse = true;
        try {
            assertTrue(place(at(20, 64, 22)).isEmpty());
        } finally {
            PROBE.refuse = false;
        }
        assertEquals(List.of("beforePlace"), calls);
    }

    @Test
    void removeAtInItsFourForms() {
        CustomBlockManager manager = CustomBlockManager.getManager();
        Location[] locations = {at(23, 64, 23), at(24, 64, 24), at(25, 64, 25), at(26, 64, 26)};
        placeAll(locations);
        // Removal works by runtime or by location; only the two calls passing true run
        // destroyRequest, and none of them run destroy.
        assertTrue(manager.removeAt(manager.placedAt(locations[0]).get()));
        assertTrue(manager.removeAt(locations[1]));
        assertTrue(manager.removeAt(manager.placedAt(locations[2]).get(), true));
        assertTrue(manager.removeAt(locations[3], true));
        assertEquals(List.of("destroyRequest", "destroyRequest"), calls);
        for (Location location : locations) {
            assertFalse(placed(location));
            assertEquals(Material.AIR, location.getBlock().getType());
        }
        // Removing where nothing is placed returns false.
        assertFalse(manager.removeAt(locations[0]));
    }

    @Test
    void placingTheLinkedItemPlacesTheBlock() {
        Location location = at(30, 64, 30);
        ItemStack stack = CustomItemManager.getManager().createItem(ITEM);
        stack.setAmount(2);
        // The event carries a stack of 2 of the linked item.
        BlockPlaceEvent event = new BlockPlaceEvent(location.getBlock(), stack, STEVE);
        call(event);
        // The event is cancelled and one item is taken by hand, 2 down to 1, with the hooks run
        // from the item.
        assertTrue(event.isCancelled());
        assertEquals(1, stack.getAmount());
        assertEquals(List.of("beforePlace", "createBlock from probe_block_item", "placed"), calls);
        await(() -> placed(location));

        ItemStack ruby = CustomItemManager.getManager().createItem(CustomItemManager.getManager().customItem("ruby").get());
        // A custom item not bound to any block passes through: the event stays uncancelled and its
        // amount is untouched.
        BlockPlaceEvent notLinked = new BlockPlaceEvent(at(30, 64, 31).getBlock(), ruby, STEVE);
        call(notLinked);
        assertFalse(notLinked.isCancelled());
        assertEquals(1, ruby.getAmount());
    }

    @Test
    void breaksProgressAndClicksReachTheBlock() {
        Location broken = at(31, 64, 31);
        Location destroyed = at(32, 64, 32);
        placeAll(broken, destroyed);
        // Each event maps to one hook; a player break gives destroy PLAYER and a BlockDestroyEvent
        // gives destroy DESTROYED, each followed by destroyRequest, and both blocks leave storage.
        call(new BlockBreakProgressUpdateEvent(broken.getBlock()));
        call(new PlayerInteractEvent(STEVE, Action.LEFT_CLICK_BLOCK, null, EquipmentSlot.HAND, broken.getBlock()));
        call(new PlayerInteractEvent(STEVE, Action.RIGHT_CLICK_BLOCK, null, EquipmentSlot.HAND, broken.getBlock()));
        call(new BlockBreakEvent(broken.getBlock(), STEVE));
        call(new BlockDestroyEvent(destroyed.getBlock()));
        assertEquals(List.of("blockDestroyProgress", "leftClicked", "rightClicked", "destroy PLAYER", "destroyRequest",
                "destroy DESTROYED", "destroyRequest"), calls);
        assertFalse(placed(broken));
        assertFalse(placed(destroyed));
    }

    // First: its ticks would run the service of the storage that a later test restarts and stops
    @Test
    @Order(1)
    void validationServiceRunsOnTheScheduler() {
        // Once the stone is cleared to air, only the scheduled service can remove the record.
        Location location = at(33, 64, 33);
        placeAll(location);
        location.getBlock().setType(Material.AIR);
        // sqlstorage.BlockStorage.service.period in config.yml: 300 seconds of 20 ticks
        for (int tick = 0; tick <= 300 * 20 && placed(location); tick++)
            SERVER.tick();
        assertFalse(placed(location));
    }

    @Test
    void placedBlocksComeBackWhenTheStorageStartsAgain() {
        Location location = at(34, 64, 34);
        WorldRecord record = new WorldRecord("world", 34, 64, 34);
        placeAll(location);
        // The record is read back from the main storage first to show it was persisted.
        assertEquals("probe_block", storage().selectBlockAsync(record).join().blockId());
        // A second storage on the same manager loads the persisted records into its own memory
        // index.
        BlockStorage restarted = new BlockStorage(CBlockManager.getInstance());
        try {
            await(() -> restarted.memoryIndex().containsKey(record));
        } finally {
            // Queued behind these reads, the removal is pending at shutdown
            for (int read = 0; read < 20; read++)
                restarted.allBlocks();
            restarted.removeBlockAt(record);
            restarted.shutdown();
        }
        // The removal reaches the shared store even though it was queued behind the reads when
        // shutdown ran.
        await(() -> storage().selectBlockAsync(record).join() == null);
        // The block is also removed through the manager so the main storage and the world no
        // longer hold it.
        CustomBlockManager.getManager().removeAt(location);
        // A failed insert stays in memory
        restarted.insertBlockAsync(new BlockRecord("probe_block", record, null)).join();
        assertTrue(restarted.memoryIndex().containsKey(record));
    }
}
