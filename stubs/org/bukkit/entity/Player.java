// Paper 26.3 stand-in, not Paper.
package org.bukkit.entity;

import java.util.*;

import net.kyori.adventure.text.Component;
import net.minecraft.server.level.ServerPlayer;

import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender {
    private final ServerPlayer handle;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<Component> messages = new ArrayList<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sneaking;
    private int viewDistance = 10;
    private int simulationDistance = 10;

    public Player(ServerPlayer handle, UUID id, Location location) {
        super(id, location);
        this.handle = handle;
    }

    public ServerPlayer getHandle() { return handle; }
    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneak) { sneaking = sneak; }

    @Override
    public void sendMessage(Component message) { messages.add(message); }
    public List<Component> getMessages() { return messages; }
    public int getViewDistance() { return viewDistance; }
    public void setViewDistance(int distance) { viewDistance = distance; }
    public int getSimulationDistance() { return simulationDistance; }
    public void setSimulationDistance(int distance) { simulationDistance = distance; }
    /**
     * These setters do nothing in this stub, whereas Bukkit applies each one to the player.
     */
    public void setSendViewDistance(int distance) {}
    public void setInvulnerable(boolean invulnerable) {}
    public void setVisibleByDefault(boolean visible) {}
    public void setPersistent(boolean persistent) {}
    public void setCollidable(boolean collidable) {}
    public void setCanPickupItems(boolean pickup) {}
    public void setSilent(boolean silent) {}
    public void setSleepingIgnored(boolean ignored) {}
    public void setAffectsSpawning(boolean affects) {}
}
