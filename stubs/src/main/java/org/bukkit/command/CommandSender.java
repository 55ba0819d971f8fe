// Stand-in for Paper's org.bukkit.command.CommandSender: who runs a command and reads the answer.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);
}
