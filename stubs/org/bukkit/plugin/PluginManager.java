// Paper 26.3 stand-in, not Paper.
package org.bukkit.plugin;

import java.io.*;
import java.lang.reflect.Method;
import java.util.*;

import org.bukkit.command.*;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.event.*;
import org.bukkit.event.entity.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private record Handler(JavaPlugin plugin, Listener listener, Method method, EventHandler info) {}

    private final CraftServer server;
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();

    public PluginManager(CraftServer server) { this.server = server; }

    public JavaPlugin loadPlugin() throws IOException, ReflectiveOperationException {
        ClassLoader loader = getClass().getClassLoader();
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(server, (String) description.get("name"));
        ((Map<?, ?>) description.getOrDefault("commands", Map.of())).keySet()
                .forEach(name -> commands.put((String) name, plugin));
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) { plugin.setEnabled(true); }

    /**
     * Cancels tasks and handlers but leaves the plugin's chunk tickets, which Bukkit's disable
     * removes.
     */
    public void disablePlugin(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            plugin.setEnabled(false);
            server.getScheduler().cancelTasks(plugin);
            handlers.removeIf(handler -> handler.plugin() == plugin);
        }
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null) {
                handlers.add(new Handler(plugin, listener, method, info));
            }
        }
    }

    public <T extends Event> T callEvent(T event) {
        // Paper keeps one handler list per event class; EntityDamageByEntityEvent shares EntityDamageEvent's.
        Class<?> listed = event instanceof EntityDamageByEntityEvent ? EntityDamageEvent.class : event.getClass();
        List<Handler> called = handlers.stream()
                .filter(handler -> handler.method().getParameterTypes()[0] == listed)
                .sorted(Comparator.comparing((Handler handler) -> handler.info().priority())).toList();
        for (Handler handler : called) {
            if (!handler.info().ignoreCancelled() || !event.isCancelled()) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException failure) {
                    // A handler exception stops the event and propagates from here, whereas Bukkit
                    // logs it and calls the remaining handlers.
                    throw new IllegalStateException(failure);
                }
            }
        }
        return event;
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        JavaPlugin plugin = commands.get(words[0]);
        // Returns onCommand's result and sends no usage message on false, unlike Bukkit.
        return plugin != null && plugin.isEnabled()
                && plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
