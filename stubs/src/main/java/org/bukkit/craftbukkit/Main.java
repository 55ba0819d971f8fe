// Stand-in for Paper's org.bukkit.craftbukkit.Main: starts the stand-in server, ticks it and reads its console.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;

public final class Main {
    private static final long TICK_NANOS = TimeUnit.SECONDS.toNanos(1) / 20;

    private Main() {
    }

    /**
     * Unlike Paper's launcher, this main ignores its arguments and runs this Server on the calling
     * thread.
     */
    public static void main(String[] args) throws InterruptedException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Server server = new Server();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; )
                    lines.add(line.trim());
            } catch (IOException error) {
                error.printStackTrace();
            }
            lines.add("stop");
        }, "Console");
        console.setDaemon(true);
        console.start();

        // 20 ticks a second; typed lines run between them
        long nextTick = System.nanoTime();
        while (true) {
            server.tick();
            for (String line; (line = lines.poll()) != null; ) {
                if (line.equals("stop")) {
                    server.shutdown();
                    return;
                }
                if (!line.isEmpty())
                    handle(server, line);
            }
            nextTick += TICK_NANOS;
            TimeUnit.NANOSECONDS.sleep(nextTick - System.nanoTime());
        }
    }

    // join <name>, as <name> <command line>, or a command run by the console
    public static void handle(Server server, String line) {
        String[] words = line.split(" +", 3);
        if (words.length == 2 && words[0].equals("join")) {
            server.join(words[1]);
        } else if (words.length == 3 && words[0].equals("as")) {
            Player player = Bukkit.getPlayer(words[1]);
            if (player == null)
                server.getConsoleSender().sendMessage("No player " + words[1] + " is online.");
            else
                server.dispatchCommand(player, words[2]);
        } else {
            server.dispatchCommand(server.getConsoleSender(), line);
        }
    }
}
