/* Stand-in for the Bukkit server API: only what the plug-in, its shared classes and bStats call. */
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();

    String getVersion();

    boolean getOnlineMode();

    Collection<? extends Player> getOnlinePlayers();

    /** The online player of that name, any case, or null. */
    Player getPlayer(String name);

    OfflinePlayer getOfflinePlayer(String name);

    /** Sends the message to every online player and the console; gives how many players got it. */
    int broadcastMessage(String message);

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();
}
