/*
 * Drives the citem, cblock and cbmanager commands through TestServer's console helper and compares
 * each returned reply with the localized message. A command prefixed with "as Steve" runs as that
 * player, and its reply then starts with "[Steve] ". The tests use the example plugin's ids plus
 * an "unbound" block registered once here. They share one server and block storage, so each test
 * uses its own coordinates and derives expected counts from the current state.
 */
package ru.pelrano.tailslib.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.pelrano.tailslib.plugin.TestServer.SERVER;
import static ru.pelrano.tailslib.plugin.TestServer.STEVE;
import static ru.pelrano.tailslib.plugin.TestServer.at;
import static ru.pelrano.tailslib.plugin.TestServer.await;
import static ru.pelrano.tailslib.plugin.TestServer.console;
import static ru.pelrano.tailslib.plugin.TestServer.placed;
import static ru.pelrano.tailslib.plugin.TestServer.plainBlock;
import static ru.pelrano.tailslib.plugin.TestServer.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.pelrano.tailslib.api.CustomBlocks.Utils.CustomBlockRuntime;
import ru.pelrano.tailslib.api.CustomBlocks.Utils.PlaceBlockOptions;
import ru.pelrano.tailslib.plugin.CustomBlocks.BlockStorage.BlockRecord;
import ru.pelrano.tailslib.plugin.CustomBlocks.BlockStorage.WorldRecord;
import ru.pelrano.tailslib.plugin.CustomBlocks.CBlockManager;
import ru.pelrano.tailslib.plugin.CustomItems.CItemManager;
import ru.pelrano.tailslib.plugin.Utils.Locale;

@ExtendWith(TestServer.class)
class CommandsTest {

    @BeforeAll
    static void registerUnbound() {
        // A block with no bound item, used to reach the bindedNull reply of the binded subcommand.
        CBlockManager.getInstance().register(plainBlock("unbound", null));
    }

    /**
     * Counts the 36 main inventory slots that hold a ruby, counting slots rather than stack
     * amounts.
     */
    private static long rubies() {
        return IntStream.range(0, 36)
                .mapToObj(slot -> CItemManager.getInstance().tryGetCustomItem(STEVE.getInventory().getItem(slot)))
                .filter(item -> item.isPresent() && item.get().itemInstance().id().equals("ruby"))
                .count();
    }

    @Test
    void citemGivesTheItem() {
        // The count is taken first because the player and the inventory persist across tests.
        long before = rubies();
        // Covers both target forms: the console naming the player, and the player giving to itself
        // with no target.
        assertEquals(Locale.getStringWithPrefix("citem.success", "ruby", "Steve"), console("citem ruby Steve"));
        assertEquals("[Steve] " + Locale.getStringWithPrefix("citem.success", "ruby", "Steve"),
                console("as Steve citem ruby"));
        assertEquals(before + 2, rubies());
    }

    @Test
    void citemErrors() {
        assertEquals("/citem <item-id> [player]", console("citem"));
        assertEquals(Locale.getStringWithPrefix("citem.itemNotFound", "opal"), console("citem opal Steve"));
        // The console names no target and is no player, so the item is found but notPlayer is
        // reported.
        assertEquals(Locale.getStringWithPrefix("citem.notPlayer"), console("citem ruby"));
        assertEquals(Locale.getStringWithPrefix("citem.playerNotFound", "Nobody"), console("citem ruby Nobody"));
    }

    @Test
    void cblockBindedNamesTheBoundItem() {
        // binded answers with the block id and its bound item's id, bindedNull for a block without
        // one, and blockNotFound for an unknown id.
        assertEquals(Locale.getStringWithPrefix("cblock.binded", "lamp", "lamp_item"), console("cblock lamp binded"));
        assertEquals(Locale.getStringWithPrefix("cblock.bindedNull", "unbound"), console("cblock unbound binded"));
        assertEquals(Locale.getStringWithPrefix("cblock.blockNotFound"), console("cblock opal binded"));
    }

