// Paper 26.3 stand-in, not Paper.
package org.bukkit;

import com.destroystokyo.paper.event.entity.EntityAddToWorldEvent;

import java.util.*;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class World {
    private final UUID uid = UUID.randomUUID();
    private final String name;
    private final List<Entity> entities = new ArrayList<>();
    private final List<ItemStack> drops = new ArrayList<>();
    private final Map<List<Integer>, Set<JavaPlugin>> tickets = new HashMap<>();

    public World(String name) { this.name = name; }
    public UUID getUID() { return uid; }
    public String getName() { return name; }
    /**
     * Returns the live list; Bukkit returns a copy.
     */
    public List<Entity> getEntities() { return entities; }

    public <T extends Entity> T addEntity(T entity) {
        entities.add(entity);
        Bukkit.getPluginManager().callEvent(new EntityAddToWorldEvent(entity));
        return entity;
    }

    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean generate) {
        // Completes at once with a fresh Chunk and ignores generate.
        return CompletableFuture.completedFuture(new Chunk(x, z));
    }

    public boolean addPluginChunkTicket(int x, int z, JavaPlugin plugin) {
        return tickets.computeIfAbsent(List.of(x, z), chunk -> new HashSet<>()).add(plugin);
    }

    public boolean removePluginChunkTicket(int x, int z, JavaPlugin plugin) {
        return tickets.getOrDefault(List.of(x, z), new HashSet<>()).remove(plugin);
    }

    public void removePluginChunkTickets(JavaPlugin plugin) {
        tickets.values().forEach(holders -> holders.remove(plugin));
    }

    public Set<JavaPlugin> getPluginChunkTickets(int x, int z) {
        return Set.copyOf(tickets.getOrDefault(List.of(x, z), Set.of()));
    }

    /**
     * Only records the item; Bukkit spawns and returns an Item entity.
     */
    public void dropItemNaturally(Location location, ItemStack item) { drops.add(item); }
    public List<ItemStack> getDrops() { return drops; }
}
