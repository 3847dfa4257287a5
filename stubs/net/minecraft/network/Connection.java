// Paper 26.3 stand-in, not Paper.
package net.minecraft.network;

import io.netty.channel.*;

import java.net.SocketAddress;

import net.minecraft.network.protocol.*;

public class Connection {
    public Channel channel;
    public SocketAddress address;

    public Connection(PacketFlow receiving) {}
    public void send(Packet<?> packet) { send(packet, null); }
    public void send(Packet<?> packet, ChannelFutureListener listener) { send(packet, listener, true); }

    /**
     * The flush flag is ignored here and every send flushes, unlike Minecraft.
     */
    public void send(Packet<?> packet, ChannelFutureListener listener, boolean flush) {
        ChannelFuture sent = channel.writeAndFlush(packet);
        if (listener != null) {
            sent.addListener(listener);
        }
    }

    public boolean isConnected() { return channel != null && channel.isOpen(); }
}