    @Test
    void cblockPlacesTheBlock() {
        // With only x y z given, the world defaults to "world" and the owner is reported as "no
        // one".
        assertEquals("[Steve] " + Locale.getStringWithPrefix("cblock.success", "lamp", "10", "64", "10", "world",
                "no one"), console("as Steve cblock lamp place 10 64 10"));
        // The reply comes before the storage record exists, so placement is polled with await.
        await(() -> placed(at(10, 64, 10)));
        assertEquals("lamp", CBlockManager.getInstance().placedAt(at(10, 64, 10)).get().customBlock().data().id());
        assertEquals(Material.REDSTONE_LAMP, at(10, 64, 10).getBlock().getType());
    }

    @Test
    void cblockPlaceErrorsAndReplace() {
        // From the console a place fails with notPlayer even though coordinates are given.
        assertEquals(Locale.getStringWithPrefix("cblock.notPlayer"), console("cblock lamp place 11 64 11"));
        // Only two of the three coordinates print the full usage line.
        assertEquals("[Steve] /cblock <block-id> <binded|place> [x] [y] [z] [world|this] [owner|me|none] [replace]",
                console("as Steve cblock lamp place 11 64"));
        assertEquals("[Steve] " + Locale.getStringWithPrefix("cblock.numberFormat"),
                console("as Steve cblock lamp place 11 y 11"));
        assertEquals("[Steve] " + Locale.getStringWithPrefix("cblock.worldNotFound", "mars"),
                console("as Steve cblock lamp place 11 64 11 mars"));
        assertEquals("[Steve] " + Locale.getStringWithPrefix("cblock.playerNeverSeen", "Nobody"),
                console("as Steve cblock lamp place 11 64 11 this Nobody"));
        // None of the failed forms above may leave a block at 11 64 11.
        assertFalse(placed(at(11, 64, 11)));

        console("as Steve cblock lamp place 11 64 11");
        await(() -> placed(at(11, 64, 11)));
        // A spot already holding a custom block is refused with notReplaced unless a seventh
        // argument is given; "me" makes the player the owner.
        assertEquals("[Steve] " + Locale.getStringWithPrefix("cblock.notReplaced", "lamp", "11", "64", "11", "world"),
                console("as Steve cblock lamp place 11 64 11 world me"));
        // Only the end of the reply is compared, since the replace path may write text before the
        // success message.
        assertTrue(console("as Steve cblock lamp place 11 64 11 world me yes").endsWith(
                Locale.getStringWithPrefix("cblock.success", "lamp", "11", "64", "11", "world", "Steve")));
        // The replaced block is stored with the player's UUID as its owner; this waits until that
        // record shows up.
        await(() -> STEVE.getUniqueId().equals(CBlockManager.getInstance().placedAt(at(11, 64, 11))
                .map(CustomBlockRuntime::ownerUuid).orElse(null)));
    }

    @Test
    void cbmanagerInfoCountsPerWorld() {
        // Places a lamp in the end world directly through the manager, with no owner.
        CBlockManager.getInstance().placeBlock(PlaceBlockOptions.builder()
                .block(CBlockManager.getInstance().customBlock("lamp").get())
                .location(new Location(Bukkit.getWorld("world_the_end"), 0, 50, 0))
                .build());
        // Stored blocks are keyed by WorldRecord of world name and coordinates, and the index is
        // filled asynchronously.
        await(() -> storage().memoryIndex().containsKey(new WorldRecord("world_the_end", 0, 50, 0)));
        var index = storage().memoryIndex().keySet();
        // Expected numbers come from the index itself so blocks left by other tests don't matter;
        // with blocks in "world" and "world_the_end" there are 2 worlds and the output has 1 + 2 =
        // 3 lines.
        long worlds = index.stream().map(WorldRecord::world).distinct().count();
        List<String> lines = console("cbmanager info").lines().toList();
        assertEquals(Locale.getStringWithPrefix("cbmanager.info.total", index.size(), worlds), lines.get(0));
        assertEquals(1 + worlds, lines.size());
        // The end world line reads 1, as only this test places a block there.
        assertTrue(lines.contains(Locale.getStringWithPrefix("cbmanager.info.world", "world_the_end", 1)));
    }

