/*
 * Stores placed custom blocks in a database table through SQLService and mirrors them in a
 * concurrent in-memory map keyed by world name and coordinates. Database work runs on a fixed
 * thread pool and returns CompletableFutures. The constructor queues table creation and a full
 * load into the map, and schedules repeating validation on the server thread. Writes that fail are
 * kept both in the map and in a failed set. Each validation run first retries those, then checks
 * every mapped block against its world, its registration and its own validate method, deleting
 * entries that fail from both the map and the table.
 */
package ru.pelrano.tailslib.plugin.CustomBlocks;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

import ru.pelrano.tailslib.api.CustomBlocks.CustomBlock;
import ru.pelrano.tailslib.api.CustomBlocks.Utils.CustomBlockRuntime;
import ru.pelrano.tailslib.plugin.Utils.Debug;
import ru.pelrano.tailslib.plugin.Utils.SQLService;

public final class BlockStorage {
    /**
     * The live index, keyed by spot; each spot holds at most one block, matching the table's
     * UNIQUE(x, y, z, world).
     */
    private Map<WorldRecord, BlockRecord> memoryIndex;

    /**
     * Blocks whose last save did not succeed; they stay in memoryIndex until validateFailedCache
     * saves them or drops them.
     */
    private Set<BlockRecord> failedToValidate;

    /**
     * owner is kept as text and may be null, matching the column's DEFAULT NULL.
     */
    public record BlockRecord(String blockId, WorldRecord world, String owner) {
    }

    /**
     * Serves as the map key, so two records are the same spot only when the world name and all
     * three coordinates match.
     */
    public record WorldRecord(String world, int x, int y, int z) {
    }

    private SQLService service;

    /**
     * Runs every database task; sized from config in the constructor.
     */
    private ExecutorService executorService;

    private Debug debug;

    /**
     * Supplies block lookups, runtime conversion and the plugin used for scheduling.
     */
    private CBlockManager manager;

    public BlockStorage(CBlockManager manager) {
        try {
            service = new SQLService("BlockStorage");
        } catch (Exception e) {
            e.printStackTrace();
        }

        memoryIndex = new ConcurrentHashMap<>();

        failedToValidate = new CopyOnWriteArraySet<>();

        debug = new Debug("BlockStorageService");

        this.manager = manager;

        // Thread count comes from the service config key "poolsize" and defaults to 2.
        executorService = Executors.newFixedThreadPool(service.configSection().getInt("poolsize", 2));
        // A write handed in while the pool shuts down (an insert after its removal) runs on the thread handing it in
        ((ThreadPoolExecutor) executorService).setRejectedExecutionHandler((task, pool) -> task.run());

        initialize();

        // Rows are merged in with put when the query finishes, so a stored row replaces any entry
        // already placed in the map for the same spot.
        allBlocks().thenAccept(blocks -> {
            for (BlockRecord record : blocks)
                memoryIndex.put(record.world(), record);
            debug.info("Loaded " + blocks.size() + " blocks from database into memory index.");
        });

        startValidatingService(manager.getLib());
    }

    public Map<WorldRecord, BlockRecord> memoryIndex() {
        // Returns an immutable snapshot that callers can iterate while pool threads keep changing
        // the live map, and that cannot be used to modify it.
        return Map.copyOf(memoryIndex);
    }

    /**
     * Uniqueness on world and coordinates is what the insert's ON CONFLICT clause relies on; the
     * id column is never read by the queries here.
     */
    private static final String TABLE_CREATION_SQL = """
            create table if not exists blocks(
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                blockId TEXT NOT NULL,
                x INTEGER NOT NULL,
                y INTEGER NOT NULL,
                z INTEGER NOT NULL,
                world TEXT NOT NULL,
                owner TEXT DEFAULT NULL,
                UNIQUE(x, y, z, world)
            );
            """;

