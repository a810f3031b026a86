/* Stand-in for PlaceholderAPI's PlaceholderExpansion: answers the placeholders of one identifier. */
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

	public abstract String getIdentifier();

	public abstract String getAuthor();

	public abstract String getVersion();

	/**
	 * Whether the expansion stays registered when PlaceholderAPI reloads.
	 */
	public boolean persist() {
		return false;
	}

	/**
	 * The value of %identifier_params% for the player, or null for none.
	 */
	public String onRequest(OfflinePlayer player, String params) {
		return null;
	}

	/**
	 * Registers the expansion by its identifier with the PlaceholderAPI plugin; false where that is
	 * not loaded or the identifier is taken.
	 */
	public boolean register() {
		PlaceholderAPIPlugin plugin = (PlaceholderAPIPlugin) Bukkit.getPluginManager().getPlugin("PlaceholderAPI");
		return plugin != null && plugin.expansions.putIfAbsent(getIdentifier().toLowerCase(), this) == null;
	}
}
