/*
 * Handles a command that either reports which item a registered custom block is bound to
 * ("binded") or places that block at given coordinates ("place"). For placing, it parses x, y and
 * z, an optional world (a name or "this"), an optional owner ("none", "me", a UUID or a cached
 * player name) and an optional replace flag, then builds PlaceBlockOptions and hands them to the
 * custom block manager. Results are reported through locale keys; when placement returns nothing,
 * it checks whether a block already occupies the spot to tell a refused replace apart from other
 * failures. Tab completion follows the same argument positions and suggests the player's own
 * coordinates and world where the sender is a player.
 */
package ru.pelrano.tailslib.plugin.Commands;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.pelrano.tailslib.api.CustomBlocks.CustomBlock;
import ru.pelrano.tailslib.api.CustomBlocks.CustomBlockManager;
import ru.pelrano.tailslib.api.CustomBlocks.Utils.PlaceBlockOptions;
import ru.pelrano.tailslib.plugin.Utils.Locale;

public class PlaceBlock implements CommandExecutor, TabCompleter {
    // index
    //  0         1                2     3     4     5        6       7
    // [block-id] [binded|place] [x] [y] [z] <[world] [owner] [replace?]>
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
            @NotNull String[] args) {

        // Both the block id and the subcommand are required; with fewer arguments the method
        // returns false so Bukkit prints the usage text.
        if (args.length < 2)
            return false;

        // An unregistered id is reported and ends the command, so both subcommands below can rely
        // on the block existing.
        CustomBlock block = CustomBlockManager.getManager()
                .customBlock(args[0])
                .orElse(null);

        if (block == null) {
            sender.sendMessage(Locale.getStringWithPrefix("cblock.blockNotFound"));
            return true;
        }

        // Non-player senders may use only "binded" and "place"; any other subcommand from them
        // gets the not-player message instead of a false return.
        if (!(sender instanceof Player) && !args[1].equals("place")) {
            if (!args[1].equals("binded")) {
                sender.sendMessage(Locale.getStringWithPrefix("cblock.notPlayer"));
                return true;
            }
            bindedCheck(sender, args);
            return true;
        }

        // Player senders reach this point with any subcommand; an unknown one falls through to the
        // final return false.
        if (args[1].equals("binded")) {
            bindedCheck(sender, args);
            return true;
        }

        if (args[1].equals("place")) {

            // A console or command block has no world of its own, so it must name the world as the
            // sixth argument.
            if (!(sender instanceof Player) && args.length < 6) {
                sender.sendMessage(Locale.getStringWithPrefix("cblock.notPlayer"));
                return true;
            }

            // Players still need all three coordinates; e.g. "stone place 1 2" has four arguments
            // and returns false.
            if (args.length < 5)
                return false;

            Location loc = null;
            UUID owner = null;
            boolean replace = false;

            try {
                // A non-integer coordinate throws NumberFormatException, which is caught below and
                // reported; fractional input such as 1.5 is rejected too.
                int x = Integer.parseInt(args[2]);
                int y = Integer.parseInt(args[3]);
                int z = Integer.parseInt(args[4]);

                World world;
                if (args.length >= 6) {
                    String worldName = args[5];
                    // The keyword "this" selects the sender's own world and is refused for
                    // non-players.
                    if (worldName.equals("this")) {
                        if (!(sender instanceof Player)) {
                            sender.sendMessage(Locale.getStringWithPrefix("cblock.keyword", "this"));
                            return true;
                        }
                        world = ((Player) sender).getWorld();

                    } else {
                        world = Bukkit.getWorld(worldName);
                    }
                    if (world == null) {
                        sender.sendMessage(Locale.getStringWithPrefix("cblock.worldNotFound", worldName));
                        return true;
                    }

                } else {
                    // Only players reach this branch, because non-players with fewer than six
                    // arguments were turned away above, so the cast holds.
                    world = ((Player) sender).getWorld();
                }

                loc = new Location(world, x, y, z);

            } catch (NumberFormatException error) {
                sender.sendMessage(Locale.getStringWithPrefix("cblock.numberFormat"));
                return true;
            }

            // Owner stays null when the seventh argument is absent or is "none", so the block is
            // placed without an owner.
            if (args.length >= 7) {
                String playerOrUUID = args[6];
                if (playerOrUUID.equals("none"))
                    owner = null;

                else if (playerOrUUID.equals("me")) {
                    if (!(sender instanceof Player)) {
                        sender.sendMessage(Locale.getStringWithPrefix("cblock.keyword", "me"));
                        return true;
                    }

                    owner = ((Player) sender).getUniqueId();

                } else {
                    try {
                        // Text that parses as a UUID is used directly, with no check that such a
                        // player exists; anything else is treated as a player name.
                        owner = UUID.fromString(playerOrUUID);
                    } catch (IllegalArgumentException ignored) {
                    }
                    if (owner == null) {
                        // Names are accepted only for players the server has cached; the lookup is
                        // made once to check and again to read the UUID.
                        if (Bukkit.getOfflinePlayerIfCached(playerOrUUID) == null) {
                            sender.sendMessage(Locale.getStringWithPrefix("cblock.playerNeverSeen", playerOrUUID));
                            return true;
                        }

                        owner = Bukkit.getOfflinePlayerIfCached(playerOrUUID).getUniqueId();
                    }
                }
            }

            if (args.length >= 8) {
                // Only "yes" or "true" turn replacing on; any other word, including "no", leaves
                // it false.
                replace = args[7].equals("yes") || args[7].equals("true");
            }

            // These effectively final copies let the result callbacks below capture the parsed
            // values.
            final UUID ownerF = owner;
            final Location locF = loc;
            final boolean replaceF = replace;

            CustomBlockManager.getManager()
                    .placeBlock(PlaceBlockOptions.builder()
                            .block(block)
                            .location(loc)
                            .replace(replace)
                            .owner(owner)
                            .build())
                    .ifPresentOrElse(
                            bl -> sender.sendMessage(Locale.getStringWithPrefix("cblock.success",
                                    block.data().id(), args[2],
                                    args[3], args[4],
                                    locF.getWorld().getName(), ownerF == null ? "no one"
                                            : Bukkit.getOfflinePlayer(ownerF).getName())),
                            () -> {
                                // An empty result with a block already at the spot and replacing
                                // off means placement was refused because the spot is taken; any
                                // other empty result is reported as an unknown failure.
                                if (CustomBlockManager.getManager().placedAt(locF).isPresent() && !replaceF) {
                                    sender.sendMessage(
                                            Locale.getStringWithPrefix("cblock.notReplaced",
                                                    block.data().id(), args[2],
                                                    args[3], args[4],
                                                    locF.getWorld().getName()));
                                } else {
                                    sender.sendMessage(Locale.getStringWithPrefix("cblock.unknown"));
                                }
                            });

            return true;
        }
        return false;

    }

    /**
     * Looks the block up again by id and reports one of three things: the bound item's id, a
     * separate message when no item is bound, or block-not-found.
     */
    private void bindedCheck(CommandSender sender, String[] args) {
        CustomBlockManager.getManager()
                .customBlock(args[0])
                .ifPresentOrElse(block -> {
                    if (block.data().item() == null)
                        sender.sendMessage(Locale.getStringWithPrefix("cblock.bindedNull", args[0]));
                    else
                        sender.sendMessage(Locale.getStringWithPrefix("cblock.binded", args[0], block.data().item().id()));
                }, () -> sender.sendMessage(Locale.getStringWithPrefix("cblock.blockNotFound")));
    }

    @Nullable
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
            @NotNull String[] args) {

        // The first position suggests every registered block id.
        if (args.length == 1)
            return CustomBlockManager.getManager()
                    .registeredCustomBlocks()
                    .stream()
                    .map(b -> b.data().id())
                    .toList();

        else if (args.length == 2)
            return List.of("binded", "place");

        else if (args.length > 2) {
            if (args[1].equals("place")) {

                // Positions three to five suggest the player's block coordinate first, then a
                // placeholder naming the argument; non-players see only the placeholder.
                if (args.length == 3) {
                    List<String> s = new ArrayList<>();
                    if (sender instanceof Player p)
                        s.add("" + p.getLocation().blockX());
                    s.add("[x]");
                    return s;

                } else if (args.length == 4) {
                    List<String> s = new ArrayList<>();
                    if (sender instanceof Player p)
                        s.add("" + p.getLocation().blockY());
                    s.add("[y]");
                    return s;

                } else if (args.length == 5) {
                    List<String> s = new ArrayList<>();
                    if (sender instanceof Player p)
                        s.add("" + p.getLocation().blockZ());
                    s.add("[z]");
                    return s;

                } else if (args.length == 6) {
                    List<String> s = new ArrayList<>();
                    if (sender instanceof Player p) {
                        s.add(p.getLocation().getWorld().getName());
                    }
                    s.add("this");
                    s.add("[world]");
                    return s;

                } else if (args.length == 7) {
                    List<String> s = new ArrayList<>();
                    // Only online player names are suggested, although the command also accepts
                    // cached offline names and raw UUIDs.
                    s.addAll(Bukkit.getOnlinePlayers()
                            .stream()
                            .map(p -> p.getName())
                            .toList());

                    s.add("me");
                    s.add("none");
                    s.add("[owner or uuid]");
                    return s;

                } else if (args.length == 8)
                    return List.of("yes", "true", "no", "false", "[replace?]");

                else if (args.length >= 9)
                    return List.of("[END-OF-COMMAND]");
            }

            // After "place", which returns at every position above, only "binded" is valid here;
            // any other subcommand gets a wrong-subcommand marker, and "binded" takes no further
            // arguments, so it gets the end marker.
            if (!(args[1].equals("binded"))) {
                return List.of("[WRONG-SUBCOMMAND]");
            }
            if (args.length > 2) {
                return List.of("[END-OF-COMMAND]");
            }
        }
        // Reached only when args is empty, since every non-empty case returns earlier.
        return List.of("[ERROR]");
    }

}
