/*
 * Turns armor stands that wear a carved pumpkin, activated with a name tag whose text matches the
 * configured tag, into persistent loaders that each hold a plugin chunk ticket and a running
 * VirtualAfkPlayer. A heartbeat runs every tick to tick the running bots, and on every twentieth
 * call it reconciles each registry record against the live world. Starting has two phases: an
 * async chunk load guarded by a token in loading, then main-thread checks, a reference-counted
 * ticket and up to ten entity lookups. Every registry change is saved through persist, and a
 * failed save sets failed and disables the plugin.
 */
package xyz.norreno.farmloader;

import com.destroystokyo.paper.event.entity.EntityAddToWorldEvent;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class FarmLoaderPlugin extends JavaPlugin implements Listener {
    /**
     * Identifies a chunk across worlds; it is the key that ticketCounts uses to share one ticket
     * among stands in the same chunk.
     */
    private record ChunkKey(UUID world, int x, int z) {
    }

    private LoaderRegistry registry;
    private LoaderStore store;
    private NamespacedKey markerKey;
    private final Map<UUID, VirtualAfkPlayer> running = new HashMap<>();
    /**
     * Holds the token of each pending start, compared by identity, so a stale async callback can
     * tell it was superseded.
     */
    private final Map<UUID, Object> loading = new HashMap<>();
    /**
     * ticketOwners maps each stand to the chunk it holds a ticket on, and ticketCounts counts the
     * holders per chunk. Two stands in one chunk give count 2 with a single ticket; stopping one
     * leaves 1 and the ticket stays.
     */
    private final Map<UUID, ChunkKey> ticketOwners = new HashMap<>();
    private final Map<ChunkKey, Integer> ticketCounts = new HashMap<>();
    /**
     * Server tick of each player's last loader click, used for a five-tick debounce.
     */
    private final Map<UUID, Integer> clicks = new HashMap<>();
    private BukkitTask heartbeat;
    /**
     * Counts heartbeat calls so the reconcile pass runs only every 20th one.
     */
    private int ticks;
    private int limit;
    private int radius;
    private boolean runWhenEmpty;
    private String tagName;
    /**
     * Set once a save fails; tick and interact then do nothing.
     */
    private boolean failed;

    @Override
    public void onEnable() {
        // Exact string comparison; any other server version disables the plugin before config or
        // data is touched.
        if (!Bukkit.getMinecraftVersion().equals("26.3")) {
            getLogger().severe("Diese Version ist nur fuer Paper 26.3 gebaut.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        saveDefaultConfig();
        // limit is at least 1, and radius is clamped to 2..16, so 20 becomes 16 and 1 becomes 2.
        limit = Math.max(1, getConfig().getInt("max-per-player", 2));
        radius = Math.clamp(getConfig().getInt("chunk-radius", 8), 2, 16);
        runWhenEmpty = getConfig().getBoolean("run-when-empty", true);
        tagName = getConfig().getString("name-tag", "FarmLoader").trim();
        markerKey = new NamespacedKey(this, "loader");
        store = new LoaderStore(getDataFolder().toPath().resolve("loaders.yml"));
        try {
            registry = store.load();
        } catch (Exception failure) {
            getLogger().log(Level.SEVERE, "Loader-Daten konnten nicht geladen werden; Datei bleibt unveraendert.", failure);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // Listeners and the heartbeat are set up only after the registry exists, because every
        // handler dereferences it.
        getServer().getPluginManager().registerEvents(this, this);
        heartbeat = Bukkit.getScheduler().runTaskTimer(this, this::tick, 1L, 1L);
        getLogger().info("FarmLoader 0.1.0: Paper-26.3-Prototyp; " + registry.all().size() + " registrierte Loader.");
    }

    private boolean allowRunning() {
        // Bots appear as online players, so they are excluded here; otherwise the bots alone would
        // keep every loader running.
        return runWhenEmpty || Bukkit.getOnlinePlayers().stream().anyMatch(player -> !isVirtual(player.getUniqueId()));
    }

    private boolean isVirtual(UUID player) {
        return running.values().stream().anyMatch(bot -> bot.id().equals(player));
    }

    private void tick() {
        if (failed) {
            return;
        }
        // Iterates a copy because runtimeFailure removes entries from running during the loop.
        for (UUID id : Set.copyOf(running.keySet())) {
            try {
                running.get(id).tick();
            } catch (RuntimeException | LinkageError error) {
                runtimeFailure(id, error);
            }
        }
        // Post-increment, so the reconcile pass runs on calls 0, 20, 40 and so on.
        if (ticks++ % 20 != 0) {
            return;
        }
        boolean allowed = allowRunning();
        // all() is a snapshot, so unregistering during the loop is allowed.
        for (LoaderRecord record : registry.all()) {
            // A failed save inside this loop disables the plugin, and this check stops the
            // remaining records.
            if (failed || !isEnabled()) {
                return;
            }
            // Stops the bot and releases the ticket, then relabels the stand so it shows AUS or
            // WARTET.
            if (!record.enabled() || !allowed) {
                stop(record.stand());
                refreshLoadedStand(record);
            } else if (!running.containsKey(record.stand()) && !loading.containsKey(record.stand())) {
                start(record);
            } else if (running.containsKey(record.stand())
                    && Bukkit.getEntity(record.stand()) instanceof ArmorStand stand
                    && stand.isValid() && hasPumpkin(stand)) {
                // Snaps the stand back when it changed world or moved more than 0.1 blocks, since
                // 0.01 is that distance squared.
                Location original = location(record);
                if (!stand.getWorld().getUID().equals(record.world())
                        || stand.getLocation().distanceSquared(original) > 0.01D) {
                    stand.teleport(original);
                }
                display(stand, record);
            } else if (running.containsKey(record.stand())) {
                unregister(record.stand());
            }
        }
    }

    private Location location(LoaderRecord record) {
        // The world is null here when it is not loaded.
        return new Location(Bukkit.getWorld(record.world()), record.x(), record.y(), record.z());
    }

    private void start(LoaderRecord record) {
        World world = Bukkit.getWorld(record.world());
        if (world == null || loading.containsKey(record.stand()) || running.containsKey(record.stand())) {
            return;
        }
        // The token marks this load attempt; a later stop or restart replaces or removes it.
        Object token = new Object();
        loading.put(record.stand(), token);
        // Passing false means the chunk is not generated, so a missing chunk completes with null.
        // The callback may run off the main thread, which is why the work is moved back with
        // runTask.
        world.getChunkAtAsync(record.chunkX(), record.chunkZ(), false).whenComplete((chunk, error) -> {
            // The scheduler does not accept tasks from a disabled plugin.
            if (!isEnabled()) {
                return;
            }
            Bukkit.getScheduler().runTask(this, () -> {
                // A stop or restart during the load removed or replaced the token, so this result
                // is dropped.
                if (loading.get(record.stand()) != token) {
                    return;
                }
                LoaderRecord current = registry.get(record.stand());
                // The record, the player check and the world are checked again because any of them
                // may have changed while the chunk loaded.
                if (current == null || !current.enabled() || !allowRunning()
                        || !world.equals(Bukkit.getWorld(record.world()))) {
                    stop(record.stand());
                    return;
                }
                // A failed or missing chunk switches the loader off through runtimeFailure instead
                // of removing it.
                if (error != null || chunk == null) {
                    runtimeFailure(record.stand(), error == null ? new IllegalStateException("Marker-Chunk fehlt") : error);
                    return;
                }
                try {
                    // The ticket is taken before the entity lookup so the chunk stays loaded while
                    // finishStart retries.
                    acquireTicket(current);
                    finishStart(current.stand(), token, 10);
                } catch (RuntimeException | LinkageError failure) {
                    runtimeFailure(current.stand(), failure);
                }
            });
        });
    }

    /**
     * Entities can appear after their chunk, so a missing stand is looked up again every 20 ticks,
     * at most ten more times (about 200 ticks). If it is still missing, or it is not a
     * pumpkin-wearing stand, the loader is unregistered.
     */
    private void finishStart(UUID id, Object token, int remainingAttempts) {
        if (failed || !isEnabled() || loading.get(id) != token) {
            return;
        }
        LoaderRecord record = registry.get(id);
        if (record == null || !record.enabled() || !allowRunning()) {
            stop(id);
            return;
        }
        Entity entity = Bukkit.getEntity(id);
        if (entity == null && remainingAttempts > 0) {
            Bukkit.getScheduler().runTaskLater(this, () -> finishStart(id, token, remainingAttempts - 1), 20L);
            return;
        }
        if (!(entity instanceof ArmorStand stand) || !stand.isValid() || !hasPumpkin(stand)) {
            unregister(id);
            return;
        }
        // mark labels the stand WARTET; the display after running.put relabels it AN.
        mark(stand, record);
        try {
            running.put(id, new VirtualAfkPlayer(this, record, radius));
            // loading is cleared only once the bot exists; if the constructor throws,
            // runtimeFailure's stop clears it.
            loading.remove(id);
            display(stand, record);
        } catch (RuntimeException | LinkageError failure) {
            runtimeFailure(id, failure);
        }
    }

    private void acquireTicket(LoaderRecord record) {
        ChunkKey chunk = new ChunkKey(record.world(), record.chunkX(), record.chunkZ());
        // Only the first call for a stand counts, so repeated starts cannot inflate the chunk's
        // count.
        if (ticketOwners.putIfAbsent(record.stand(), chunk) != null) {
            return;
        }
        if (ticketCounts.merge(chunk, 1, Integer::sum) == 1) {
            Bukkit.getWorld(chunk.world()).addPluginChunkTicket(chunk.x(), chunk.z(), this);
        }
    }

    /**
     * Can be called for any id: it clears the pending token, closes the bot and releases this
     * stand's share of the ticket.
     */
    private void stop(UUID id) {
        loading.remove(id);
        VirtualAfkPlayer bot = running.remove(id);
        if (bot != null) {
            try {
                bot.close();
            } catch (RuntimeException | LinkageError error) {
                getLogger().log(Level.SEVERE, "AFK-Spieler konnte nicht entfernt werden", error);
            }
        }
        ChunkKey chunk = ticketOwners.remove(id);
        if (chunk != null) {
            // A missing count is treated as 1, so it drops to 0 and the ticket is removed.
            int count = ticketCounts.getOrDefault(chunk, 1) - 1;
            if (count <= 0) {
                ticketCounts.remove(chunk);
                World world = Bukkit.getWorld(chunk.world());
                // During a world unload or after it, the world may be gone, and then only the
                // count is cleared.
                if (world != null) {
                    world.removePluginChunkTicket(chunk.x(), chunk.z(), this);
                }
            } else {
                ticketCounts.put(chunk, count);
            }
        }
    }

    /**
     * Switches the loader off and saves, rather than deleting it, so the owner can switch it back
     * on; if the save fails the plugin is already disabled and nothing is refreshed.
     */
    private void runtimeFailure(UUID id, Throwable error) {
        getLogger().log(Level.SEVERE, "Loader " + id + " wurde wegen eines Fehlers ausgeschaltet", error);
        stop(id);
        LoaderRecord record = registry.get(id);
        if (record != null && record.enabled()) {
            registry.toggle(id);
            if (!persist()) {
                return;
            }
            refreshLoadedStand(registry.get(id));
        }
    }

    /**
     * Also resets a loaded stand's marker, name and gravity; an id that is not registered is not
     * saved.
     */
    private void unregister(UUID id) {
        stop(id);
        LoaderRecord old = registry.remove(id);
        if (old == null) {
            return;
        }
        if (Bukkit.getEntity(id) instanceof ArmorStand stand) {
            stand.getPersistentDataContainer().remove(markerKey);
            stand.customName(null);
            stand.setCustomNameVisible(false);
            stand.setGravity(true);
        }
        persist();
    }

    private boolean persist() {
        try {
            store.save(registry);
            return true;
        } catch (IOException failure) {
            failed = true;
            getLogger().log(Level.SEVERE, "Speichern fehlgeschlagen. FarmLoader wird gestoppt.", failure);
            getServer().getPluginManager().disablePlugin(this);
            return false;
        }
    }

    private boolean hasPumpkin(ArmorStand stand) {
        ItemStack helmet = stand.getEquipment().getHelmet();
        return helmet != null && helmet.getType() == Material.CARVED_PUMPKIN;
    }

    /**
     * The marker is what onEntityLoad uses to find stands whose record no longer exists.
     */
    private void mark(ArmorStand stand, LoaderRecord record) {
        stand.getPersistentDataContainer().set(markerKey, PersistentDataType.STRING, record.stand().toString());
        stand.setGravity(false);
        display(stand, record);
    }

    private void display(ArmorStand stand, LoaderRecord record) {
        // AUS means disabled, AN means running, and WARTET means enabled but loading or waiting
        // for a real player.
        String state = !record.enabled() ? "AUS" : running.containsKey(record.stand()) ? "AN" : "WARTET";
        NamedTextColor color = !record.enabled() ? NamedTextColor.RED
                : running.containsKey(record.stand()) ? NamedTextColor.GREEN : NamedTextColor.YELLOW;
        stand.customName(Component.text("FarmLoader [" + state + "]", color));
        stand.setCustomNameVisible(true);
    }

    private void refreshLoadedStand(LoaderRecord record) {
        if (Bukkit.getEntity(record.stand()) instanceof ArmorStand stand) {
            mark(stand, record);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteractAt(PlayerInteractAtEntityEvent event) {
        interact(event);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteract(PlayerInteractEntityEvent event) {
        interact(event);
    }

    /**
     * Clicking an armor stand fires both interact events, and the at-event is a subtype of the
     * other. Both come here, and the debounce makes one click act once.
     */
    private void interact(PlayerInteractEntityEvent event) {
        // Only main-hand clicks count, so the off-hand copy of a click is ignored.
        if (failed || event.getHand() != EquipmentSlot.HAND
                || !(event.getRightClicked() instanceof ArmorStand stand)) {
            return;
        }
        Player player = event.getPlayer();
        LoaderRecord existing = registry.get(stand.getUniqueId());
        ItemStack hand = player.getInventory().getItemInMainHand();
        // Compares the tag's plain display text, trimmed and ignoring case, with the configured
        // name.
        boolean nameTag = hand.getType() == Material.NAME_TAG && hand.hasItemMeta()
                && hand.getItemMeta().hasDisplayName()
                && PlainTextComponentSerializer.plainText().serialize(hand.getItemMeta().displayName()).trim()
                        .equalsIgnoreCase(tagName);
        // An unregistered stand needs both the matching tag and a pumpkin; any other click is left
        // to the game.
        if (existing == null && (!nameTag || !hasPumpkin(stand))) {
            return;
        }
        // Cancelled before the debounce so duplicate events are also cancelled. Each event stores
        // its tick, even an ignored one.
        event.setCancelled(true);
        int now = Bukkit.getCurrentTick();
        Integer last = clicks.put(player.getUniqueId(), now);
        // A click at tick 100 followed by one at tick 103 ignores the second; one at tick 105 goes
        // through.
        if (last != null && now - last < 5) {
            return;
        }
        if (existing != null) {
            // The toggle is saved before the bot changes state, so a failed save leaves no bot
            // running for a record that is not saved.
            LoaderRecord changed = registry.toggle(existing.stand());
            if (!persist()) {
                return;
            }
            if (changed.enabled() && allowRunning()) {
                start(changed);
            } else {
                stop(changed.stand());
            }
            display(stand, changed);
            player.sendMessage(Component.text(changed.enabled() ? "FarmLoader eingeschaltet (startet)."
                    : "FarmLoader ausgeschaltet.", NamedTextColor.YELLOW));
            return;
        }
        // The stand's current position is stored, and the heartbeat pulls the stand back to it.
        Location point = stand.getLocation();
        LoaderRecord record = new LoaderRecord(stand.getUniqueId(), player.getUniqueId(), stand.getWorld().getUID(),
                point.getX(), point.getY(), point.getZ(), true);
        // Disabled loaders count toward the limit.
        if (!registry.register(record, limit)) {
            player.sendMessage(Component.text("Du hast bereits " + limit
                    + " FarmLoader. Ausgeschaltete zaehlen mit.", NamedTextColor.RED));
            return;
        }
        // Takes the record back out if it could not be saved.
        if (!persist()) {
            registry.remove(record.stand());
            return;
        }
        if (player.getGameMode() != GameMode.CREATIVE) {
            // One name tag is used up, except in creative mode.
            hand.setAmount(hand.getAmount() - 1);
        }
        mark(stand, record);
        if (allowRunning()) {
            start(record);
        }
        player.sendMessage(Component.text("FarmLoader registriert (" + registry.count(player.getUniqueId()) + "/" + limit
                + "). Rechtsklick: umschalten. Schleichen + Linksklick: abbauen.", NamedTextColor.GREEN));
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onManipulate(PlayerArmorStandManipulateEvent event) {
        // Stops players from taking or swapping a registered stand's equipment.
        if (registry.get(event.getRightClicked().getUniqueId()) != null) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof ArmorStand stand) || registry.get(stand.getUniqueId()) == null) {
            return;
        }
        event.setCancelled(true);
        if (event instanceof EntityDamageByEntityEvent byEntity
                && byEntity.getDamager() instanceof Player player && player.isSneaking()) {
            // If unregistering fails to save, the stand is left in place and nothing is dropped.
            unregister(stand.getUniqueId());
            if (failed) {
                return;
            }
            Location point = stand.getLocation();
            // Drops the stand's equipment, an armor stand item and a new name tag with the
            // configured name, then removes the entity.
            for (ItemStack item : stand.getEquipment().getArmorContents()) {
                drop(point, item);
            }
            drop(point, stand.getEquipment().getItemInMainHand());
            drop(point, stand.getEquipment().getItemInOffHand());
            drop(point, new ItemStack(Material.ARMOR_STAND));
            ItemStack tag = new ItemStack(Material.NAME_TAG);
            tag.editMeta(meta -> meta.displayName(Component.text(tagName)));
            drop(point, tag);
            stand.remove();
            player.sendMessage(Component.text("FarmLoader abgebaut. Platz beim urspruenglichen Ersteller wieder frei.",
                    NamedTextColor.YELLOW));
        }
    }

    private void drop(Location location, ItemStack item) {
        if (item != null && !item.getType().isAir()) {
            location.getWorld().dropItemNaturally(location, item.clone());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(EntityDeathEvent event) {
        if (registry.get(event.getEntity().getUniqueId()) != null) {
            unregister(event.getEntity().getUniqueId());
        }
    }

    @EventHandler
    public void onEntityLoad(EntityAddToWorldEvent event) {
        if (!(event.getEntity() instanceof ArmorStand stand)) {
            return;
        }
        LoaderRecord record = registry.get(stand.getUniqueId());
        if (record != null) {
            mark(stand, record);
        } else if (stand.getPersistentDataContainer().has(markerKey)) {
            stand.getPersistentDataContainer().remove(markerKey);
            stand.customName(null);
            stand.setCustomNameVisible(false);
            stand.setGravity(true);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onWorldUnload(WorldUnloadEvent event) {
        for (LoaderRecord record : registry.all()) {
            if (record.world().equals(event.getWorld().getUID())) {
                stop(record.stand());
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        clicks.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        if (isVirtual(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPortal(PlayerPortalEvent event) {
        if (isVirtual(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (registry == null) {
            return true;
        }
        sender.sendMessage(Component.text("FarmLoader: Armorstand + geschnitzter Kuerbis + Namensschild '"
                + tagName + "'.", NamedTextColor.YELLOW));
        sender.sendMessage(Component.text("Rechtsklick: AN/AUS. Schleichen + Linksklick: abbauen. Limit: " + limit + " je Spieler."));
        sender.sendMessage(Component.text("Aktiv: " + running.size() + "; registriert: " + registry.all().size() + "."));
        if (sender instanceof Player player) {
            sender.sendMessage(Component.text("Deine Loader: " + registry.count(player.getUniqueId()) + "/" + limit));
        }
        if (args.length > 0 && args[0].equalsIgnoreCase("list")) {
            for (LoaderRecord record : registry.all()) {
                World world = Bukkit.getWorld(record.world());
                sender.sendMessage(Component.text((record.enabled() ? "AN " : "AUS ")
                        + (world == null ? record.world() : world.getName()) + " "
                        + (int) record.x() + " " + (int) record.y() + " " + (int) record.z()
                        + " | " + (running.containsKey(record.stand()) ? "laeuft" : "wartet/aus")));
            }
        }
        return true;
    }

    @Override
    public void onDisable() {
        if (heartbeat != null) {
            heartbeat.cancel();
        }
        loading.clear();
        Set<UUID> ids = new HashSet<>(running.keySet());
        ids.addAll(ticketOwners.keySet());
        ids.forEach(this::stop);
        for (World world : Bukkit.getWorlds()) {
            world.removePluginChunkTickets(this);
        }
    }
}
