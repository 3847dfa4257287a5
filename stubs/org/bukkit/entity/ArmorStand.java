// Paper 26.3 stand-in, not Paper.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;

public class ArmorStand extends Entity {
    private final EntityEquipment equipment = new EntityEquipment();

    public ArmorStand(Location location) { super(UUID.randomUUID(), location); }
    public EntityEquipment getEquipment() { return equipment; }
}
