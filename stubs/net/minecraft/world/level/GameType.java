// Paper 26.3 stand-in, not Paper.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE
}
