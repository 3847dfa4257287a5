// Paper 26.3 stand-in, not Paper.
package org.bukkit.configuration.file;

import java.util.Map;

public record FileConfiguration(Map<String, Object> values) {
    public int getInt(String path, int fallback) {
        return values.get(path) instanceof Number value ? value.intValue() : fallback;
    }

    public boolean getBoolean(String path, boolean fallback) {
        return values.get(path) instanceof Boolean value ? value : fallback;
    }

    /**
     * Non-string values give the fallback; Bukkit returns their text.
     */
    public String getString(String path, String fallback) {
        return values.get(path) instanceof String value ? value : fallback;
    }
}
