// Paper 26.3 stand-in, not Paper.
package org.bukkit.inventory;

public class PlayerInventory extends EntityEquipment {
}
