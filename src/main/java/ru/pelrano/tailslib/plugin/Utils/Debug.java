/*
 * Logs plugin messages labelled with a source name, but only while a shared static flag is on.
 */
package ru.pelrano.tailslib.plugin.Utils;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.bukkit.Bukkit;

@AllArgsConstructor
public final class Debug {
    @Accessors(fluent = true)
    @Setter @Getter
    private static Boolean debug;
    private String who;

    public void info(String message) {
        if (!debug) return;
        // Messages look like "[TailsLib : ItemListener] Tick: 5".
        Bukkit.getLogger().info("[TailsLib : " + who + "] " + message);
    }
    public void warn(String message) {
        if (!debug) return;
        Bukkit.getLogger().warning("[TailsLib : " + who + "] " + message);
    }
    public void error(String message) {
        if (!debug) return;
        Bukkit.getLogger().severe("[TailsLib : " + who + "] " + message);
    }
}
