/*
 * Keeps the registry of custom block types and the logic that ties them to world positions. Types
 * are registered by id, optionally with a custom item that places them. Placed blocks live as
 * BlockRecords in BlockStorage, whose memory index keyed by WorldRecord answers every lookup, and
 * records are turned back into CustomBlockRuntime objects on each query. setLib must be called
 * once before any placement or lookup because it creates the storage. Placement and removal call
 * the custom block's hooks in a fixed order and log, rather than propagate, exceptions those hooks
 * throw.
 */
package ru.pelrano.tailslib.plugin.CustomBlocks;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;

import ru.pelrano.tailslib.api.CustomBlocks.CustomBlock;
import ru.pelrano.tailslib.api.CustomBlocks.CustomBlockManager;
import ru.pelrano.tailslib.api.CustomBlocks.Utils.CustomBlockRuntime;
import ru.pelrano.tailslib.api.CustomBlocks.Utils.PlaceBlockOptions;
import ru.pelrano.tailslib.api.CustomItems.CustomItem;
import ru.pelrano.tailslib.plugin.CustomBlocks.BlockStorage.BlockRecord;
import ru.pelrano.tailslib.plugin.CustomBlocks.BlockStorage.WorldRecord;
import ru.pelrano.tailslib.plugin.CustomItems.CItemManager;
import ru.pelrano.tailslib.plugin.TailsLib;

public final class CBlockManager implements CustomBlockManager {
    private static CBlockManager instance;

    /**
     * Null until setLib runs, so every lookup and placement requires setLib first.
     */
    @Getter
    private BlockStorage storage;

    private HashMap<String, CustomBlock> registeredBlocks = new HashMap<>();

    /**
     * Maps a custom item to the block it places; protected so the listener in this package can
     * read it during placement.
     */
    protected HashMap<CustomItem, CustomBlock> linkedBlocks = new HashMap<>();

    @Getter(AccessLevel.PROTECTED)
    private TailsLib lib;

    public static CBlockManager getInstance() {
        if (instance == null) {
            instance = new CBlockManager();
        }

        return instance;
    }

    private CBlockManager() {
    }

    /**
     * Allowed once; a second call throws, so the storage is built exactly once and bound to this
     * manager.
     */
    public void setLib(TailsLib lib) {
        if (this.lib != null) {
            throw new IllegalArgumentException("Lib is already set.");
        }
        
        this.lib = lib;
        this.storage = new BlockStorage(this);
    }

    /**
     * Returns null, not an Optional, when the record's world is not loaded or its block id is no
     * longer registered; callers filter or wrap that null. A null owner string stays a null UUID.
     */
    public CustomBlockRuntime convertToRuntime(BlockRecord record) {
        var loc = convertToLocation(record.world());
        var block = customBlock(record.blockId()).orElse(null);
        var owner = record.owner();

        return loc.getWorld() == null || block == null ? null
                : new CustomBlockRuntime(loc.getBlock(), block, owner == null ? null : UUID.fromString(owner));
    }

    public Location convertToLocation(WorldRecord record) {
        // Bukkit.getWorld returns null for a world name that is not loaded, which convertToRuntime
        // checks through getWorld.
        return new Location(Bukkit.getWorld(record.world()), record.x(), record.y(), record.z());
    }

    public WorldRecord toWorldRecord(Location location) {
        // Uses block coordinates, so every point inside one block maps to the same key: a location
        // at 10.7, 64.2, -3.5 becomes 10, 64, -4.
        return new WorldRecord(location.getWorld().getName(), location.blockX(), location.blockY(), location.blockZ());
    }

