/*
 * Keeps the area around a loader loaded by placing an invisible, invulnerable creative-mode server
 * player at the loader's coordinates, with a connection that discards every outgoing packet. The
 * constructor builds the player, adds it straight to the server's player list and UUID map, and
 * then adds it to the world; if that last step fails, close undoes the registration. Each tick
 * call first checks healthy, then runs the player's own tick and pins it back to the anchor. close
 * removes the player from the world and the player list and releases the embedded channel, doing
 * its work at most once.
 */
package xyz.norreno.farmloader;

import com.mojang.authlib.GameProfile;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.embedded.EmbeddedChannel;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Player;

final class VirtualAfkPlayer implements AutoCloseable {

  private final MinecraftServer server;
  private final ServerLevel level;
  private final ServerPlayer player;
  private final SinkConnection connection;
  private final Location anchor;
  /**
   * Set on the first close so that later calls return early and healthy reports false from then
   * on.
   */
  private boolean closed;

  VirtualAfkPlayer(FarmLoaderPlugin plugin, LoaderRecord loader, int radius) {
    server = ((CraftServer) plugin.getServer()).getServer();
    World world = plugin.getServer().getWorld(loader.world());
    if (world == null) {
      throw new IllegalStateException("Welt ist nicht geladen");
    }
    level = ((CraftWorld) world).getHandle();
    anchor = new Location(world, loader.x(), loader.y(), loader.z());
    UUID id = idFor(loader.stand());
    // Because idFor is deterministic, a second instance for the same stand would map to the same
    // UUID, so it is refused before any state is created.
    if (server.getPlayerList().getPlayer(id) != null) {
      throw new IllegalStateException("Doppelter AFK-Spieler");
    }
    GameProfile profile = new GameProfile(
        id, "FL_" + loader.stand().toString().replace("-", "").substring(0, 12));
    connection = new SinkConnection();
    player = new ServerPlayer(server, level, profile, ClientInformation.createDefault());
    player.connection = new AfkListener(
        server, connection, player, CommonListenerCookie.createInitial(profile, false));
    player.isRealPlayer = true;
    player.setPos(loader.x(), loader.y(), loader.z());
    player.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
    player.getAbilities().flying = true;
    player.setNoGravity(true);
    player.setInvisible(true);
    Player bukkit = player.getBukkitEntity();
    bukkit.setInvulnerable(true);
    bukkit.setVisibleByDefault(false);
    bukkit.setPersistent(false);
    bukkit.setCollidable(false);
    bukkit.setCanPickupItems(false);
    bukkit.setSilent(true);
    bukkit.setSleepingIgnored(true);
    bukkit.setAffectsSpawning(true);
    bukkit.setViewDistance(radius);
    bukkit.setSimulationDistance(radius);
    bukkit.setSendViewDistance(2);
    // Register directly in the player list, bypassing the normal login flow.
    server.getPlayerList().getPlayers().add(player);
    server.getPlayerList().getPlayersByUUID().put(id, player);
    // Only the world step can fail after registration, so only it triggers cleanup; the error is
    // then rethrown unchanged.
    try {
      level.addNewPlayer(player);
    } catch (RuntimeException | Error failure) {
      close();
      throw failure;
    }
  }

  /** Derives a stable player id from the armor stand id. */
  static UUID idFor(UUID stand) {
    // A name-based UUID, so the same stand id always yields the same player id across restarts.
    return UUID.nameUUIDFromBytes(("FarmLoader:" + stand).getBytes(StandardCharsets.UTF_8));
  }

  UUID id() {
    return player.getUUID();
  }

  /**
   * True only while the player is still tracked by both the player list and the level, and the
   * sink channel is still open.
   */
  boolean healthy() {
    return !closed
        && !player.isRemoved()
        && connection.isConnected()
        && server.getPlayerList().getPlayer(player.getUUID()) == player
        && level.players().contains(player);
  }

  void tick() {
    if (!healthy()) {
      throw new IllegalStateException("Virtueller Spieler wurde entfernt");
    }
    if (player.moonrise$getChunkLoader() == null) {
      throw new IllegalStateException("Paper hat keinen Spieler-Chunkloader angelegt");
    }
    // The player's tick runs first and the anchor is restored afterwards, so any movement from
    // that tick is undone before chunks are recomputed.
    player.doTick();
    // Keep the player pinned to its anchor.
    player.setDeltaMovement(0, 0, 0);
    player.setPos(anchor.getX(), anchor.getY(), anchor.getZ());
    player.getAbilities().flying = true;
    player.resetLastActionTime();
    // Tells the chunk source about the restored position so chunk tracking follows the anchor.
    level.getChunkSource().move(player);
  }

  @Override
  public void close() {
    if (closed) {
      return;
    }
    closed = true;
    // The player list and channel are cleaned up even if removal from the world throws.
    try {
      level.removePlayerImmediately(player, Entity.RemovalReason.DISCARDED);
    } finally {
      server.getPlayerList().getPlayers().remove(player);
      server.getPlayerList().getPlayersByUUID().remove(player.getUUID(), player);
      // Closing first and then finishAndReleaseAll frees any messages still queued in the embedded
      // channel.
      connection.channel.close();
      ((EmbeddedChannel) connection.channel).finishAndReleaseAll();
    }
  }

  /** Connection backed by an embedded channel that discards all outgoing packets. */
  private static final class SinkConnection extends Connection {

    SinkConnection() {
      super(PacketFlow.SERVERBOUND);
      channel = new EmbeddedChannel();
      address = new InetSocketAddress("127.0.0.1", 0);
    }

    @Override
    public void send(Packet<?> packet) {}

    @Override
    public void send(Packet<?> packet, ChannelFutureListener listener) {
      // Delegates to the three-argument overload so the listener is still notified.
      send(packet, listener, true);
    }

    @Override
    public void send(
        Packet<?> packet, ChannelFutureListener listener, boolean flush) {
      // Report success to the listener without sending anything.
      if (listener != null) {
        try {
          // Hands the listener a future that has already succeeded, so code waiting on a send
          // continues as though delivery worked.
          listener.operationComplete(channel.newSucceededFuture());
        } catch (Exception failure) {
          throw new IllegalStateException(failure);
        }
      }
    }
  }

  private static final class AfkListener extends ServerGamePacketListenerImpl {

    AfkListener(
        MinecraftServer server,
        Connection connection,
        ServerPlayer player,
        CommonListenerCookie cookie) {
      super(server, connection, player, cookie);
    }

    /**
     * Reporting the client as loaded and doing nothing in tickClientLoadTimeout keeps the listener
     * from waiting on a client that never answers.
     */
    @Override
    public boolean hasClientLoaded() {
      return true;
    }

    @Override
    public void tickClientLoadTimeout() {}
  }
}
