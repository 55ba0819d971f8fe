// Stand-in for Paper's org.bukkit.event.player.PlayerInteractEvent: a player clicks with a hand, in the air or on a block.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends Event implements Cancellable {
    private final Player player;
    private final Action action;
    private final ItemStack item;
    private final EquipmentSlot hand;
    private final Block clickedBlock;
    private Result useItemInHand = Result.DEFAULT;
    /**
     * Starts at DEFAULT here, while Paper starts it at DENY when no block was clicked, so air
     * clicks read as cancelled there, and at ALLOW otherwise.
     */
    private Result useInteractedBlock = Result.DEFAULT;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, EquipmentSlot hand, Block clickedBlock) {
        this.player = player;
        this.action = action;
        this.item = item;
        this.hand = hand;
        this.clickedBlock = clickedBlock;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    public ItemStack getItem() {
        return item;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }

    // The stand-in's player clicks the middle of the clicked block's top face
    public Location getInteractionPoint() {
        if (clickedBlock == null)
            return null;
        Location corner = clickedBlock.getLocation();
        return new Location(corner.getWorld(), corner.getBlockX() + 0.5, corner.getBlockY() + 1, corner.getBlockZ() + 0.5);
    }

    public void setUseItemInHand(Result useItemInHand) {
        this.useItemInHand = useItemInHand;
    }

    public void setUseInteractedBlock(Result useInteractedBlock) {
        this.useInteractedBlock = useInteractedBlock;
    }

    // Cancelled means the clicked block is not used
    @Override
    public boolean isCancelled() {
        return useInteractedBlock == Result.DENY;
    }

    @Override
    public void setCancelled(boolean cancel) {
        // Uncancelling sets both results to DEFAULT here, while Paper leaves an ALLOW as it is.
        Result result = cancel ? Result.DENY : Result.DEFAULT;
        setUseInteractedBlock(result);
        setUseItemInHand(result);
    }
}
