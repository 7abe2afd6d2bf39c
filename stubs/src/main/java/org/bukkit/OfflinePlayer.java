/* Stand-in for the Bukkit server API: only what the plug-in, its shared classes and bStats call. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    boolean hasPlayedBefore();
}
