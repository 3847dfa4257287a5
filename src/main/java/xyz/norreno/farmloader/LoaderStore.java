/*
 * Keeps the loader list in a YAML file as a sequence of maps, one per record, with IDs written as
 * strings and the position as numbers. load turns every entry back into a LoaderRecord and
 * restores it into a new LoaderRegistry. save writes the registry's records to a ".tmp" sibling
 * and then moves that over the file in one atomic step, so a crash mid-write leaves the old file
 * whole.
 */
package xyz.norreno.farmloader;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public final class LoaderStore {
    private final Path file;

    public LoaderStore(Path file) {
        this.file = file;
    }

    public LoaderRegistry load() throws IOException {
        LoaderRegistry registry = new LoaderRegistry();
        if (!Files.exists(file)) {
            return registry;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            // An empty file loads as null and a top level that is not a list fails the cast, so
            // both end up as the IOException below.
            for (Object entry : (List<?>) new Yaml().load(reader)) {
                Map<?, ?> fields = (Map<?, ?>) entry;
                // A missing key makes UUID.fromString get null, or makes a null number or Boolean
                // unbox, so the whole load fails instead of yielding a partial record.
                registry.restore(new LoaderRecord(uuid(fields, "stand"), uuid(fields, "owner"), uuid(fields, "world"),
                        number(fields, "x"), number(fields, "y"), number(fields, "z"), (Boolean) fields.get("enabled")));
            }
        } catch (RuntimeException failure) {
            throw new IOException("Loader-Datei " + file + " ist ungueltig", failure);
        }
        return registry;
    }

    private static UUID uuid(Map<?, ?> fields, String key) {
        return UUID.fromString((String) fields.get(key));
    }

    /**
     * Accepts any YAML number, so an integer 300 reads back as 300.0.
     */
    private static double number(Map<?, ?> fields, String key) {
        return ((Number) fields.get(key)).doubleValue();
    }

    public void save(LoaderRegistry registry) throws IOException {
        List<Map<String, Object>> entries = registry.all().stream().map(record -> {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("stand", record.stand().toString());
            entry.put("owner", record.owner().toString());
            entry.put("world", record.world().toString());
            entry.put("x", record.x());
            entry.put("y", record.y());
            entry.put("z", record.z());
            entry.put("enabled", record.enabled());
            return entry;
        }).toList();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // For loaders.yml the temporary file is loaders.yml.tmp in the same folder, which keeps it
        // on the same file system for the atomic move.
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(temp, new Yaml(options).dump(entries));
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
