// Stand-in for Paper's com.destroystokyo.paper.event.block.BlockDestroyEvent: a block is destroyed by the world.
package com.destroystokyo.paper.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Paper's version of this event also carries the block's new state and a drop flag; this stub
 * keeps only the block and the cancel flag.
 */
public class BlockDestroyEvent extends Event implements Cancellable {
    private final Block block;
    private boolean cancelled;

    public BlockDestroyEvent(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
