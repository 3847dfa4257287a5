/*
 * Runs the FarmLoader plugin end to end on a test server built from CraftServer, checking chat
 * messages, stand names, the saved loaders.yml, the virtual players the plugin adds and its chunk
 * ticket. Before each test, start builds the server, world, plugin, player "Alex" and one armor
 * stand wearing a carved pumpkin. Tests then act through events, commands and ticks. A test that
 * needs another version or config calls start again, which builds a new server in the same temp
 * folder, so files written by the earlier run are still there.
 */
package xyz.norreno.farmloader;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.*;
import java.util.*;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.bukkit.*;
import org.bukkit.craftbukkit.*;
import org.bukkit.entity.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class FarmLoaderPluginTest {
    /**
     * JUnit gives each test a fresh folder; the server root and the plugin data folder both live
     * in it.
     */
    @TempDir
    Path folder;
    /**
     * Plugin data folder where config.yml and loaders.yml are read and written.
     */
    Path data;
    /**
     * These fields are reassigned by every start call, so after a restart the tests work with the
     * new server, plugin, player and stand.
     */
    CraftServer server;
    PluginManager plugins;
    CraftWorld world;
    JavaPlugin plugin;
    /**
     * virtualPlayers excludes this player by identity, so after a rejoin the new Player must be
     * stored here, as runningLoaderKeepsVirtualPlayerAndTicket does.
     */
    Player player;
    ArmorStand stand;

    @BeforeEach
    void start() throws Exception {
        // Version 26.3 is one the plugin accepts; a null config keeps whatever config.yml the
        // plugin writes itself.
        start("26.3", null);
    }

    void start(String version, String config) throws Exception {
        server = new CraftServer(version, folder.toFile());
        data = folder.resolve("plugins/FarmLoader");
        plugins = server.getPluginManager();
        world = server.createWorld("world");
        // The config is written before loadPlugin so the plugin reads it on enable.
        // Files.writeString creates no parent folders, and callers here pass a config only after
        // an earlier start in the same folder.
        if (config != null) {
            Files.writeString(data.resolve("config.yml"), config);
        }
        plugin = plugins.loadPlugin();
        plugins.enablePlugin(plugin);
        player = server.join("Alex", world);
        stand = pumpkinStand();
    }

    ArmorStand pumpkinStand() {
        // Position 500.5, 64, -16.5 lies in chunk 31, -2: 500 >> 4 is 31 and floor(-16.5) = -17,
        // whose >> 4 is -2, which is the chunk ticketHeld checks.
        ArmorStand created = world.addEntity(new ArmorStand(new Location(world, 500.5, 64, -16.5)));
        created.getEquipment().setHelmet(new ItemStack(Material.CARVED_PUMPKIN));
        return created;
    }

    /**
     * Fires the interact-at event and then the interact event for one right-click, then runs five
     * ticks so work scheduled by the handlers has run before the caller asserts. The tag is
     * returned so the caller can see whether it was used up.
     */
    ItemStack click(ArmorStand target, String tagName) {
        ItemStack tag = new ItemStack(Material.NAME_TAG);
        tag.editMeta(meta -> meta.displayName(Component.text(tagName)));
        player.getInventory().setItemInMainHand(tag);
        plugins.callEvent(new PlayerInteractAtEntityEvent(player, target, EquipmentSlot.HAND));
        plugins.callEvent(new PlayerInteractEntityEvent(player, target, EquipmentSlot.HAND));
        ticks(5);
        return tag;
    }

    void ticks(int count) {
        for (int tick = 0; tick < count; tick++) {
            server.tick();
        }
    }

    static String text(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    String told() {
        return text(player.getMessages().getLast());
    }

    String saved() throws IOException {
        return Files.readString(data.resolve("loaders.yml"));
    }

    List<Player> virtualPlayers() {
        // Every online player other than the test player counts, which leaves the virtual players
        // the plugin adds.
        return server.getOnlinePlayers().stream().filter(online -> online != player).toList();
    }

    boolean ticketHeld() {
        return world.getPluginChunkTickets(31, -2).contains(plugin);
    }

    @Test
    void enableCopiesConfigUsesItAndChecksVersion() throws Exception {
        // The first start passed no config, so the plugin must have written config.yml itself.
        assertTrue(Files.exists(data.resolve("config.yml")));
        // With max-per-player 1, the first registration already reports (1/1).
        start("26.3", "max-per-player: 1\n");
        click(stand, "FarmLoader");
        assertTrue(told().contains("(1/1)"));
        // Version 1.21.11 is refused, so the plugin ends up disabled.
        start("1.21.11", null);
        assertFalse(plugin.isEnabled());
    }

    @Test
    void nameTagRegistersPumpkinStandUpToLimitCountingSwitchedOff() {
        // A wrong tag name, and a stand without a pumpkin even with the right name, both leave no
        // message at all.
        click(stand, "Anders");
        click(world.addEntity(new ArmorStand(stand.getLocation())), "FarmLoader");
        assertEquals(List.of(), player.getMessages());
        // Registering uses up the name tag, leaving amount 0.
        assertEquals(0, click(stand, "FarmLoader").getAmount());
        assertTrue(told().startsWith("FarmLoader registriert (1/2)"));
        assertEquals("FarmLoader [AN]", text(stand.customName()));
        // The second click switches this loader off. It still counts toward the default limit of
        // 2, so the next stand makes 2/2 and the one after that is refused.
        click(stand, "FarmLoader");
        click(pumpkinStand(), "FarmLoader");
        click(pumpkinStand(), "FarmLoader");
        assertTrue(told().startsWith("Du hast bereits 2 FarmLoader"));
    }

    @Test
    void rightClickSwitchesLoaderOffAndOn() throws IOException {
        click(stand, "FarmLoader");
        click(stand, "FarmLoader");
        assertEquals("FarmLoader [AUS]", text(stand.customName()));
        // Switched off means no virtual player and no ticket, and the state is written to
        // loaders.yml at once.
        assertEquals(List.of(), virtualPlayers());
        assertFalse(ticketHeld());
        assertTrue(saved().contains("enabled: false"));
        click(stand, "FarmLoader");
        assertEquals(1, virtualPlayers().size());
    }

    @Test
    void onlySneakHitTakesLoaderDown() throws IOException {
        click(stand, "FarmLoader");
        // Without sneaking, both a hit and armor-stand manipulation are cancelled and the stand
        // survives.
        assertTrue(plugins.callEvent(new EntityDamageByEntityEvent(player, stand)).isCancelled());
        assertTrue(plugins.callEvent(new PlayerArmorStandManipulateEvent(player, stand)).isCancelled());
        assertTrue(stand.isValid());
        player.setSneaking(true);
        plugins.callEvent(new EntityDamageByEntityEvent(player, stand));
        assertFalse(stand.isValid());
        // Taking a loader down drops the pumpkin, the stand and the name tag in that order, and
        // the tag keeps its name.
        assertEquals(List.of(Material.CARVED_PUMPKIN, Material.ARMOR_STAND, Material.NAME_TAG),
                world.getDrops().stream().map(ItemStack::getType).toList());
        assertEquals("FarmLoader", text(world.getDrops().get(2).getItemMeta().displayName()));
        // With the last loader gone, the store writes an empty YAML list.
        assertEquals("[]\n", saved());
        assertEquals(List.of(), virtualPlayers());
    }

    @Test
    void runningLoaderKeepsVirtualPlayerAndTicket() throws Exception {
        click(stand, "FarmLoader");
        Player bot = virtualPlayers().getFirst();
        assertEquals(stand.getLocation(), bot.getLocation());
        // The virtual player stands on the loader with view and simulation distance 8, and the
        // plugin holds the ticket on chunk 31, -2.
        assertEquals(List.of(8, 8), List.of(bot.getViewDistance(), bot.getSimulationDistance()));
        assertTrue(ticketHeld());
        start("26.3", "run-when-empty: false\n");
        click(stand, "FarmLoader");
        // With run-when-empty false and no real player left, the loader shows [WARTET] after 20
        // ticks; after the rejoin its virtual player is back within 21 ticks.
        server.quit(player);
        ticks(20);
        assertEquals("FarmLoader [WARTET]", text(stand.customName()));
        player = server.join("Alex", world);
        ticks(21);
        assertEquals(1, virtualPlayers().size());
    }

    @Test
    void restartRestoresLoadersButKeepsMalformedFile() throws IOException {
        click(stand, "FarmLoader");
        // Disabling and enabling again restores the loader from loaders.yml.
        plugins.disablePlugin(plugin);
        plugins.enablePlugin(plugin);
        ticks(21);
        assertEquals(1, virtualPlayers().size());
        plugins.disablePlugin(plugin);
        // An unreadable loaders.yml makes enabling fail, and the file is left as it was, not
        // overwritten.
        Files.writeString(data.resolve("loaders.yml"), "- stand: [");
        plugins.enablePlugin(plugin);
        assertFalse(plugin.isEnabled());
        assertEquals("- stand: [", saved());
    }

    @Test
    void commandTellsCountsAndListsLoaders() {
        click(stand, "FarmLoader");
        List<Component> console = new ArrayList<>();
        // The console is a lambda that collects messages. The loader line shows 500 64 -16 for
        // 500.5, 64, -16.5, so z is not floored; floor would give -17.
        plugins.dispatchCommand(console::add, "farmloader list");
        assertEquals(List.of("FarmLoader: Armorstand + geschnitzter Kuerbis + Namensschild 'FarmLoader'.",
                "Rechtsklick: AN/AUS. Schleichen + Linksklick: abbauen. Limit: 2 je Spieler.",
                "Aktiv: 1; registriert: 1.", "AN world 500 64 -16 | laeuft"),
                console.stream().map(FarmLoaderPluginTest::text).toList());
        // A player who gives no argument gets only their own count.
        plugins.dispatchCommand(player, "farmloader");
        assertEquals("Deine Loader: 1/2", told());
    }

    @Test
    void standDeathTeleportAndWorldUnload() throws IOException {
        click(stand, "FarmLoader");
        click(pumpkinStand(), "FarmLoader");
        Player bot = virtualPlayers().getFirst();
        // Teleport and portal events of a virtual player are cancelled; those of a real player are
        // not.
        assertTrue(plugins.callEvent(new PlayerTeleportEvent(bot)).isCancelled());
        assertTrue(plugins.callEvent(new PlayerPortalEvent(bot)).isCancelled());
        assertFalse(plugins.callEvent(new PlayerTeleportEvent(player)).isCancelled());
        // A stand's death removes only its own entry and its own virtual player, leaving the
        // second loader running.
        plugins.callEvent(new EntityDeathEvent(stand));
        assertFalse(saved().contains(stand.getUniqueId().toString()));
        assertEquals(1, virtualPlayers().size());
        // Unloading the world takes away every virtual player in it and the chunk ticket.
        server.unloadWorld(world);
        assertEquals(List.of(), virtualPlayers());
        assertFalse(ticketHeld());
    }

    @Test
    void removedVirtualPlayerSwitchesOnlyItsLoaderOff() throws IOException {
        click(stand, "FarmLoader");
        click(pumpkinStand(), "FarmLoader");
        // The virtual player's id is derived from the stand's id through VirtualAfkPlayer.idFor.
        ServerPlayer bot = server.getServer().getPlayerList().getPlayer(VirtualAfkPlayer.idFor(stand.getUniqueId()));
        // Removing it straight from the level skips PlayerList.remove, so no quit event fires;
        // after one tick only that stand's loader is switched off and saved.
        world.getHandle().removePlayerImmediately(bot, Entity.RemovalReason.DISCARDED);
        ticks(1);
        assertEquals("FarmLoader [AUS]", text(stand.customName()));
        assertTrue(saved().contains("enabled: false"));
        assertEquals(1, virtualPlayers().size());
    }

    @Test
    void disableLeavesNoVirtualPlayerOrTicket() {
        click(stand, "FarmLoader");
        // Disabling the plugin must take away every virtual player and the ticket.
        plugins.disablePlugin(plugin);
        assertEquals(List.of(), virtualPlayers());
        assertFalse(ticketHeld());
    }

    @Test
    void storeRefusesMalformedOrDuplicateEntries() throws IOException {
        // This file sits in the temp root, apart from the plugin's data folder.
        Path file = folder.resolve("loaders.yml");
        LoaderRegistry registry = new LoaderRegistry();
        registry.restore(new LoaderRecord(UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID(), 1, 2, 3, true));
        new LoaderStore(file).save(registry);
        String entry = Files.readString(file);
        // The entry written twice gives two records with the same ids, which load refuses.
        Files.writeString(file, entry + entry);
        assertThrows(IOException.class, new LoaderStore(file)::load);
        // Dropping the enabled field makes the entry incomplete, which load also refuses.
        Files.writeString(file, entry.replace("enabled: true", ""));
        assertThrows(IOException.class, new LoaderStore(file)::load);
    }
}
