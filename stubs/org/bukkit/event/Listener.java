// Paper 26.3 stand-in, not Paper.
package org.bukkit.event;

public interface Listener {
}
