// Paper 26.3 stand-in, not Paper.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player,
            CommonListenerCookie cookie) {
    }

    /**
     * Always false; Minecraft tracks the client's load.
     */
    public boolean hasClientLoaded() { return false; }
    public void tickClientLoadTimeout() {}
}
