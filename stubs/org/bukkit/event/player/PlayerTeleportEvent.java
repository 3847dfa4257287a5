// Paper 26.3 stand-in, not Paper.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerEvent {
    /**
     * Lacks from, to and cause.
     */
    public PlayerTeleportEvent(Player player) { super(player); }
}
