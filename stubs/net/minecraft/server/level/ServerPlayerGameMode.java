// Paper 26.3 stand-in, not Paper.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

import org.bukkit.GameMode;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    /**
     * Always true; Minecraft returns false when unchanged.
     */
    public boolean changeGameModeForPlayer(GameType type) {
        player.getBukkitEntity().setGameMode(GameMode.valueOf(type.name()));
        return true;
    }
}
