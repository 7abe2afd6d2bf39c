/* Stand-in for the Bukkit server API: only what the plug-in, its shared classes and bStats call. */
package org.bukkit.command;

public interface CommandSender {
    String getName();

    void sendMessage(String message);

    boolean hasPermission(String name);
}
