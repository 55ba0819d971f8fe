package ru.pelrano.tailslib.api.CustomBlocks.Utils;

import java.util.UUID;

import lombok.Builder;
import lombok.Getter;
import lombok.experimental.Accessors;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;

import ru.pelrano.tailslib.api.CustomBlocks.CustomBlock;
import ru.pelrano.tailslib.api.CustomItems.Utils.CustomItemRuntime;

/**
 * Various options for placing block
 *
 */
@Builder
@Getter
@Accessors(fluent = true)
public class PlaceBlockOptions {

    /**
     * The annotation only marks intent. Unset builder fields keep Java defaults: replace is false,
     * while owner and usedItem are null.
     */
    @NotNull
    private CustomBlock block;

    @NotNull
    private Location location;

    /**
     * Replace an block, if placed at
     */
    private boolean replace;

    /**
     * Place an block from the name of
     */
    private UUID owner;

    /**
     * Used custom item runtime used to place the block
     */
    private CustomItemRuntime usedItem;

}
