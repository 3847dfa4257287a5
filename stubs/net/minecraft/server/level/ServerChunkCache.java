// Paper 26.3 stand-in, not Paper.
package net.minecraft.server.level;

import org.bukkit.entity.Player;

public class ServerChunkCache {
    /**
     * Only records the chunk and view distance; it loads nothing.
     */
    public void move(ServerPlayer player) {
        Player bukkit = player.getBukkitEntity();
        player.chunkLoader = new ServerPlayer.ChunkLoader((int) Math.floor(bukkit.getLocation().getX()) >> 4,
                (int) Math.floor(bukkit.getLocation().getZ()) >> 4, bukkit.getViewDistance());
    }
}
