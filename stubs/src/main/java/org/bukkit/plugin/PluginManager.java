// Stand-in for Paper's org.bukkit.plugin.PluginManager: the plugins by name, and the listeners events are called on.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<RegisteredListener> listeners = new ArrayList<>();

    private record RegisteredListener(Listener listener, Method method, EventPriority priority) {
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    /**
     * Ignores the plugin and finds only public handlers, while Paper registers non-public ones
     * too.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0]))
                listeners.add(new RegisteredListener(listener, method, handler.priority()));
        }
        listeners.sort(Comparator.comparing(RegisteredListener::priority));
    }

    // Lowest priority first
    public void callEvent(Event event) {
        for (RegisteredListener registered : List.copyOf(listeners)) {
            // Subclass events reach the handler here, while Paper keeps separate handler lists, so
            // a PlayerInteractAtEntityEvent skips PlayerInteractEntityEvent handlers there.
            if (!registered.method().getParameterTypes()[0].isInstance(event))
                continue;
            try {
                registered.method().invoke(registered.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException error) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
                        + " to " + registered.listener().getClass().getName(), error);
            }
        }
    }
}
