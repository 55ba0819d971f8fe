/*
 * Starts the server once, on the class's first use: static initialisation wipes the plugins
 * folder, builds the Server, which loads and enables the plugins, and joins Steve. The static
 * helpers run console lines and capture what they print, poll for asynchronous storage writes, and
 * reach CBlockManager's storage and placed blocks.
 */
package ru.pelrano.tailslib.plugin;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.craftbukkit.Main;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import ru.pelrano.tailslib.api.CustomBlocks.CustomBlock;
import ru.pelrano.tailslib.api.CustomBlocks.Utils.CustomBlockRuntime;
import ru.pelrano.tailslib.api.CustomItems.CustomItem;
import ru.pelrano.tailslib.api.CustomItems.Utils.CustomItemRuntime;
import ru.pelrano.tailslib.plugin.CustomBlocks.BlockStorage;
import ru.pelrano.tailslib.plugin.CustomBlocks.CBlockManager;

/**
 * The one stand-in server of the test run, with TailsLib and the example plugin: TailsLib's managers, Managers'
 * provider and Locale are static. Its files are under target/server (Surefire's working directory).
 * A test class with @ExtendWith(TestServer.class) runs after it started.
 */
final class TestServer implements BeforeAllCallback {
    /**
     * Initialised before STEVE, so the player joins a server that is already running; both fields
     * are set when the class is first used.
     */
    static final Server SERVER = start();
    static final Player STEVE = SERVER.join("Steve");

    private TestServer() {
    }

    @Override
    public void beforeAll(ExtensionContext context) {
        // Reading SERVER forces the static start, so the server exists before any test of the
        // class.
        assertNotNull(SERVER);
    }

    private static Server start() {
        // Wiping the previous run's plugin folder makes TailsLib write its default files again on
        // this start.
        deleteAll(new File("plugins"));
        return new Server();
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory; listFiles
     * gives null for a plain file or a missing path, which ends the recursion.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteAll(child);
        file.delete();
    }

    /**
     * Captures System.out while the action runs and restores it in finally, even if the action
     * throws; the console sender and players print there, so this returns a command's answer,
     * trimmed.
     */
    static String printed(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8).strip();
    }

    // A console line: join, as <player> <command>, or a console command
    static String console(String line) {
        // For example console("as Steve ...") runs the command as Steve and returns his lines,
        // each marked "[Steve] ".
        return printed(() -> Main.handle(SERVER, line));
    }

    // Block storage writes are asynchronous
    static void await(BooleanSupplier condition) {
        // Checks every 10 ms for up to 10 seconds; a condition that is already true returns at
        // once, and one still false after the deadline fails the test.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException error) {
                throw new IllegalStateException(error);
            }
        }
    }

    static Location at(int x, int y, int z) {
        return new Location(Bukkit.getWorld("world"), x, y, z);
    }

    static BlockStorage storage() {
        return CBlockManager.getInstance().getStorage();
    }

    static boolean placed(Location location) {
        return CBlockManager.getInstance().placedAt(location).isPresent();
    }

    // A custom block that is always valid and makes no block
    static CustomBlock plainBlock(String id, CustomItem item) {
        return new CustomBlock() {
            public CustomBlockData data() {
                return new CustomBlockData(id, item);
            }

            public void createBlock(Location location, CustomItemRuntime customItem) {
            }

            public boolean validate(CustomBlockRuntime runtime) {
                return true;
            }
        };
    }
}
