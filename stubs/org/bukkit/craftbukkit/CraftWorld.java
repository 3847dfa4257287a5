// Paper 26.3 stand-in, not Paper.
package org.bukkit.craftbukkit;

import net.minecraft.server.level.ServerLevel;

import org.bukkit.World;

public class CraftWorld extends World {
    private final ServerLevel handle = new ServerLevel(this);

    public CraftWorld(String name) { super(name); }
    public ServerLevel getHandle() { return handle; }

    /**
     * Counts only plugin tickets and player loaders as loading a chunk.
     */
    public boolean isChunkLoaded(int x, int z) {
        return !getPluginChunkTickets(x, z).isEmpty()
                || handle.players().stream().anyMatch(player -> player.moonrise$getChunkLoader().covers(x, z));
    }
}
