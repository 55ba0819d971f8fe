package ru.pelrano.tailslib.api.CustomBlocks;

import io.papermc.paper.event.block.BlockBreakProgressUpdateEvent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.jetbrains.annotations.Nullable;

import ru.pelrano.tailslib.api.CustomBlocks.Utils.CustomBlockBreakContext;
import ru.pelrano.tailslib.api.CustomBlocks.Utils.CustomBlockRuntime;
import ru.pelrano.tailslib.api.CustomItems.CustomItem;
import ru.pelrano.tailslib.api.CustomItems.Utils.CustomItemRuntime;

/**
 * THIS IS ONLY BASE IMPLEMENTATION OF CUSTOMBLOCK! To make custom block, use
 * blocks registers and managers acquired from Managers class.
 *
 */
public interface CustomBlock {

    /**
     * Identifies a custom block type. Being a record, two instances are equal only when both id
     * and item are equal.
     */
    record CustomBlockData(String id, CustomItem item) {}

    /**
     * Gets CustomBlockData for this CustomBlock.
     *
     * @return Data of custom block
     */
    CustomBlockData data();

    /**
     * Called right BEFORE block placed.
     *
     * @param fromItem       An item, from which block was placed, null if block was placed without an item
     * @param byPlayer       A player, who placed block, null if block was placed without an player
     * @param aboutToBePlace An about-to-be-placed block location.
     * @return true, if block allowed to be placed, otherwise false.
     */
    default boolean beforePlace(@Nullable CustomItemRuntime fromItem, @Nullable Player byPlayer, Location aboutToBePlace) {
        // By default every placement is allowed and the arguments are ignored. An override must
        // null-check fromItem and byPlayer before using them. It only gets a Location because no
        // CustomBlockRuntime exists yet; placed receives the runtime afterwards.
        return true;
    }

    /**
     * When the block created, this method called
     *
     * AVOID BLOCKING THE MAIN THREAD!
     *
     * ! But only if you need performance !
     *
     * @param location A block location, that was placed
     * @param customItem Used custom item to place block. Can be null if place block commands was triggered
     */
    void createBlock(Location location, @Nullable CustomItemRuntime customItem);

    /**
     * An block was placed.
     *
     * @param fromItem   An item, from which block was placed, null if block was placed without an item
     * @param who        Who placed block
     * @param placedBlock A placed block runtime
     */
    default void placed(@Nullable CustomItemRuntime fromItem, @Nullable OfflinePlayer who, CustomBlockRuntime placedBlock) {
    }

    /**
     * Destroyed.
     * Use this method for destroy; use destroyRequest for cancelling destroy
     *
     * @param context Break context, that may help with detailed logic
     */
    default void destroy(CustomBlockBreakContext context) {
    }

    /**
     * In case of you don't want to destroy this Custom Block, you could
     * cancel destruction.
     *
     * @param clickedRuntime Block action performed with
     */
    default void destroyRequest(CustomBlockRuntime clickedRuntime) {
    }

    /**
     * This action performed, when right mouse button used on this block.
     *
     * @param clickedRuntime Block action performed (right click) with
     * @param event Event, what raised
     */
    default void rightClicked(CustomBlockRuntime clickedRuntime,
                              PlayerInteractEvent event) {
    }

    /**
     * This action performed, when left mouse button used on this block.
     *
     * @param clickedRuntime Block action performed (left click) with
     * @param event Event, what raised
     */
    default void leftClicked(CustomBlockRuntime clickedRuntime,
                             PlayerInteractEvent event) {
    }

    /**
     * Block's destroy progress
     *
     * @param clickedRuntime Block action performed with
     * @param event Event, that updates block destroy
     */
    default void blockDestroyProgress(CustomBlockRuntime clickedRuntime,
                                      BlockBreakProgressUpdateEvent event) {
    }

    /**
     * Validate custom block
     *
     * @param runtime Runtime to validate
     *
     * @return true, if custom block still is custom block, and not air or other block
     */
    boolean validate(CustomBlockRuntime runtime);
}