    @Override
    public Optional<CustomBlockRuntime> placeBlock(PlaceBlockOptions options) {
        // Without replace, an occupied spot ends the call with an empty result before any hook
        // runs.
        if (!options.replace()) {
            var existing = placedAt(options.location());
            if (existing.isPresent()) {
                return Optional.empty();
            }
        }

        if (!registeredBlocks.containsKey(options.block().data().id())) {
            throw new IllegalArgumentException(
                    "CustomBlock " + options.block().data().id() + " is not registered.");
        }

        try {
            // beforePlace can veto: returning false or throwing yields an empty result with
            // nothing changed. The owner is looked up among online players only, so an offline
            // owner arrives as null.
            if (!options.block().beforePlace(options.usedItem(),
                    options.owner() == null ? null : Bukkit.getPlayer(options.owner()),
                    options.location().clone())) {
                return Optional.empty();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Optional.empty();
        }

        // With replace, the custom block already indexed here gets destroyRequest and its record
        // removal is started asynchronously; then the world block is cleared to air before the new
        // one is created.
        placedAt(options.location()).ifPresent(b -> {
            try {
                b.customBlock().destroyRequest(b);
            } catch (Exception error) {
                error.printStackTrace();
            }
        });
        var removal = storage.removeBlockAtAsync(toWorldRecord(options.location().clone()));

        if (options.location().getBlock().getType() != Material.AIR) {
            options.location().getBlock().setType(Material.AIR);
        }

        var record = new BlockRecord(
                options.block().data().id(), 
                new WorldRecord(options.location().getWorld().getName(), options.location().getBlockX(), 
                                 options.location().getBlockY(),  options.location().getBlockZ()),
                                 options.owner() != null ? options.owner().toString() : null);

        // If createBlock throws, the call returns empty after the old record's removal and the
        // clearing above have already taken effect, and the new record is never inserted.
        try {
            options.block().createBlock(options.location().clone(),
                    options.usedItem());
        } catch (Exception e) {
            e.printStackTrace();
            return Optional.empty();
        }

        // Inserting only after the removal completes keeps that earlier delete, which targets the
        // same WorldRecord key, from erasing the new record.
        removal.thenRun(() -> storage.insertBlockAsync(record));

        var block = options.location().getBlock();

        var runtime = new CustomBlockRuntime(block, options.block(), options.owner());

        try {
            // Here the owner is passed as an OfflinePlayer, unlike in beforePlace, and a throwing
            // placed hook is only logged; the runtime is still returned.
            options.block().placed(options.usedItem(),
                    options.owner() == null ? null : Bukkit.getOfflinePlayer(options.owner()), runtime);
        } catch (Exception error) {
            error.printStackTrace();
        }

        return Optional.of(runtime);
    }

    @Override
    public List<CustomBlockRuntime> allBlocksPlaced() {
        // Rebuilds a runtime for every indexed record on each call; records whose world is
        // unloaded or whose type is unregistered are dropped.
        return storage.memoryIndex().values().stream().map(this::convertToRuntime).filter(Objects::nonNull).toList();
    }

    @Override
    public List<CustomBlockRuntime> allBlocksPlaced(UUID by) {
        // Blocks with no recorded owner never match.
        return allBlocksPlaced().stream().filter(br -> br.ownerUuid() != null && br.ownerUuid().equals(by)).toList();
    }

    @Override
    public List<CustomBlockRuntime> allBlocksPlaced(Location pointA, Location pointB) {
        // Bounds are normalised so corner order does not matter and both ends are inclusive:
        // corners 5,70,-2 and 1,60,3 give x 1 to 5, y 60 to 70, z -2 to 3.
        int x1 = Math.min(pointA.getBlockX(), pointB.getBlockX());
        int y1 = Math.min(pointA.getBlockY(), pointB.getBlockY());
        int z1 = Math.min(pointA.getBlockZ(), pointB.getBlockZ());
        int x2 = Math.max(pointA.getBlockX(), pointB.getBlockX());
        int y2 = Math.max(pointA.getBlockY(), pointB.getBlockY());
        int z2 = Math.max(pointA.getBlockZ(), pointB.getBlockZ());

        return allBlocksPlaced().stream()
                .filter(br -> {
                    var loc = br.block().getLocation();
                    // Only pointA's world is compared; pointB's world is not consulted.
                    return loc.getWorld().equals(pointA.getWorld()) &&
                            loc.getBlockX() >= x1 && loc.getBlockX() <= x2 &&
                            loc.getBlockY() >= y1 && loc.getBlockY() <= y2 &&
                            loc.getBlockZ() >= z1 && loc.getBlockZ() <= z2;
                }).toList();
    }

    @Override
    public Optional<CustomBlockRuntime> placedAt(Location location) {
        var index = storage.memoryIndex();
        var record = index.get(toWorldRecord(location));

        if (record == null) {
            return Optional.empty();
        } else {
            // A record that cannot be converted yields empty, the same as no record.
            return Optional.ofNullable(convertToRuntime(record));
        }
    }

    @Override
    public boolean removeAt(CustomBlockRuntime block) {
        return removeAt(block,
                false);
    }

    @Override
    public boolean removeAt(Location location) {
        var block = placedAt(location);

        if (!block.isPresent()) {
            return false;
        }
        return removeAt(block.get(), false);
    }

    @Override
    public boolean removeAt(CustomBlockRuntime block, boolean force) {

        // A forced removal skips the destroyRequest hook; either way the world block becomes air,
        // the record is removed synchronously and the result is true.
        if (!force) {
            try {
                block.customBlock().destroyRequest(block);
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

        block.block().setType(Material.AIR);
        storage.removeBlockAt(toWorldRecord(block.block().getLocation()));

        return true;
    }

    @Override
    public boolean removeAt(Location location, boolean force) {

        var block = placedAt(location);

        if (!block.isPresent()) {
            return false;
        }
        return removeAt(block.get(), force);
    }

    @Override
    public Optional<CustomBlock> customBlock(String id) {
        return Optional.ofNullable(registeredBlocks.get(id));
    }

    @Override
    public List<CustomBlock> registeredCustomBlocks() {
        // Returns an unmodifiable snapshot, so later registrations do not appear in it.
        return List.copyOf(registeredBlocks.values());
    }

    @Override
    public boolean register(CustomBlock block) {
        // A duplicate id throws before anything is stored.
        for (var id : registeredBlocks.keySet()) {
            if (block.data().id().equals(id)) {
                throw new IllegalArgumentException(
                        "ID " + id + " already registered.");
            }
        }

        if (block.data().item() != null) {
            // The linked item is built once only to check that its material is a placeable block;
            // a non-block item throws and the type is not registered.
            var item = CItemManager.getInstance().createItem(block.data().item());

            if (!item.getType().isBlock()) {
                throw new IllegalArgumentException(
                        "Result of item creation should be block. Item returned: " + item.getType().toString());
            }

            // put replaces any block previously linked to the same item, so the last registration
            // wins.
            linkedBlocks.put(block.data().item(), block);
        }

        registeredBlocks.put(block.data().id(), block);

        return true;
    }

}
