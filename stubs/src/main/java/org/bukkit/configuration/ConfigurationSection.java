/* Stand-in for the Bukkit server API: only what the plug-in, its shared classes and bStats call. */
package org.bukkit.configuration;

import java.util.Set;

/** A map of keys within a configuration. */
public interface ConfigurationSection {
    /** The keys of this section, with deep also those of the sections below it as dotted paths. */
    Set<String> getKeys(boolean deep);
}
