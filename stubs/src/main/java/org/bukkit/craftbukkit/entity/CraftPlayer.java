/* Stand-in: a player of the stand-in server. He is his own handle, whose ping field servers before 1.17 read. */
package org.bukkit.craftbukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.CraftSender;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;

public class CraftPlayer extends CraftSender implements Player {

	/**
	 * The latency in ms.
	 */
	public int ping;

	public CraftPlayer getHandle() {
		return this;
	}

	@Override
	public int getPing() {
		return ping;
	}

	/**
	 * Made from the name, as an offline-mode server does.
	 */
	@Override
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public boolean isOnline() {
		return Bukkit.getOnlinePlayers().contains(this);
	}

	/**
	 * Keeps and prints the kick message, then the player quits.
	 */
	@Override
	public void kickPlayer(String message) {
		received.add(message);
		System.out.println(getName() + " was kicked: " + ChatColor.stripColor(message));
		((CraftServer) Bukkit.getServer()).quit(getName());
	}
}
