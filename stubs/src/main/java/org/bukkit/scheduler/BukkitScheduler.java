// Stand-in for Paper's org.bukkit.scheduler.BukkitScheduler: repeating tasks run on the main thread when due.
package org.bukkit.scheduler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int lastId;

    private static final class Task {
        private final Runnable runnable;
        private final long period;
        private long nextRun;

        private Task(Runnable runnable, long period, long nextRun) {
            this.runnable = runnable;
            this.period = period;
            this.nextRun = nextRun;
        }
    }

    /**
     * The plugin is ignored here, while Paper throws if it is null or disabled.
     */
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        // A period below 1 becomes 1 here, while Paper runs a task with a negative period once.
        tasks.put(++lastId, new Task(task, Math.max(1, period), Bukkit.getCurrentTick() + Math.max(1, delay)));
        return lastId;
    }

    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    // Runs the tasks due at this tick; a task cancelled meanwhile is skipped
    public void mainThreadHeartbeat(int currentTick) {
        for (Map.Entry<Integer, Task> entry : List.copyOf(tasks.entrySet())) {
            Task task = entry.getValue();
            if (task.nextRun > currentTick || tasks.get(entry.getKey()) != task)
                continue;
            task.nextRun += task.period;
            try {
                task.runnable.run();
            } catch (Throwable error) {
                Bukkit.getLogger().log(Level.WARNING, "Task #" + entry.getKey() + " generated an exception", error);
            }
        }
    }
}
