/* Stand-in for the PlaceholderAPI plugin: keeps the registered expansions and answers /papi parse. */
package me.clip.placeholderapi;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {

	/**
	 * The expansions by identifier.
	 */
	public final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

	/**
	 * papi parse NAME TEXT sends TEXT with its placeholders set for that player, online or not.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (args.length < 3 || !args[0].equalsIgnoreCase("parse")) {
			return false;
		}
		String text = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
		sender.sendMessage(PlaceholderAPI.setPlaceholders(Bukkit.getServer().getOfflinePlayer(args[1]), text));
		return true;
	}
}
