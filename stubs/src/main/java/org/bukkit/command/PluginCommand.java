// Stand-in for Paper's org.bukkit.command.PluginCommand: a command of a plugin.yml with its executor and tab completer.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage) {
        super(name);
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    // The sender is sent the usage when the executor returns false
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Unlike Paper, no enabled-plugin or permission check comes first.
        boolean success = executor.onCommand(sender, this, label, args);
        if (!success && usage != null)
            sender.sendMessage(usage.replace("<command>", label));
        return success;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer.onTabComplete(sender, this, alias, args);
    }
}
