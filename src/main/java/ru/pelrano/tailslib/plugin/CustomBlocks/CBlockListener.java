/*
 * Bridges server block events to custom blocks. Placing an item linked to a custom block cancels
 * the vanilla placement and routes it through the manager's placeBlock. Break progress,
 * destruction, player breaks and clicks are looked up by location in the manager's placement index
 * and forwarded to that custom block's own hooks. Breaks hand the block a context naming the
 * cause, then drop its record through removeAt. Exceptions thrown by custom block code are printed
 * and swallowed so the event still completes.
 */
package ru.pelrano.tailslib.plugin.CustomBlocks;

import com.destroystokyo.paper.event.block.BlockDestroyEvent;

import io.papermc.paper.event.block.BlockBreakProgressUpdateEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;

import ru.pelrano.tailslib.api.CustomBlocks.CustomBlockManager;
import ru.pelrano.tailslib.api.CustomBlocks.Utils.CustomBlockBreakContext;
import ru.pelrano.tailslib.api.CustomBlocks.Utils.PlaceBlockOptions;
import ru.pelrano.tailslib.api.CustomItems.CustomItemManager;
import ru.pelrano.tailslib.plugin.Utils.Debug;

/**
 * Single shared instance, created lazily by getInstance; the class does not register itself as a
 * listener.
 */
public class CBlockListener implements Listener {

    private CBlockListener() {
    }

    private static CBlockListener instance;

    private Debug debug = new Debug("BlockListener");
    /**
     * Captured once when the singleton is built, so the manager singleton exists no later than
     * this listener.
     */
    private CBlockManager manager = CBlockManager.getInstance();

    public static CBlockListener getInstance() {
        if (instance == null) {
            instance = new CBlockListener();
        }

        return instance;
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        var item = event.getItemInHand();

        // Only items recognised as custom items and present as keys in the manager's linkedBlocks
        // map lead to a custom placement; everything else is left to vanilla handling.
        CustomItemManager.getManager().tryGetCustomItem(item).ifPresent(citem -> {
            if (!CBlockManager.getInstance().linkedBlocks.containsKey(citem.itemInstance())) {
                return;
            }

            var block = CBlockManager.getInstance().linkedBlocks.get(citem.itemInstance());

            debug.info("Recieved block place event.");
            debug.info("CustomItem: " + citem.itemInstance().id());
            debug.info("Linked block to it: " + block.data().id());

            // Vanilla placement is cancelled first, so the world block is written only by
            // placeBlock; with replace set, whatever custom block the manager already indexes at
            // that spot is torn down before the new one is created.
            event.setCancelled(true);

            CBlockManager.getInstance().placeBlock(PlaceBlockOptions.builder()
                    .block(block)
                    .location(event.getBlock().getLocation())
                    .replace(true)
                    .owner(event.getPlayer().getUniqueId())
                    .usedItem(citem)
                    .build()).ifPresentOrElse(b -> {
                        debug.info("Block created.");
                        // The held stack shrinks by one only when placeBlock returns a runtime; a
                        // veto or failure leaves the item untouched while the vanilla placement
                        // stays cancelled.
                        item.setAmount(item.getAmount() - 1);
                    }, () -> {
                        debug.info("Block cancelled the event.");
                    });
        });
    }

    /**
     * Runs at highest priority so the custom block sees the progress update after lower-priority
     * listeners have acted on it.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockBreakProgress(BlockBreakProgressUpdateEvent event) {
        var blockRuntime = manager.placedAt(event.getBlock().getLocation());

        blockRuntime.ifPresent(runtime -> {
            try {

                runtime.customBlock().blockDestroyProgress(runtime, event);

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @EventHandler
    public void onBlockBreak(BlockDestroyEvent event) {
        var blockRuntime = manager.placedAt(event.getBlock().getLocation());

        blockRuntime.ifPresent(runtime -> {
            try {

                var context = CustomBlockBreakContext.builder()
                        .breakReason(CustomBlockBreakContext.BreakReason.DESTROYED)
                        .block(event.getBlock())
                        .location(event.getBlock().getLocation())
                        .event(event)
                        .customBlock(runtime.customBlock())
                        .build();
                // Destroy runs inside the try, but removeAt below runs regardless, so a throwing
                // destroy hook still clears the record and sets the block to air; removeAt is not
                // forced, so it also calls destroyRequest.
                runtime.customBlock().destroy(context);

            } catch (Exception e) {
                e.printStackTrace();
            }

            manager.removeAt(runtime);
        });

    }

    @EventHandler
    public void onPlayerBreak(BlockBreakEvent event) {
        var loc = event.getBlock().getLocation();
        debug.info(
                "Block break event at: " + loc.blockX() + " " + loc.blockY() + " " + loc.blockZ() + " in "
                        + loc.getWorld().getName());
        var blockRuntime = manager.placedAt(event.getBlock().getLocation());

        blockRuntime.ifPresent(runtime -> {
            try {

                // Unlike the destroy handler, the block and location here come from the stored
                // runtime rather than from the event.
                var context = CustomBlockBreakContext.builder()
                        .breakReason(CustomBlockBreakContext.BreakReason.PLAYER)
                        .block(runtime.block())
                        .location(runtime.block().getLocation())
                        .event(event)
                        .customBlock(runtime.customBlock())
                        .build();
                runtime.customBlock().destroy(context);

            } catch (Exception e) {
                e.printStackTrace();
            }

            manager.removeAt(runtime);
        });

    }

    @EventHandler
    public void onClick(PlayerInteractEvent event) {

        // Skips interactions that carry no interaction point before the clicked block's location
        // is read.
        if (event.getInteractionPoint() == null) {
            return;
        }

        CustomBlockManager.getManager()
                .placedAt(event.getClickedBlock().getLocation())
                .ifPresent(block -> {
                    // Only block clicks are forwarded; air clicks and physical actions fall to the
                    // empty default.
                    switch (event.getAction()) {
                        case LEFT_CLICK_BLOCK -> block.customBlock().leftClicked(block, event);
                        case RIGHT_CLICK_BLOCK -> block.customBlock().rightClicked(block, event);
                        default -> {
                        }
                    }
                });
    }

}
