// Paper 26.3 stand-in, not Paper.
package org.bukkit.inventory;

import org.bukkit.Material;

public class EntityEquipment {
    private final ItemStack[] armor = new ItemStack[4];
    private ItemStack mainHand = new ItemStack(Material.AIR);

    public ItemStack getHelmet() { return armor[3]; }
    public void setHelmet(ItemStack helmet) { armor[3] = helmet; }
    public ItemStack[] getArmorContents() { return armor.clone(); }
    public ItemStack getItemInMainHand() { return mainHand; }
    public void setItemInMainHand(ItemStack item) { mainHand = item; }
    /**
     * Always a fresh air stack, since no off-hand item is kept.
     */
    public ItemStack getItemInOffHand() { return new ItemStack(Material.AIR); }
}
