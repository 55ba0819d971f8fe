// Stand-in for Paper's org.bukkit.Material: the few materials TailsLib and its example use.
package org.bukkit;

public enum Material {
    AIR(true),
    STONE(true),
    REDSTONE_LAMP(true),
    EMERALD(false);

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isEmpty() {
        return this == AIR;
    }
}
