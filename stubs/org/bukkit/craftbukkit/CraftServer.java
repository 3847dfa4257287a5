// Paper 26.3 stand-in, not Paper.
package org.bukkit.craftbukkit;

import com.mojang.authlib.GameProfile;

import java.io.File;
import java.util.*;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;

import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class CraftServer {
    private final String version;
    private final File folder;
    private final MinecraftServer server = new MinecraftServer();
    private final List<CraftWorld> worlds = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private int currentTick;

    public CraftServer(String version, File folder) {
        this.version = version;
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public String getMinecraftVersion() { return version; }
    public File getFolder() { return folder; }
    public MinecraftServer getServer() { return server; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public int getCurrentTick() { return currentTick; }
    public List<World> getWorlds() { return List.copyOf(worlds); }

    public World getWorld(UUID id) {
        return worlds.stream().filter(world -> world.getUID().equals(id)).findFirst().orElse(null);
    }

    public Entity getEntity(UUID id) {
        return worlds.stream().flatMap(world -> world.getEntities().stream())
                .filter(entity -> entity.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public List<Player> getOnlinePlayers() {
        return server.getPlayerList().getPlayers().stream().map(ServerPlayer::getBukkitEntity).toList();
    }

    public CraftWorld createWorld(String name) {
        CraftWorld world = new CraftWorld(name);
        worlds.add(world);
        return world;
    }

    /**
     * Removes the world even if WorldUnloadEvent is cancelled, whereas Bukkit then keeps it and
     * returns false.
     */
    public void unloadWorld(World world) {
        pluginManager.callEvent(new WorldUnloadEvent(world));
        worlds.remove(world);
    }

    public Player join(String name, CraftWorld world) {
        ServerPlayer player = new ServerPlayer(server, world.getHandle(), new GameProfile(UUID.randomUUID(), name),
                ClientInformation.createDefault());
        server.getPlayerList().placeNewPlayer(player);
        return player.getBukkitEntity();
    }

    public void quit(Player player) { server.getPlayerList().remove(player.getHandle()); }
    /**
     * Only advances the scheduler, while a real server tick also runs worlds, entities and
     * players.
     */
    public void tick() { scheduler.tick(++currentTick); }
}
