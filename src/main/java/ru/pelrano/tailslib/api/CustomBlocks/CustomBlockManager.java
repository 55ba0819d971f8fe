package ru.pelrano.tailslib.api.CustomBlocks;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Location;

import ru.pelrano.tailslib.api.CustomBlocks.Utils.CustomBlockRuntime;
import ru.pelrano.tailslib.api.CustomBlocks.Utils.PlaceBlockOptions;
import ru.pelrano.tailslib.api.Managers;

/**
 * Entry point for finding, placing, removing and registering custom blocks. Lookups by location or
 * id report absence with Optional.empty rather than null. placeBlock also signals failure with an
 * empty Optional, so callers must check the result instead of assuming the block exists.
 */
public interface CustomBlockManager {

    /**
     * Reads the static field in Managers on each call, without caching. It returns null until
     * Managers.setProvider has run, because that field starts out null. Code running at plugin
     * load must not call this before the provider is registered.
     */
    static CustomBlockManager getManager() {
        return Managers.getCustomBlockManager();
    }

    /**
     * Gets list of all placed blocks on the server
     *
     * @return List of block
     */
    List<CustomBlockRuntime> allBlocksPlaced();

    /**
     * Gets list of all placed blocks by the specific player
     *
     * @return List of block placed by some player
     */
    List<CustomBlockRuntime> allBlocksPlaced(UUID playerUuid);

    /**
     * Get blocks within the specific chunks
     *
     * @param from first chunk (includes)
     * @param to   second chunk (include)
     * @return List of runtimes of blocks
     */
    List<CustomBlockRuntime> allBlocksPlaced(Location from, Location to);

    /**
     * Block placed where
     *
     * @param where Block location
     * @return Runtime where the specified compare is true, or Optional.empty if the block not registered
     */
    Optional<CustomBlockRuntime> placedAt(Location where);

    /**
     * Place an block
     *
     * @param options Options of placed block
     * @return Optional of Custom block runtime, or empty is failed
     */
    Optional<CustomBlockRuntime> placeBlock(PlaceBlockOptions options);

    /**
     * Removes and destroys an block, if required.
     *
     * @param block Block where remove;
     * @return true, if destroyed/removed, otherwise false
     */
    boolean removeAt(CustomBlockRuntime block);

    /**
     * Removes and destroys an block, if required.
     *
     * @param  location Block location where remove;
     * @return true, if destroyed/removed, otherwise false
     */
    boolean removeAt(Location location);

    /**
     * Removes and destroys an block, if required.
     *
     * @param block Block where remove;
     * @return true, if destroyed/removed, otherwise false
     */
    boolean removeAt(CustomBlockRuntime block, boolean ignoreOnDestroyRequest);

    /**
     * Removes and destroys an block, if required.
     *
     * @param  location Block location where remove;
     * @return true, if destroyed/removed, otherwise false
     */
    boolean removeAt(Location location, boolean ignoreOnDestroyRequest);

    /**
     * Gets CustomBlock of specific ID
     *
     * @param blockId CustomBlock block id
     * @return The custom block, or Optional.empty if not found
     */
    Optional<CustomBlock> customBlock(String blockId);

    /**
     * Gets all of registered CustomBlocks (irrelevant to placed Blocks)
     *
     * @return List of CustomBlocks
     */
    List<CustomBlock> registeredCustomBlocks();

    /**
     * Register custom block
     *
     * @param block CustomBlock that will be registered
     * @return true, if success
     */
    boolean register(CustomBlock block);

}
