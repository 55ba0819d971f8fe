// Stand-in for Paper's org.bukkit.scheduler.BukkitRunnable: a task that schedules and cancels itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private int taskId = -1;

    /**
     * Returns nothing here, while Paper's returns the scheduled task.
     */
    public synchronized void runTaskTimer(Plugin plugin, long delay, long period) {
        if (taskId != -1)
            throw new IllegalStateException("Already scheduled as " + taskId);
        taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, this, delay, period);
    }

    public synchronized void cancel() throws IllegalStateException {
        if (taskId == -1)
            throw new IllegalStateException("Not scheduled yet");
        Bukkit.getScheduler().cancelTask(taskId);
    }
}
