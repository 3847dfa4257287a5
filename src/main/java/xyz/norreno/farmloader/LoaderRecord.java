/*
 * Holds one loader's IDs, position and enabled flag, and derives the chunk it sits in.
 */
package xyz.norreno.farmloader;

import java.util.UUID;

public record LoaderRecord(UUID stand, UUID owner, UUID world, double x, double y, double z, boolean enabled) {
    public LoaderRecord enabled(boolean value) {
        return new LoaderRecord(stand, owner, world, x, y, z, value);
    }

    public int chunkX() {
        // Flooring first makes x -0.5 give block -1 and chunk -1 rather than 0.
        return (int) Math.floor(x) >> 4;
    }

    public int chunkZ() {
        return (int) Math.floor(z) >> 4;
    }
}
