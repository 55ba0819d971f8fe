/*
 * Handles an admin command with two subcommands over the custom-block store held by the block
 * manager. "validate" runs the failed-cache pass and then the full pass, and reports how many
 * entries both removed together. "info" groups the in-memory index by world name and reports the
 * total block count, the number of worlds, and one line per world. Tab completion offers the two
 * subcommand names at the first position only.
 */
package ru.pelrano.tailslib.plugin.Commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.pelrano.tailslib.plugin.CustomBlocks.BlockStorage;
import ru.pelrano.tailslib.plugin.CustomBlocks.CBlockManager;
import ru.pelrano.tailslib.plugin.Utils.Locale;

public class CBManagerCommand implements CommandExecutor, TabCompleter {

    // index
    //  0       1
    // command params
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Any first argument other than these two names, or no argument at all, returns false so
        // Bukkit shows the command's usage text.
        Set<String> subCommands = Set.of("validate", "info");
        if (args.length >= 1 && subCommands.contains(args[0])) {
            //validate command
            if (args[0].equals("validate")) {
                BlockStorage storage = CBlockManager.getInstance().getStorage();
                // Shared between both passes: the failed-cache pass appends the names of worlds it
                // found missing, and the full pass then drops blocks in those worlds without
                // looking the world up again.
                List<String> deletedWorlds = new ArrayList<>();
                // The failed-cache pass must run first so the list is filled before validate reads
                // it; the two removal counts are summed, e.g. 2 plus 5 reports 7.
                int removedFailed = storage.validateFailedCache(deletedWorlds);
                int removedPlaced = storage.validate(deletedWorlds);
                int total = removedFailed + removedPlaced;
                sender.sendMessage(Locale.getStringWithPrefix("cbmanager.validate", total));
                return true;
            }
            //info command
            if (args[0].equals("info")) {
                BlockStorage storage = CBlockManager.getInstance().getStorage();
                List<String> worlds = new ArrayList<>();
                // Each memoryIndex() call returns its own immutable copy of the live map.
                int totalBlocks = storage.memoryIndex().size();
                for (String world : storage.memoryIndex()
                        .keySet()
                        .stream()
                        .map(wr -> wr.world())
                        .distinct()
                        .toList()) {
                    // Counts the keys whose world name matches; e.g. keys in worlds a, a and b
                    // give per-world lines a:2 and b:1, and a world count of 2.
                    int count = (int) storage.memoryIndex()
                            .keySet()
                            .stream()
                            .filter(wr -> wr.world().equals(world))
                            .count();
                    worlds.add(Locale.getStringWithPrefix("cbmanager.info.world", world, count));
                }
                // The header goes out first, then the per-world lines in the order they were
                // collected.
                sender.sendMessage(Locale.getStringWithPrefix("cbmanager.info.total", totalBlocks, worlds.size()));
                for (String worldInfo : worlds)
                    sender.sendMessage(worldInfo);
                return true;
            }
            //unknown command
            return false;
        }
        return false;
    }

    @Nullable
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 1)
            return List.of("validate", "info");
        // Past the first position, only a marker entry is suggested, showing that no more
        // arguments are expected.
        return List.of("[END-OF-COMMAND]");
    }
}
