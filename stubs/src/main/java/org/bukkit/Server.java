/* Stand-in for Bukkit's Server: what the plugin and bStats ask of it. */
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

	Collection<? extends Player> getOnlinePlayers();

	/**
	 * The online player of that name, ignoring case, or null.
	 */
	Player getPlayer(String name);

	/**
	 * The player of that name, online or not.
	 */
	OfflinePlayer getOfflinePlayer(String name);

	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	ConsoleCommandSender getConsoleSender();

	String getName();

	String getVersion();

	boolean getOnlineMode();
}
