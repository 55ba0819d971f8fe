/*
 * Gives a registered custom item to a player and completes the command's arguments. onCommand
 * resolves the item id in the first argument through the custom item manager. It takes the target
 * from the optional second argument, or else from the sender when the sender is a player. It then
 * builds a fresh stack with createItem and adds it to the target's inventory, reporting each
 * outcome through a localized, prefixed message. onTabComplete offers item ids, then online player
 * names, then an end marker.
 */
package ru.pelrano.tailslib.plugin.Commands;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.pelrano.tailslib.api.CustomItems.CustomItem;
import ru.pelrano.tailslib.api.CustomItems.CustomItemManager;
import ru.pelrano.tailslib.plugin.Utils.Locale;

public class GiveItem implements CommandExecutor, TabCompleter {
    // index
    //  0          1
    // [item-id] <[player]>
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
            @NotNull String[] args) {

        // Returning false with no arguments makes the server print the command's usage, which the
        // tests expect as "/citem <item-id> [player]".
        if (args.length < 1)
            return false;

        // The lookup yields an Optional, so unwrapping it to null lets one check below cover an
        // unknown id.
        CustomItem item = CustomItemManager.getManager()
                .customItem(args[0])
                .orElse(null);

        if (item == null) {
            sender.sendMessage(Locale.getStringWithPrefix("citem.itemNotFound", args[0]));
            return true;
        }

        Player player;
        // An explicit target wins even when a player runs the command; Bukkit.getPlayer only finds
        // players who are online, so an offline name ends in playerNotFound.
        if (args.length >= 2) {
            player = Bukkit.getPlayer(args[1]);
            if (player == null) {
                sender.sendMessage(Locale.getStringWithPrefix("citem.playerNotFound", args[1]));
                return true;
            }
        } else {
            // Without a target the sender must be a player, so the console gets notPlayer here.
            if (!(sender instanceof Player)) {
                sender.sendMessage(Locale.getStringWithPrefix("citem.notPlayer"));
                return true;
            }
            player = (Player) sender;
        }

        player.getInventory().addItem(CustomItemManager.getManager().createItem(item));
        // The reply echoes the id as typed in args[0] with the target's name, for example "ruby"
        // and "Steve".
        sender.sendMessage(Locale.getStringWithPrefix("citem.success", args[0], player.getName()));
        return true;
    }

    @Nullable
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
            @NotNull String[] args) {

        // The length counts the word being typed, so 1 means the item id is being completed and 2
        // means the player name.
        if (args.length == 1)
            return CustomItemManager.getManager()
                    .getRegisteredCustomItems()
                    .keySet()
                    .stream()
                    .toList();

        else if (args.length == 2)
            return Bukkit.getOnlinePlayers()
                    .stream()
                    .map(p -> p.getName())
                    .toList();

        // Any third or later word gets this marker, since the command takes no more arguments.
        return List.of("[END-OF-COMMAND]");
    }
}
