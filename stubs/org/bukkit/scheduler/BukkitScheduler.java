// Paper 26.3 stand-in, not Paper.
package org.bukkit.scheduler;

import java.util.*;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) { return runTaskTimer(plugin, task, 0, 0); }
    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, 0); }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, Bukkit.getCurrentTick() + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.stream().filter(task -> task.plugin == plugin).forEach(BukkitTask::cancel);
    }

    public void tick(int now) {
        for (BukkitTask task : List.copyOf(tasks)) {
            if (!task.cancelled && task.next <= now) {
                task.next = now + task.period;
                // A period of 0 runs only once here, whereas Bukkit's runTaskTimer repeats it
                // every tick.
                task.cancelled = task.period <= 0;
                task.task.run();
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