    public void initialize() {
        // Queued on the pool and returns at once; a failure is only printed.
        executorService.execute(() -> {
            try (Connection con = service.dataSource().getConnection();
                    PreparedStatement sql = con.prepareStatement(TABLE_CREATION_SQL)) {

                sql.execute();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * An upsert: a row already at the same x, y, z and world gets its blockId and owner
     * overwritten instead of a second row being added.
     */
    private static final String BLOCK_INSERTION = """
            INSERT INTO blocks(blockId, x, y, z, world, owner)
            VALUES (?, ?, ?, ?, ?, ?)
            ON CONFLICT(x, y, z, world)
            DO UPDATE SET
                blockId = excluded.blockId,
                owner = excluded.owner;
            """;

    public CompletableFuture<Boolean> insertBlockAsync(BlockRecord block) {
        // Runs on the storage pool rather than the common pool; on success the map is updated only
        // after the row is written.
        return CompletableFuture.supplyAsync(() -> {
            try (Connection con = service.dataSource().getConnection();
                    PreparedStatement insertion = con.prepareStatement(BLOCK_INSERTION);) {

                insertion.setString(1, block.blockId());
                insertion.setInt(2, block.world().x());
                insertion.setInt(3, block.world().y());
                insertion.setInt(4, block.world().z());
                insertion.setString(5, block.world().world());
                insertion.setString(6, block.owner());

                // Under the upsert, both a new row and an overwritten one count as affected, so
                // zero means nothing was written.
                int affectedRows = insertion.executeUpdate();

                if (affectedRows > 0) {
                    memoryIndex.put(block.world(), block);
                    return true;
                } else {
                    Bukkit.getLogger().severe("[BlockStorage : TailsLib] Failed to insert block to database.");
                    Bukkit.getLogger().severe("[BlockStorage : TailsLib] Block at position: " + block.world().x() + " "
                            + block.world().y() + " " + block.world().z() + " at world: " + block.world().world()
                            + " put in memory index.");
                    Bukkit.getLogger()
                            .severe("[BlockStorage : TailsLib] Will try to save data at next validation.");
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
            // A block that failed to be saved stays in memory and is saved at the next validation
            memoryIndex.put(block.world(), block);
            // Both an SQLException and a zero row count end here; the false result tells callers
            // the block is held only in memory.
            failedToValidate.add(block);
            return false;
        }, executorService);
    }

    private static final String SELECT_BLOCK = """
            select blockId, x,y,z, world, owner from blocks where x = ? and y = ? and z = ? and world = ?;
            """;

    /**
     * Looks up one spot and completes with its record, or with null when there is no row or the
     * query fails.
     */
    public CompletableFuture<BlockRecord> selectBlockAsync(WorldRecord record) {
        return CompletableFuture.supplyAsync(() -> {
            try (Connection con = service.dataSource().getConnection();
                    PreparedStatement sql = con.prepareStatement(SELECT_BLOCK)) {

                sql.setInt(1, record.x());
                sql.setInt(2, record.y());
                sql.setInt(3, record.z());
                sql.setString(4, record.world());

                // Stays null when no row matches; the unique key allows at most one matching row.
                BlockRecord block = null;

                ResultSet result = sql.executeQuery();

                while (result.next()) {
                    String blockId = result.getString("blockId");
                    int x = result.getInt("x");
                    int y = result.getInt("y");
                    int z = result.getInt("z");
                    String world = result.getString("world");
                    String ownerStr = result.getString("owner");

                    WorldRecord worldRecord = new WorldRecord(world, x, y, z);
                    block = new BlockRecord(blockId, worldRecord, ownerStr);
                }

                return block;
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }, executorService);
    }

    private static final String BLOCK_DELETION_BY_LOCATION = """
            delete from blocks
            where x = ? and y = ? and z = ? and world = ?;
            """;

    public CompletableFuture<Boolean> removeBlockAtAsync(WorldRecord location) {
        return CompletableFuture.supplyAsync(() -> {
            try (Connection con = service.dataSource().getConnection();
                    PreparedStatement deletion = con.prepareStatement(BLOCK_DELETION_BY_LOCATION);) {

                deletion.setInt(1, location.x());
                deletion.setInt(2, location.y());
                deletion.setInt(3, location.z());
                deletion.setString(4, location.world());

                // The map entry is removed before the delete runs, so it is gone even when the
                // delete fails.
                memoryIndex.remove(location);

                int affectedRows = deletion.executeUpdate();

                // False when no row existed at that spot, e.g. for a block that was only ever held
                // in memory.
                return affectedRows > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }, executorService);
    }

    private static final String SELECT_ALL_BLOCKS = """
            select blockId, x,y,z, world, owner from blocks;
            """;

    /**
     * Reads every row into a BlockRecord, completing with an empty list when the query fails.
     */
    public CompletableFuture<List<BlockRecord>> allBlocks() {
        return CompletableFuture.supplyAsync(() -> {
            try (Connection con = service.dataSource().getConnection();
                    PreparedStatement selection = con.prepareStatement(SELECT_ALL_BLOCKS);) {

                ResultSet result = selection.executeQuery();

                List<BlockRecord> blocks = new ArrayList<>();

                while (result.next()) {
                    String blockId = result.getString("blockId");
                    int x = result.getInt("x");
                    int y = result.getInt("y");
                    int z = result.getInt("z");
                    String world = result.getString("world");
                    String ownerStr = result.getString("owner");

                    WorldRecord worldRecord = new WorldRecord(world, x, y, z);
                    blocks.add(new BlockRecord(blockId, worldRecord, ownerStr));
                }

                return blocks;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return List.of();
        }, executorService);
    }

    public void removeBlockAt(WorldRecord record) {
        // Removing from the map synchronously lets lookups on the calling thread see the change at
        // once; the database delete follows on the pool and its result is not checked.
        memoryIndex.remove(record);
        removeBlockAtAsync(record);
    }

    public void startValidatingService(Plugin plugin) {
        BukkitScheduler scheduler = Bukkit.getScheduler();

        // Delay and period both come from "service.period" in seconds, default 300, multiplied by
        // 20 ticks per second; e.g. 300 becomes 6000 ticks, five minutes.
        scheduler.scheduleSyncRepeatingTask(
                plugin,
                () -> {
                    Bukkit.getLogger().info("[TailsLib] Block validation called.");
                    debug.info("Started validation from bukkit sheduler.");

                    List<String> deletedWorlds = new ArrayList<>();
                    // The failed-cache pass runs first so that worlds it finds missing are skipped
                    // by the full pass without another lookup.
                    validateFailedCache(deletedWorlds);
                    validate(deletedWorlds);
                },
                service.configSection().getLong("service.period", 5 * 60) * 20,
                service.configSection().getLong("service.period", 5 * 60) * 20);

    }

    /**
     * Retries blocks whose save failed and returns how many it dropped. Names of missing worlds
     * are appended to deletedWorlds for validate to reuse.
     */
    public int validateFailedCache(List<String> deletedWorlds) {
        int removed = 0;
        if (!failedToValidate.isEmpty()) {
            debug.info("There's found " + failedToValidate.size() + " failed to validate blocks.");

            // Iterating a copy lets the loop and the async save callbacks remove records from the
            // set during the pass.
            for (BlockRecord record : Set.copyOf(failedToValidate)) {
                var wr = record.world();
                debug.info("[FTV] Validating: " + wr.x() + " " + wr.y() + " " + wr.z()
                        + " at world: " + wr.world());

                // A record is handled only if the map still holds exactly that block at its spot;
                // if the entry was removed or replaced since, the record stays in the failed set
                // and a warning is logged.
                if (memoryIndex.containsKey(wr) && memoryIndex.get(wr).equals(record)) {
                    // if cache contains world record and its cached block have same world record,
                    // procede validation.

                    if (Bukkit.getWorld(wr.world()) == null) {
                        // check if no world found.
                        debug.error("[FTV] No world found... abondon.");
                        // A missing world drops the block from the map and the failed set without
                        // issuing a database delete.
                        memoryIndex.remove(wr);
                        failedToValidate.remove(record);
                        deletedWorlds.add(wr.world());
                        removed++;
                        continue;
                    }

                    // if still in memory index, save progress.
                    if (memoryIndex.containsKey(wr) && memoryIndex.get(wr).equals(record)) {
                        debug.info("Found unsaved progress.");
                        // The save runs on the pool; the record leaves the failed set only on
                        // success, and a failed save re-adds it through insertBlockAsync, so it is
                        // retried on the next run.
                        insertBlockAsync(record).thenAccept(done -> {
                            if (done) {
                                debug.info("[FTV] Block saved. Success.");
                                failedToValidate.remove(record);
                            } else {
                                debug.error("[FTV] Failed to save block. Skip for now.");
                            }
                        });
                        continue;
                    }

                    CustomBlock customBlock = manager.customBlock(record.blockId()).orElse(null);
                    if (customBlock == null) {
                        // if no block found, remove this.
                        debug.error("[FTV] Found block that does not exists. Deleting.");
                        memoryIndex.remove(wr);
                        removeBlockAtAsync(wr);
                        failedToValidate.remove(record);
                        removed++;
                        continue;
                    }

                    CustomBlockRuntime cbruntime = manager.convertToRuntime(record);
                    if (cbruntime == null) {
                        // if failed to convert to runtime.
                        // still skip
                        debug.error("[FTV] Failed to convert to runtime. Skip for now.");
                        continue;
                    }

                    if (!customBlock.validate(cbruntime)) {
                        // if block deemed as invalid -> remove.
                        debug.error("[FTV] Block said that this is invalid. Deleting.");
                        memoryIndex.remove(wr);
                        removeBlockAtAsync(wr);
                        failedToValidate.remove(record);
                        removed++;
                        continue;
                    }

                    debug.info("[FTV] Seems legit. Removing from FTV cache.");
                    failedToValidate.remove(record);
                    continue;
                }
                debug.warn("[FTV] Block no longer exists. Skipped.");

            }
        } else
            debug.info("No FailedToValidate blocks found. Nice.");
        return removed;
    }

    /**
     * Walks a snapshot of the map entries and returns how many it removed. An entry is deleted
     * from both the map and the table when its world is listed as deleted or is missing, its block
     * id is no longer registered, it cannot be turned into a runtime, or its block rejects it.
     */
    public int validate(List<String> deletedWorlds) {
        int removed = 0;
        for (Map.Entry<WorldRecord, BlockRecord> records : Set.copyOf(memoryIndex.entrySet())) {
            WorldRecord world = records.getKey();
            BlockRecord block = records.getValue();

            debug.info("Validating: " + world.x() + " " + world.y() + " " + world.z()
                    + " at world: " + world.world());

            // Worlds already found missing, either by validateFailedCache or earlier in this loop,
            // skip the world lookup.
            if (deletedWorlds.contains(world.world())) {
                debug.error("Blocks world maked as deleted. Abandon.");
                memoryIndex.remove(world);
                removeBlockAtAsync(world);
                removed++;
                continue;
            }

            if (Bukkit.getWorld(world.world()) == null) {
                debug.error("No world found... Abondon.");
                // Recording the name lets later blocks in the same world take the branch above;
                // the list belongs to the caller, so afterwards it holds every world found
                // missing.
                deletedWorlds.add(world.world());
                memoryIndex.remove(world);
                removeBlockAtAsync(world);
                removed++;
                continue;
            }

            if (manager.customBlock(block.blockId()).isEmpty()) {
                debug.error("Found block that does not exists. Deleting.");
                memoryIndex.remove(world);
                removeBlockAtAsync(world);
                removed++;
                continue;
            }

            // A null result means the stored record cannot be turned into a live block, and the
            // entry is removed.
            CustomBlockRuntime cbruntime = manager.convertToRuntime(block);

            if (cbruntime == null) {
                debug.error("Failed to convert to runtime. Removing.");
                memoryIndex.remove(world);
                removeBlockAtAsync(world);
                removed++;
                continue;
            }

            // The block type's own validate decides; false removes the entry from memory and the
            // table.
            if (!cbruntime.customBlock().validate(cbruntime)) {
                debug.error("Block said that this is invalid. Deleting.");
                memoryIndex.remove(world);
                removeBlockAtAsync(world);
                removed++;
                continue;
            }

            debug.info("Seems legit. Done.");
        }
        return removed;
    }

    public SQLService sqlService() {
        return service;
    }

    /**
     * Stops the pool from taking new tasks, waits up to one minute for queued tasks, then closes
     * the SQL service.
     */
    public void shutdown() {
        executorService.shutdown();
        try {
            executorService.awaitTermination(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        service.close();
    }
}
