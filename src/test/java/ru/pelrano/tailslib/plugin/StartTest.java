/*
 * Checks what TailsLib sets up on the shared server that TestServer starts before this class runs:
 * its API provider, default files and open data source, locale messages with their prefix, and
 * locale files that agree on keys and %s counts. Locale, Debug and Managers are static, so every
 * test here shares their state.
 */
package ru.pelrano.tailslib.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.pelrano.tailslib.plugin.TestServer.SERVER;
import static ru.pelrano.tailslib.plugin.TestServer.storage;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.yaml.snakeyaml.Yaml;

import ru.pelrano.tailslib.api.Managers;
import ru.pelrano.tailslib.api.TailsLibProvider;
import ru.pelrano.tailslib.plugin.Utils.Debug;
import ru.pelrano.tailslib.plugin.Utils.Locale;

@ExtendWith(TestServer.class)
class StartTest {

    @Test
    void startEnablesTailsLib() {
        // assertSame needs the very plugin object the server loaded to be the provider, not merely
        // an equal one.
        assertSame(SERVER.getPluginManager().getPlugin("TailsLib"), Managers.getProvider());
        // TestServer deleted the plugins folder before the server started, so this start must have
        // written these files.
        for (String file : List.of("config.yml", "locale/en_US.yml", "locale/ru_RU.yml"))
            assertTrue(new File("plugins/TailsLib", file).isFile(), file);
        assertEquals("en_US", Locale.getLocaleName());
        assertFalse(Debug.debug());
        // StopTest later checks that shutdown closes this same data source.
        assertFalse(storage().sqlService().dataSource().isClosed());
    }

    @Test
    void secondProviderIsRefused() {
        TailsLibProvider provider = Managers.getProvider();
        // Even the provider already set is refused, and the refused call leaves it in place.
        assertThrows(IllegalStateException.class, () -> Managers.setProvider(provider));
        assertSame(provider, Managers.getProvider());
    }

    @Test
    void messagesComeFromTheLocaleBehindItsPrefix() {
        // cbmanager.validate takes one argument: 3 fills its single %s, and the locale's prefix
        // entry comes before the message.
        assertEquals("§8[§6TailsLib§8] §r§aValidation done: §e3§a blocks removed.",
                Locale.getStringWithPrefix("cbmanager.validate", 3));
    }

    // Each key the code asks for, with the number of arguments its caller passes
    @Test
    void localesHoldTheSameKeysWithTheirArguments() throws Exception {
        // Using TreeMaps makes a failed assertEquals print both sides with sorted keys, so a
        // missing or extra key is easy to spot.
        Map<String, Integer> expected = new TreeMap<>(Map.ofEntries(Map.entry("prefix", 0),
                Map.entry("citem.itemNotFound", 1), Map.entry("citem.notPlayer", 0),
                Map.entry("citem.playerNotFound", 1), Map.entry("citem.success", 2),
                Map.entry("cblock.blockNotFound", 0), Map.entry("cblock.notPlayer", 0),
                Map.entry("cblock.keyword", 1), Map.entry("cblock.worldNotFound", 1),
                Map.entry("cblock.numberFormat", 0), Map.entry("cblock.playerNeverSeen", 1),
                Map.entry("cblock.success", 6), Map.entry("cblock.notReplaced", 5), Map.entry("cblock.unknown", 0),
                Map.entry("cblock.bindedNull", 1), Map.entry("cblock.binded", 2), Map.entry("cbmanager.validate", 1),
                Map.entry("cbmanager.info.total", 2), Map.entry("cbmanager.info.world", 2)));
        for (String locale : List.of("en_US", "ru_RU")) {
            Map<String, Integer> arguments = new TreeMap<>();
            // Reads the locale from the classpath, not the copy written to the plugin folder.
            try (InputStream in = getClass().getResourceAsStream("/locale/" + locale + ".yml")) {
                countArguments("", new Yaml().load(in), arguments);
            }
            assertEquals(expected, arguments, locale);
        }
    }

    /**
     * Walks the parsed YAML depth first: a nested map adds its key and a dot to the path, and any
     * other value is stored under its full path with its %s count, so cbmanager: {info: {total:
     * "%s of %s"}} gives cbmanager.info.total with 2.
     */
    private static void countArguments(String path, Map<?, ?> section, Map<String, Integer> arguments) {
        section.forEach((key, value) -> {
            if (value instanceof Map<?, ?> child)
                countArguments(path + key + ".", child, arguments);
            else
                arguments.put(path + key, value.toString().split("%s", -1).length - 1);
        });
    }

    @Test
    void debugTrueTurnsTheDebugLinesOn() {
        List<String> lines = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                // Filtering on this Debug's tag ignores anything else logged during the test.
                if (record.getMessage().startsWith("[TailsLib : Test]"))
                    lines.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Bukkit.getLogger().addHandler(handler);
        Debug debug = new Debug("Test");
        try {
            debug.info("hidden");
            Debug.debug(true);
            debug.warn("shown");
        } finally {
            // Restored even if a step throws, since the flag and the logger are shared and
            // startEnablesTailsLib expects debug off.
            Debug.debug(false);
            Bukkit.getLogger().removeHandler(handler);
        }
        assertEquals(List.of("[TailsLib : Test] shown"), lines);
    }
}
