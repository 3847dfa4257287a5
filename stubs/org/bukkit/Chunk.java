// Paper 26.3 stand-in, not Paper.
package org.bukkit;

public record Chunk(int x, int z) {
}
