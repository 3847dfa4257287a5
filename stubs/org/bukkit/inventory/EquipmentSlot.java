// Paper 26.3 stand-in, not Paper.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
