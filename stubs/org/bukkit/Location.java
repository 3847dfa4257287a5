// Paper 26.3 stand-in, not Paper.
package org.bukkit;

public record Location(World getWorld, double getX, double getY, double getZ) {
    /**
     * Skips Bukkit's different-world exception.
     */
    public double distanceSquared(Location other) {
        double x = getX - other.getX;
        double y = getY - other.getY;
        double z = getZ - other.getZ;
        return x * x + y * y + z * z;
    }
}
