/* Stand-in for the Bukkit server API: only what the plug-in, its shared classes and bStats call. */
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    /** Hands each event to the listener's methods marked EventHandler that take its type. */
    void registerEvents(Listener listener, Plugin plugin);
}
