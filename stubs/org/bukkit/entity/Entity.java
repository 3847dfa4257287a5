// Paper 26.3 stand-in, not Paper.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.*;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity {
    private final UUID id;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private Component customName;

    public Entity(UUID id, Location location) {
        this.id = id;
        this.location = location;
    }

    public UUID getUniqueId() { return id; }
    public boolean isValid() { return getWorld().getEntities().contains(this); }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location; }

    public boolean teleport(Location target) {
        location = target;
        return true;
    }

    public void remove() { getWorld().getEntities().remove(this); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public Component customName() { return customName; }
    public void customName(Component name) { customName = name; }
    /**
     * Both setters here do nothing, whereas Bukkit applies them to the entity.
     */
    public void setCustomNameVisible(boolean visible) {}
    public void setGravity(boolean gravity) {}
}