    @Test
    void cbmanagerValidateRemovesBadBlocks() {
        // Validating first removes anything already invalid, so the reported count below covers
        // only the three records made here.
        storage().validate(new ArrayList<>());
        // Each record is bad for a different reason: a world that doesn't exist, an unregistered
        // block id, and a lamp whose block is cleared below.
        List<WorldRecord> bad = List.of(new WorldRecord("gone", 0, 0, 0), new WorldRecord("world", 12, 64, 12),
                new WorldRecord("world", 13, 64, 13));
        // join waits for each insert so the records exist before the command runs.
        storage().insertBlockAsync(new BlockRecord("lamp", bad.get(0), null)).join();
        storage().insertBlockAsync(new BlockRecord("opal", bad.get(1), null)).join();
        // A record with an unregistered id must not come back as a null entry from
        // allBlocksPlaced.
        assertFalse(CBlockManager.getInstance().allBlocksPlaced().contains(null));
        console("as Steve cblock lamp place 13 64 13");
        await(() -> placed(at(13, 64, 13)));
        // Clearing the lamp to air makes its validate return false.
        at(13, 64, 13).getBlock().setType(Material.AIR);

        // The command reports how many records it removed, here the 3 bad ones.
        assertEquals(Locale.getStringWithPrefix("cbmanager.validate", 3), console("cbmanager validate"));
        bad.forEach(record -> assertFalse(storage().memoryIndex().containsKey(record)));
        assertEquals("/cbmanager <validate|info>", console("cbmanager"));
    }

    @Test
    void tabCompletion() {
        // The plugin's commands are fetched so tabComplete can be called directly; the trailing ""
        // in each array is the word being typed.
        JavaPlugin plugin = (JavaPlugin) SERVER.getPluginManager().getPlugin("TailsLib");
        PluginCommand citem = plugin.getCommand("citem");
        PluginCommand cblock = plugin.getCommand("cblock");
        PluginCommand cbmanager = plugin.getCommand("cbmanager");

        assertTrue(citem.tabComplete(STEVE, "citem", new String[] {""}).containsAll(List.of("ruby", "lamp_item")));
        assertTrue(citem.tabComplete(STEVE, "citem", new String[] {"ruby", ""}).contains("Steve"));
        assertEquals(List.of("[END-OF-COMMAND]"), citem.tabComplete(STEVE, "citem", new String[] {"ruby", "Steve", ""}));

        assertTrue(cblock.tabComplete(STEVE, "cblock", new String[] {""}).containsAll(List.of("lamp", "unbound")));
        assertEquals(List.of("binded", "place"), cblock.tabComplete(STEVE, "cblock", new String[] {"lamp", ""}));
        // At the y position the completion offers a number followed by a "[y]" placeholder.
        assertEquals(List.of("64", "[y]"), cblock.tabComplete(STEVE, "cblock", new String[] {"lamp", "place", "0", ""}));
        assertEquals(List.of("[END-OF-COMMAND]"), cblock.tabComplete(STEVE, "cblock", new String[] {"lamp", "binded", ""}));
        // A subcommand other than binded or place gets the wrong-subcommand marker instead of the
        // end marker.
        assertEquals(List.of("[WRONG-SUBCOMMAND]"), cblock.tabComplete(STEVE, "cblock", new String[] {"lamp", "move", ""}));

        assertEquals(List.of("validate", "info"), cbmanager.tabComplete(STEVE, "cbmanager", new String[] {""}));
        assertEquals(List.of("[END-OF-COMMAND]"), cbmanager.tabComplete(STEVE, "cbmanager", new String[] {"info", ""}));
    }
}
