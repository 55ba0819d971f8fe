// Stand-in for Paper's org.bukkit.Location: a point in a world.
package org.bukkit;

import org.bukkit.block.Block;

/**
 * Unlike Paper's Location, this one has no yaw, pitch or setters, and no equals or hashCode, so
 * equality is by identity.
 */
public class Location implements Cloneable {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public Block getBlock() {
        return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public int blockX() {
        return getBlockX();
    }

    public int blockY() {
        return getBlockY();
    }

    public int blockZ() {
        return getBlockZ();
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z);
    }
}
