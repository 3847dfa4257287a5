// Paper 26.3 stand-in, not Paper.
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE
}
