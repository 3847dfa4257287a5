// Paper 26.3 stand-in, not Paper.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
