/* Stand-in for the Bukkit server API: only what the plug-in, its shared classes and bStats call. */
package org.bukkit.command;

/** A command that plugin.yml declares. */
public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
