/*
 * Bukkit plugin that measures each player's latency through a Ping adapter chosen for the running
 * server version, and makes it available by command, by placeholder and through an optional kick
 * task. onEnable first picks the adapter in setupPing. Only if that succeeds does it load the
 * config, register the join and quit listeners, start bStats metrics, schedule the kick and
 * cache-refresh timers, register the placeholder expansion and start an asynchronous update check.
 * The playersPing map is the shared cache: it is filled on join and by the async timer, emptied on
 * quit, and read by Placeholder. The updated flag, set by the update check, decides whether admins
 * see an update notice when they join.
 */
package com.zalsano.betterping;

import com.zalsano.betterping.ping.Ping;
import com.zalsano.betterping.ping.Ping_1_10_R1;
import com.zalsano.betterping.ping.Ping_1_11_R1;
import com.zalsano.betterping.ping.Ping_1_12_R1;
import com.zalsano.betterping.ping.Ping_1_13_R1;
import com.zalsano.betterping.ping.Ping_1_13_R2;
import com.zalsano.betterping.ping.Ping_1_14_R1;
import com.zalsano.betterping.ping.Ping_1_15_R1;
import com.zalsano.betterping.ping.Ping_1_16_R1;
import com.zalsano.betterping.ping.Ping_1_16_R2;
import com.zalsano.betterping.ping.Ping_1_16_R3;
import com.zalsano.betterping.ping.Ping_1_17_R1;
import com.zalsano.betterping.ping.Ping_1_18_R1;
import com.zalsano.betterping.ping.Ping_1_18_R2;
import com.zalsano.betterping.ping.Ping_1_19_R1;
import com.zalsano.betterping.ping.Ping_1_19_R2;
import com.zalsano.betterping.ping.Ping_1_19_R3;
import com.zalsano.betterping.ping.Ping_1_20_R1;
import com.zalsano.betterping.ping.Ping_1_20_R2;
import com.zalsano.betterping.ping.Ping_1_7_R4;
import com.zalsano.betterping.ping.Ping_1_8_R1;
import com.zalsano.betterping.ping.Ping_1_8_R2;
import com.zalsano.betterping.ping.Ping_1_8_R3;
import com.zalsano.betterping.ping.Ping_1_9_R1;
import com.zalsano.betterping.ping.Ping_1_9_R2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

