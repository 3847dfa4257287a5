// Paper 26.3 stand-in, not Paper.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
}
