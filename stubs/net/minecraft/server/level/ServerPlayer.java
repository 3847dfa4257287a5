// Paper 26.3 stand-in, not Paper.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Abilities;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class ServerPlayer {
    public record ChunkLoader(int x, int z, int radius) {
        public boolean covers(int chunkX, int chunkZ) {
            return Math.abs(chunkX - x) <= radius && Math.abs(chunkZ - z) <= radius;
        }
    }

    public ServerGamePacketListenerImpl connection;
    public boolean isRealPlayer;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final Abilities abilities = new Abilities();
    private final ServerLevel level;
    private final Player bukkit;
    private Entity.RemovalReason removalReason;
    ChunkLoader chunkLoader;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        this.level = level;
        bukkit = new Player(this, profile.id(), new Location(level.getWorld(), 0, 0, 0));
    }

    public ServerLevel level() { return level; }
    public void setPos(double x, double y, double z) { bukkit.teleport(new Location(level.getWorld(), x, y, z)); }
    public Abilities getAbilities() { return abilities; }
    public void setNoGravity(boolean noGravity) { bukkit.setGravity(!noGravity); }
    /**
     * Does nothing here, unlike Minecraft, where it sets the invisibility flag.
     */
    public void setInvisible(boolean invisible) {}
    public Player getBukkitEntity() { return bukkit; }
    public UUID getUUID() { return bukkit.getUniqueId(); }
    public boolean isRemoved() { return removalReason != null; }

    public void setRemoved(Entity.RemovalReason reason) {
        removalReason = reason;
        chunkLoader = null;
    }

    public ChunkLoader moonrise$getChunkLoader() { return chunkLoader; }
    /**
     * Empty here, whereas in Minecraft it runs the player's tick.
     */
    public void doTick() {}
    public void setDeltaMovement(double x, double y, double z) {}
    public void resetLastActionTime() {}
}
