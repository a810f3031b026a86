/*
 * Stand-in for the Minecraft server (CraftBukkit) that hosts the plugin: players, plugins, events and
 * commands, with no game behind them. This one has no version in its package; each subclass in
 * org.bukkit.craftbukkit.<version> is the server of that version.
 */
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftServer implements Server, PluginManager {

	/**
	 * The server's console: an op.
	 */
	public static final class Console extends CraftSender implements ConsoleCommandSender {
		{
			name = "CONSOLE";
			op = true;
		}
	}

	private final CraftScheduler scheduler = new CraftScheduler();
	private final Console console = new Console();
	/**
	 * Everyone who has joined, online or not, by lower-case name.
	 */
	private final Map<String, CraftPlayer> players = new ConcurrentHashMap<>();
	private final List<CraftPlayer> online = new CopyOnWriteArrayList<>();
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();
	private File folder;

	/**
	 * Makes the server of a version such as v1_8_R3, or the unversioned one for a word that names
	 * none, with its plugins' data in the folder.
	 */
	public static CraftServer create(String version, File folder) throws ReflectiveOperationException {
		CraftServer server;
		try {
			server = (CraftServer) Class.forName("org.bukkit.craftbukkit." + version + ".CraftServer").getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException e) {
			server = new CraftServer();
		}
		server.folder = folder;
		Bukkit.setServer(server);
		return server;
	}

	/**
	 * Makes the plugin that a plugin.yml describes, with its classes from the loader, and enables it.
	 */
	public JavaPlugin enablePlugin(URL description, ClassLoader loader) throws Exception {
		PluginDescriptionFile file;
		try (InputStream in = description.openStream()) {
			file = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName(file.getMain(), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(file, new File(folder, file.getName()));
		plugins.put(file.getName(), plugin);
		plugin.setEnabled(true);
		return plugin;
	}

	/**
	 * Disables every plugin.
	 */
	public void stop() {
		plugins.values().forEach(this::disablePlugin);
	}

	/**
	 * A player joins with that latency in ms. On a server of a version before 1.17 he is of that
	 * version's CraftPlayer class.
	 */
	public CraftPlayer join(String name, int ping, boolean op) {
		CraftPlayer player = (CraftPlayer) getOfflinePlayer(name);
		player.ping = ping;
		player.op = op;
		online.add(player);
		callEvent(new PlayerJoinEvent(player));
		return player;
	}

	public void quit(String name) {
		Player player = getPlayer(name);
		callEvent(new PlayerQuitEvent(player));
		online.remove(player);
	}

	/**
	 * Runs a command line as the sender typed it, without the slash: the plugin whose plugin.yml
	 * declares the command gets it, and the sender gets its usage when the plugin returns false.
	 */
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		String label = words[0].toLowerCase();
		for (JavaPlugin plugin : plugins.values()) {
			Map<String, Object> declared = plugin.getDescription().getCommands().get(label);
			if (declared != null && plugin.isEnabled()) {
				Command command = new Command(label, String.valueOf(declared.get("usage")));
				if (!plugin.onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
					sender.sendMessage(command.getUsage().replace("<command>", label));
				}
				return;
			}
		}
		sender.sendMessage("Unknown command: " + label);
	}

	private void callEvent(Object event) {
		try {
			for (Listener listener : listeners) {
				for (Method method : listener.getClass().getMethods()) {
					if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
						method.invoke(listener, event);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Collection<CraftPlayer> getOnlinePlayers() {
		return Collections.unmodifiableList(online);
	}

	@Override
	public Player getPlayer(String name) {
		CraftPlayer player = players.get(name.toLowerCase());
		return online.contains(player) ? player : null;
	}

	/**
	 * The players of a version before 1.17 are of that version's CraftPlayer class.
	 */
	@Override
	public OfflinePlayer getOfflinePlayer(String name) {
		return players.computeIfAbsent(name.toLowerCase(), key -> {
			CraftPlayer player;
			try {
				player = (CraftPlayer) Class.forName(getClass().getPackage().getName() + ".entity.CraftPlayer").getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				player = new CraftPlayer();
			}
			((CraftSender) player).name = name;
			return player;
		});
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public CraftScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public Console getConsoleSender() {
		return console;
	}

	@Override
	public String getName() {
		return "Stand-in";
	}

	@Override
	public String getVersion() {
		return getClass().getPackage().getName();
	}

	@Override
	public boolean getOnlineMode() {
		return false;
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	@Override
	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	@Override
	public void disablePlugin(Plugin plugin) {
		((JavaPlugin) plugin).setEnabled(false);
	}
}
