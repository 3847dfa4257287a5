// Paper 26.3 stand-in, not Paper.
package net.minecraft.server.level;

import java.util.*;

import net.minecraft.world.entity.Entity;

import org.bukkit.craftbukkit.CraftWorld;

public class ServerLevel {
    private final CraftWorld world;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(CraftWorld world) { this.world = world; }
    public CraftWorld getWorld() { return world; }
    public List<ServerPlayer> players() { return players; }
    public ServerChunkCache getChunkSource() { return chunkSource; }

    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
        chunkSource.move(player);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.setRemoved(reason);
        players.remove(player);
    }
}
