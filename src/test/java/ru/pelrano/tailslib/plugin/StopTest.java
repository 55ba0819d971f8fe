/*
 * Shuts the shared server down, which disables its plugins, and checks that TailsLib closes the
 * block storage's SQL data source; the storage is fetched before shutdown so the object checked is
 * the one in use while the server ran.
 */
package ru.pelrano.tailslib.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.pelrano.tailslib.plugin.TestServer.SERVER;
import static ru.pelrano.tailslib.plugin.TestServer.storage;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.pelrano.tailslib.plugin.CustomBlocks.BlockStorage;

// Stops the shared server: the last test class of the run
@Order(Integer.MAX_VALUE)
@ExtendWith(TestServer.class)
class StopTest {

    @Test
    void stopShutsTheBlockStorageDown() {
        BlockStorage storage = storage();
        SERVER.shutdown();
        assertTrue(storage.sqlService().dataSource().isClosed());
    }
}
