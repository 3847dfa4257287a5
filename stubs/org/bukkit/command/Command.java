// Paper 26.3 stand-in, not Paper.
package org.bukkit.command;

public record Command(String name) {
}
