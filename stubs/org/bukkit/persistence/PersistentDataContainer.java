// Paper 26.3 stand-in, not Paper.
package org.bukkit.persistence;

import java.util.*;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    /**
     * Ignores the type; Bukkit converts values through it.
     */
    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) { values.put(key, value); }
    public void remove(NamespacedKey key) { values.remove(key); }
    public boolean has(NamespacedKey key) { return values.containsKey(key); }
}
