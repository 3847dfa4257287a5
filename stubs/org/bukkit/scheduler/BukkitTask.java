// Paper 26.3 stand-in, not Paper.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitTask {
    final JavaPlugin plugin;
    final Runnable task;
    final long period;
    long next;
    boolean cancelled;

    BukkitTask(JavaPlugin plugin, Runnable task, long next, long period) {
        this.plugin = plugin;
        this.task = task;
        this.next = next;
        this.period = period;
    }

    public void cancel() { cancelled = true; }
}
