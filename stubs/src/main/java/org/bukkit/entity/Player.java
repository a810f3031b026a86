/* Stand-in for Bukkit's Player: an online player. */
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends OfflinePlayer, CommandSender {

	@Override
	String getName();

	void kickPlayer(String message);

	/**
	 * The latency in ms.
	 */
	int getPing();
}
