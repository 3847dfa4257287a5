/*
 * Keeps loader records in memory, keyed by stand UUID and in insertion order, and does no saving
 * itself. register checks for a duplicate stand and the per-owner limit, restore throws on
 * duplicates, and toggle swaps in a copy with the enabled flag flipped.
 */
package xyz.norreno.farmloader;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class LoaderRegistry {
    private final Map<UUID, LoaderRecord> records = new LinkedHashMap<>();

    public LoaderRecord get(UUID id) {
        return records.get(id);
    }

    public Collection<LoaderRecord> all() {
        // Returns an immutable snapshot, so callers can modify the registry while iterating.
        return List.copyOf(records.values());
    }

    /**
     * Linear scan that counts enabled and disabled records alike.
     */
    public long count(UUID owner) {
        return records.values().stream().filter(record -> record.owner().equals(owner)).count();
    }

    public boolean register(LoaderRecord record, int limit) {
        // With a limit of 2, an owner who already has 2 records is refused, and so is a stand that
        // is already registered.
        if (records.containsKey(record.stand()) || count(record.owner()) >= limit) {
            return false;
        }
        records.put(record.stand(), record);
        return true;
    }

    public void restore(LoaderRecord record) {
        if (records.putIfAbsent(record.stand(), record) != null) {
            throw new IllegalArgumentException("Duplicate loader " + record.stand());
        }
    }

    public LoaderRecord remove(UUID id) {
        return records.remove(id);
    }

    /**
     * Returns null for unknown ids; otherwise it stores and returns the new record.
     */
    public LoaderRecord toggle(UUID id) {
        LoaderRecord old = records.get(id);
        if (old == null) {
            return null;
        }
        LoaderRecord changed = old.enabled(!old.enabled());
        records.put(id, changed);
        return changed;
    }
}
