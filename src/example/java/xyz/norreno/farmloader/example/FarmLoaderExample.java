/*
 * Plays one session against the server classes under stubs: a server in a temporary folder loads
 * and enables the plugin named in plugin.yml, and a player holding a name tag called "FarmLoader"
 * right-clicks an armor stand that wears a carved pumpkin. The scheduler then runs 40 ticks.
 * Afterwards the session runs "farmloader list" as the console, checks the stand's chunk and
 * disables the plugin. It prints what the player and the console received, the stand's name, the
 * chunk result and loaders.yml.
 */
package xyz.norreno.farmloader.example;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.*;
import org.bukkit.craftbukkit.*;
import org.bukkit.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/** Does the server's part: runs FarmLoader in the Paper 26.3 stand-in (stubs/) and lets one player use it. */
public final class FarmLoaderExample {
    public static void main(String[] args) throws Exception {
        // This must come first, because the constructor registers the server with Bukkit, and
        // World.addEntity and the scheduler reach it through static calls.
        CraftServer server = new CraftServer("26.3", Files.createTempDirectory("farmloader-server").toFile());
        CraftWorld world = server.createWorld("world");
        PluginManager plugins = server.getPluginManager();
        JavaPlugin plugin = plugins.loadPlugin();
        plugins.enablePlugin(plugin);

        Player player = server.join("Steve", world);
        ItemStack tag = new ItemStack(Material.NAME_TAG);
        tag.editMeta(meta -> meta.displayName(Component.text("FarmLoader")));
        player.getInventory().setItemInMainHand(tag);
        ArmorStand stand = world.addEntity(new ArmorStand(new Location(world, 300.5, 64, -40.5)));
        stand.getEquipment().setHelmet(new ItemStack(Material.CARVED_PUMPKIN));
        plugins.callEvent(new PlayerInteractAtEntityEvent(player, stand, EquipmentSlot.HAND));
        plugins.callEvent(new PlayerInteractEntityEvent(player, stand, EquipmentSlot.HAND));
        for (int tick = 0; tick < 40; tick++) {
            server.tick();
        }
        List<Component> console = new ArrayList<>();
        plugins.dispatchCommand(console::add, "farmloader list");
        // The stand is at x 300.5, z -40.5, so its block is 300, -41 and its chunk is 300 >> 4 =
        // 18, -41 >> 4 = -3, the same floor-then-shift that LoaderRecord uses.
        boolean held = world.isChunkLoaded(300 >> 4, -41 >> 4);
        plugins.disablePlugin(plugin);

        player.getMessages().forEach(message -> System.out.println("Spieler: " + plain(message)));
        console.forEach(message -> System.out.println("Konsole: " + plain(message)));
        System.out.println("Armorstand: " + plain(stand.customName()) + "; Chunk gehalten: " + held);
        System.out.print("loaders.yml:\n" + Files.readString(plugin.getDataFolder().toPath().resolve("loaders.yml")));
    }

    private static String plain(Component text) {
        return PlainTextComponentSerializer.plainText().serialize(text);
    }
}
