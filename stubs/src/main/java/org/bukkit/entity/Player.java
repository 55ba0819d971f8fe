// Stand-in for Paper's org.bukkit.entity.Player: an online player; what it is sent is printed, marked with its name.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.PlayerInventory;

public class Player implements LivingEntity, OfflinePlayer, CommandSender {
    private final String name;
    private final UUID uniqueId;
    /**
     * Fixed at the join point: getLocation returns a copy of it, where a Paper player's location
     * follows its movements.
     */
    private final Location location;
    private final PlayerInventory inventory = new PlayerInventory();

    public Player(String name, UUID uniqueId, Location location) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public EntityEquipment getEquipment() {
        return inventory;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }
}
