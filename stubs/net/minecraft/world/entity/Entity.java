// Paper 26.3 stand-in, not Paper.
package net.minecraft.world.entity;

public class Entity {
    public enum RemovalReason {
        DISCARDED
    }
}
