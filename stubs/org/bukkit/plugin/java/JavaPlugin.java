// Paper 26.3 stand-in, not Paper.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.*;
import java.util.logging.Logger;

import org.bukkit.command.*;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.CraftServer;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {
    private CraftServer server;
    private String name;
    private File dataFolder;
    private boolean enabled;
    private FileConfiguration config;

    public void init(CraftServer running, String pluginName) {
        server = running;
        name = pluginName;
        dataFolder = new File(server.getFolder(), "plugins/" + name);
    }

    public void onEnable() {}
    public void onDisable() {}
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    public String getName() { return name; }
    public Logger getLogger() { return Logger.getLogger(name); }
    public CraftServer getServer() { return server; }
    public File getDataFolder() { return dataFolder; }
    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enable) {
        if (enabled != enable) {
            enabled = enable;
            if (enable) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public void saveDefaultConfig() {
        Path file = dataFolder.toPath().resolve("config.yml");
        try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (!Files.exists(file)) {
                Files.createDirectories(dataFolder.toPath());
                Files.copy(defaults, file);
            }
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            // Throws UncheckedIOException when config.yml is missing, whereas Bukkit returns a
            // configuration backed by the jar's defaults.
            try (Reader reader = Files.newBufferedReader(dataFolder.toPath().resolve("config.yml"))) {
                config = new FileConfiguration(new Yaml().load(reader));
            } catch (IOException failure) {
                throw new UncheckedIOException(failure);
            }
        }
        return config;
    }
}
