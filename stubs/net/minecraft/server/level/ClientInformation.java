// Paper 26.3 stand-in, not Paper.
package net.minecraft.server.level;

public record ClientInformation() {
    public static ClientInformation createDefault() { return new ClientInformation(); }
}
