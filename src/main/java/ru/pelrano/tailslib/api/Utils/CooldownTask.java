/*
 * Counts leftTime down by one on each scheduled run; once it reaches zero, it runs the optional
 * callback a single time and cancels itself. With time 3, the callback fires on the third run.
 */
package ru.pelrano.tailslib.api.Utils;

import lombok.Getter;

import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.Nullable;

@Getter
public class CooldownTask extends BukkitRunnable {

    private @Nullable Runnable runnable;
    private long time;
    private long leftTime;

    public CooldownTask(@Nullable Runnable runnable, long time) {
        this.runnable = runnable;
        this.time = time;

        this.leftTime = time;
    }

    /**
     * Leaves time and leftTime at 0, so without setTime the first run fires at once (0 becomes
     * -1).
     */
    public CooldownTask() {}

    public CooldownTask setRunnable(@Nullable Runnable runnable) {
        this.runnable = runnable;
        return this;
    }

    /**
     * Also resets leftTime, which restarts the countdown.
     */
    public CooldownTask setTime(long value) {
        this.time = value;
        this.leftTime = value;
        return this;
    }

    @Override
    public void run() {
        leftTime--;
        if (leftTime <= 0) {
            // The finally block still cancels the task when the callback throws; the exception is
            // only printed.
            try {
                if (runnable != null)
                    runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cancel();
            }
        }
    }

    @Override
    public synchronized void cancel() throws IllegalStateException {
        // -1 marks the task as stopped.
        leftTime = -1;
        super.cancel();
    }
    
}
