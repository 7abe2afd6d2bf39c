package com.ralvotia.serverreviews;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Asks the update server for the newest version of a resource, off the main thread. The address is
 * the system property serverreviews.updateurl (default: SpigotMC's) followed by the resource id.
 */
public class UpdateChecker {
	
	private final JavaPlugin plugin;
	private final int resourceId;
	
	public UpdateChecker(JavaPlugin plugin, int resourceId) {
		this.plugin = plugin;
		this.resourceId = resourceId;
	}
	
	// hands the first word of the answer to the consumer, on the asynchronous thread
	public void getVersion(final Consumer<String> consumer) {
		Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
			String base = System.getProperty("serverreviews.updateurl", "https://api.spigotmc.org/legacy/update.php?resource=");
			try (InputStream inputStream = new URL(base + this.resourceId).openStream(); Scanner scanner = new Scanner(inputStream)) {
				if (scanner.hasNext()) {
					consumer.accept(scanner.next());
				}
			} catch (IOException exception) {
				plugin.getLogger().info("Cannot look for updates: " + exception.getMessage());
			}
		});
	}
}
