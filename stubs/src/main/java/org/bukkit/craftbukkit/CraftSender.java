/* Stand-in: a player or the console of the stand-in server; what it is sent is printed and kept for the tests. */
package org.bukkit.craftbukkit;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CraftSender implements CommandSender {

	String name;
	public boolean op;
	public final Set<String> permissions = ConcurrentHashMap.newKeySet();
	/**
	 * Every line sent, with its colour codes.
	 */
	public final List<String> received = new CopyOnWriteArrayList<>();

	/**
	 * Prints the line without colours, a player's with his name in front.
	 */
	@Override
	public void sendMessage(String message) {
		received.add(message);
		System.out.println((this instanceof Player ? "[" + name + "] " : "") + ChatColor.stripColor(message));
	}

	/**
	 * An op holds every permission.
	 */
	@Override
	public boolean hasPermission(String node) {
		return op || permissions.contains(node);
	}

	@Override
	public boolean isOp() {
		return op;
	}

	@Override
	public String getName() {
		return name;
	}
}
