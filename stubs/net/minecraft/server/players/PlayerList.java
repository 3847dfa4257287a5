// Paper 26.3 stand-in, not Paper.
package net.minecraft.server.players;

import java.util.*;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.bukkit.Bukkit;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();

    public ServerPlayer getPlayer(UUID id) { return playersByUUID.get(id); }
    public List<ServerPlayer> getPlayers() { return players; }
    public Map<UUID, ServerPlayer> getPlayersByUUID() { return playersByUUID; }

    /**
     * Takes only the player and fires no join event, unlike the server.
     */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        player.level().addNewPlayer(player);
    }

    public void remove(ServerPlayer player) {
        Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(player.getBukkitEntity()));
        player.level().removePlayerImmediately(player, Entity.RemovalReason.DISCARDED);
        players.remove(player);
        playersByUUID.remove(player.getUUID());
    }
}