import net.md_5.bungee.api.ChatColor;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Set to false once the async update check finds a remote version different from the plugin's
	 * own, and read by onJoin. It starts true, so no notice appears before the check finishes or
	 * when the check fails.
	 */
	boolean updated = true;
	/**
	 * Version adapter chosen in setupPing. It stays null when the server version is not listed,
	 * and onEnable then disables the plugin.
	 */
	private Ping ping;
	/**
	 * Last measured ping for each player UUID. It is concurrent because the asynchronous refresh
	 * timer writes to it while the join and quit handlers on the main thread also change it.
	 */
	public ConcurrentHashMap<UUID, Integer> playersPing = new ConcurrentHashMap<>();

	/**
	 * Returns true only when an adapter matching the running server's internal package version was
	 * created.
	 */
	private boolean setupPing() {

		String version;

		try {
			// The server implementation class sits in a package such as
			// org.bukkit.craftbukkit.v1_16_R3, so splitting on dots gives v1_16_R3 at index 3.
			version = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
		} catch (ArrayIndexOutOfBoundsException whatVersionAreYouUsingException) {
			// A package name with fewer than four segments has no version tag and is treated as
			// unsupported.
			return false;
		}

		// Each case maps one version tag to its adapter. A tag that is not listed leaves ping
		// null.
		switch (version) {
		case "v1_20_R2":
			ping = new Ping_1_20_R2();
			break;
		case "v1_20_R1":
			ping = new Ping_1_20_R1();
			break;
		case "v1_19_R3":
			ping = new Ping_1_19_R3();
			break;
		case "v1_19_R2":
			ping = new Ping_1_19_R2();
			break;
		case "v1_19_R1":
			ping = new Ping_1_19_R1();
			break;
		case "v1_18_R2":
			ping = new Ping_1_18_R2();
			break;
		case "v1_18_R1":
			ping = new Ping_1_18_R1();
			break;
		case "v1_17_R1":
			ping = new Ping_1_17_R1();
			break;
		case "v1_16_R3":
			ping = new Ping_1_16_R3();
			break;
		case "v1_16_R2":
			ping = new Ping_1_16_R2();
			break;
		case "v1_16_R1":
			ping = new Ping_1_16_R1();
			break;
		case "v1_15_R1":
			ping = new Ping_1_15_R1();
			break;
		case "v1_14_R1":
			ping = new Ping_1_14_R1();
			break;
		case "v1_13_R2":
			ping = new Ping_1_13_R2();
			break;
		case "v1_13_R1":
			ping = new Ping_1_13_R1();
			break;
		case "v1_12_R1":
			ping = new Ping_1_12_R1();
			break;
		case "v1_11_R1":
			ping = new Ping_1_11_R1();
			break;
		case "v1_10_R1":
			ping = new Ping_1_10_R1();
			break;
		case "v1_9_R2":
			ping = new Ping_1_9_R2();
			break;
		case "v1_9_R1":
			ping = new Ping_1_9_R1();
			break;
		case "v1_8_R3":
			ping = new Ping_1_8_R3();
			break;
		case "v1_8_R2":
			ping = new Ping_1_8_R2();
			break;
		case "v1_8_R1":
			ping = new Ping_1_8_R1();
			break;
		case "v1_7_R4":
			ping = new Ping_1_7_R4();
			break;
		}

		// Null here means no case matched.
		return ping != null;
	}

	@Override
	public void onEnable() {

		if (setupPing()) {

			// copyDefaults merges the bundled defaults into the loaded config, and
			// saveDefaultConfig writes the file if it is absent, so the later getConfig lookups
			// find their keys.
			getConfig().options().copyDefaults(true);
			saveDefaultConfig();

			Bukkit.getPluginManager().registerEvents(this, this);

			int pluginId = 8086;
			

			new Metrics(this, pluginId);
			
			getLogger().info("BetterPing setup was successful!");
			getLogger().info("The plugin setup process is complete!");
			
			// Whether the task exists and how often it runs are fixed at enable time. Because
			// max-ping and the kick message are reread on every run, a config reload changes them
			// but cannot switch the task on or off.
			if(getConfig().getBoolean("kick-high-ping.enabled")) {
				// Runs on the main thread, first at tick 0 and then every
				// interval-check-seconds*20 ticks; a value of 5 gives a run every 100 ticks.
				new BukkitRunnable(){

					@Override
					public void run() {
						if (Bukkit.getServer().getOnlinePlayers().size() > 0) {
							for (Player p : Bukkit.getServer().getOnlinePlayers()) {
								// Measures ping live instead of using the playersPing cache.
								// Players with ping.bypass are never kicked.
								if (p.isOnline() && ping.getPing(p) > getConfig().getInt("kick-high-ping.max-ping") && !p.hasPermission("ping.bypass")) {
									String kickMessage = getConfig().getString("kick-high-ping.kick-message");
									if (kickMessage.contains("%ping%"))
										kickMessage = kickMessage.replace("%ping%", "" + ping.getPing(p));
									// Translates & colour codes into section-sign codes before the
									// kick.
									p.kickPlayer(ChatColor.translateAlternateColorCodes('&', kickMessage));
								}
							}
						}
					}

				}.runTaskTimer(this, 0, getConfig().getInt("kick-high-ping.interval-check-seconds") * 20);
			}
			
			// The expansion is registered only when PlaceholderAPI is loaded, because Placeholder
			// extends its classes.
			if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
				new Placeholder(this).register();
			}


			// Refreshes playersPing for each online player on an async thread. Both the first run
			// and each repeat are delayed by interval-ping-check-seconds*20 ticks, so until the
			// first run the cache holds only the values stored on join.
			Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> {

				if (Bukkit.getServer().getOnlinePlayers().size() > 0) {
					for (Player p : Bukkit.getServer().getOnlinePlayers()) {
						if (p.isOnline())
							playersPing.put(p.getUniqueId(), ping.getPing(p));
					}
				}

			}, getConfig().getInt("interval-ping-check-seconds") * 20, getConfig().getInt("interval-ping-check-seconds") * 20);

			// Runs off the main thread so the network request cannot stall the server. Any failure
			// only logs a message and leaves updated at true.
			Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
				try {
					HttpsURLConnection con = (HttpsURLConnection) new URL(
							"https://api.spigotmc.org/legacy/update.php?resource=81018").openConnection();
					String latestVersion;
					try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
						// Only the first line of the response is read. It is compared with the
						// plugin.yml version, ignoring case.
						latestVersion = reader.readLine();
					}
					if (!this.getDescription().getVersion().equalsIgnoreCase(latestVersion)) {
						Bukkit.getConsoleSender().sendMessage(
								"§b§lBetterPing §r§cThere is a new update available. Update: §7https://www.spigotmc.org/resources/better-ping-check-your-ping-on-the-server.81018/updates");
						updated = false;
					} else {
						updated = true;
					}
				} catch (Exception e) {
					getLogger().info("Failed to check the update.");
				}
			});

			Bukkit.getConsoleSender().sendMessage(ChatColor.AQUA + "BetterPing ON");

		} else {

			getLogger().severe("Failed to setup BetterPing!");
			getLogger().severe("Your server version is not compatible with this plugin!");

			// Without a matching adapter every ping lookup would fail, so the plugin disables
			// itself.
			Bukkit.getPluginManager().disablePlugin(this);
		}

	}

	@Override
	public void onDisable() {
		Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "BetterPing OFF");
	}

	/**
	 * Handles /ping. With no arguments it shows the sender's own live ping; with reload it reloads
	 * the config for admins; with any other single argument it shows a named online player's ping.
	 * Returning false, for two or more arguments or for reload without permission, makes Bukkit
	 * show the command's usage.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		if (cmd.getName().equalsIgnoreCase("ping")) {
			if (args.length == 0) {
				if (sender instanceof Player) {

					Player player = (Player) sender;

					String pingMex = getConfig().getString("personal-ping-message");
					// The %ping% placeholder is substituted only when present, and the ping is
					// measured now rather than read from playersPing.
					if (pingMex.contains("%ping%"))
						pingMex = pingMex.replace("%ping%", "" + ping.getPing(player));

					player.sendMessage(ChatColor.translateAlternateColorCodes('&', pingMex));
				} else {
					sender.sendMessage("§cYou have to be a player to use this command.");
				}
				return true;
			} else if (args.length == 1) {

				if (args[0].equalsIgnoreCase("reload")) {
					// A sender without ping.admin or op falls through to return false.
					if (sender.hasPermission("ping.admin") || sender.isOp()) {
						reloadConfig();
						sender.sendMessage(ChatColor.GREEN + "Config Reloaded!");
						return true;
					}
				} else {
					// Bukkit.getPlayer looks up online players by name, so an offline name takes
					// the invalid-player branch.
					if (Bukkit.getServer().getPlayer(args[0]) != null) {
						Player target = Bukkit.getServer().getPlayer(args[0]);
						String pingMex = getConfig().getString("others-ping-message");
						// %u% becomes the target's name and %ping% its live ping. For example,
						// '&a%u%: %ping%ms' for a target named X with 42 ms of ping gives a green
						// 'X: 42ms'.
						if (pingMex.contains("%u%"))
							pingMex = pingMex.replace("%u%", target.getName());
						if (pingMex.contains("%ping%"))
							pingMex = pingMex.replace("%ping%", "" + ping.getPing(target));

						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', pingMex));
					} else {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
								getConfig().getString("invalid-player")));
					}
					return true;
				}

			}

		}

		return false;

	}

	/**
	 * Tells ops and ping.admin holders about a newer version when the check found one. It then
	 * stores the player's ping so the placeholder has a value before the first timer run.
	 */
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {

		if (event.getPlayer().hasPermission("ping.admin") || event.getPlayer().isOp()) {
			if (!updated) {
				event.getPlayer().sendMessage(
						"§b§lBetterPing §r§cThere is a new update available. Update: §7https://www.spigotmc.org/resources/better-ping-check-your-ping-on-the-server.81018/updates");
			}
		}

		if (event.getPlayer().isOnline()) {
			playersPing.put(event.getPlayer().getUniqueId(), ping.getPing(event.getPlayer()));
		}

	}
	
	/**
	 * Drops the player's cache entry so the map does not keep entries for players who have left.
	 */
	@EventHandler
	public void onQuit(PlayerQuitEvent event) {

		if (playersPing.get(event.getPlayer().getUniqueId()) != null) {
			playersPing.remove(event.getPlayer().getUniqueId());
		}

	}

}
