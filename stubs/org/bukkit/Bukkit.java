// Paper 26.3 stand-in, not Paper.
package org.bukkit;

import java.util.*;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static CraftServer server;

    /**
     * Replaces any earlier server, while Bukkit throws once a server is set.
     */
    public static void setServer(CraftServer running) { server = running; }
    public static String getMinecraftVersion() { return server.getMinecraftVersion(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static List<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Entity getEntity(UUID id) { return server.getEntity(id); }
    public static World getWorld(UUID id) { return server.getWorld(id); }
    public static int getCurrentTick() { return server.getCurrentTick(); }
    public static List<World> getWorlds() { return server.getWorlds(); }
}
