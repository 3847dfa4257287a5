// Paper 26.3 stand-in, not Paper.
package org.bukkit;

public enum Material {
    AIR, ARMOR_STAND, CARVED_PUMPKIN, NAME_TAG;

    public boolean isAir() { return this == AIR; }
}
