// Stand-in for Paper's io.papermc.paper.event.block.BlockBreakProgressUpdateEvent: a block's break progress changes.
package io.papermc.paper.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockBreakProgressUpdateEvent extends Event {
    private final Block block;

    public BlockBreakProgressUpdateEvent(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
