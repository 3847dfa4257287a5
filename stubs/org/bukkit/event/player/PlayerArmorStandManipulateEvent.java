// Paper 26.3 stand-in, not Paper.
package org.bukkit.event.player;

import org.bukkit.entity.*;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerArmorStandManipulateEvent extends PlayerInteractEntityEvent {
    public PlayerArmorStandManipulateEvent(Player player, ArmorStand stand) {
        // Always the main hand; no items or slot.
        super(player, stand, EquipmentSlot.HAND);
    }
}
