/* Stand-in for Bukkit's PluginManager. */
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

	void registerEvents(Listener listener, Plugin plugin);

	/**
	 * The loaded plugin of that name, or null.
	 */
	Plugin getPlugin(String name);

	void disablePlugin(Plugin plugin);
}
