package com.ralvotia.serverreviews;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps one configuration a file of the plug-in's data folder, such as players.yml and
 * messages.yml, loaded on first use.
 */
public class FileManager {
	
	private final JavaPlugin plugin;
	private final Map<String, Config> configs = new HashMap<String, Config>();
	
	public FileManager(JavaPlugin plugin) {
		this.plugin = plugin;
	}
	
	// the same Config object is given for a name each time
	public Config getConfig(String name) {
		return configs.computeIfAbsent(name, Config::new);
	}
	
	public class Config {
		
		private final File file;
		private FileConfiguration config;
		
		Config(String name) {
			this.file = new File(plugin.getDataFolder(), name);
		}
		
		public FileConfiguration get() {
			if (config == null) {
				reload();
			}
			return config;
		}
		
		// writes the file, creating it; a file not loaded yet is loaded first, so it is not overwritten
		public void save() {
			try {
				get().save(file);
			} catch (IOException e) {
				plugin.getLogger().log(Level.SEVERE, "Could not save " + file, e);
			}
		}
		
		public void reload() {
			config = YamlConfiguration.loadConfiguration(file);
		}
		
		public void set(String path, Object value) {
			get().set(path, value);
		}
	}
}
