/* Stand-in for the Bukkit server API: only what the plug-in, its shared classes and bStats call. */
package org.bukkit.scheduler;

/** A task handed to the scheduler. */
public interface BukkitTask {
}
