package com.zalsano.betterping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.CraftSender;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.NullSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Each job of the plugin on the stand-in server, which loads it from its plugin.yml.
 */
class BetterPingTest {

	/**
	 * The first line that the update check reads; null makes the request fail.
	 */
	private static volatile String update;

	static {
		// A JVM accepts only one such factory, so it is set once in the static block. Returning
		// null for other protocols leaves their default handlers in place.
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) {
				return new HttpsURLConnection(url) {
					@Override
					public InputStream getInputStream() throws IOException {
						// The plugin catches this exception and logs that the update check failed.
						if (update == null) {
							throw new IOException("no answer");
						}
						return new ByteArrayInputStream(update.getBytes());
					}

					// HttpsURLConnection declares these methods abstract; they return empty values
					// here.
					@Override
					public String getCipherSuite() {
						return null;
					}

					@Override
					public Certificate[] getLocalCertificates() {
						return null;
					}

					@Override
					public Certificate[] getServerCertificates() {
						return null;
					}

					@Override
					public void disconnect() {
					}

					@Override
					public boolean usingProxy() {
						return false;
					}

					@Override
					public void connect() {
					}
				};
			}
		});
	}

	/**
	 * JUnit gives each test a new folder, so every test starts with no config or bStats files.
	 */
	@TempDir
	File folder;
	CraftServer server;
	Main plugin;

	/**
	 * Starts the server with the plugin, after PlaceholderAPI when asked, and runs the first tick,
	 * which checks for an update.
	 */
	private void start(String version, boolean placeholderApi) throws Exception {
		server = CraftServer.create(version, folder);
		ClassLoader loader = getClass().getClassLoader();
		if (placeholderApi) {
			// PlaceholderAPI has to be enabled first, because Main looks for it during its own
			// enable.
			server.enablePlugin(loader.getResource("placeholderapi.yml"), loader);
		}
		plugin = (Main) server.enablePlugin(loader.getResource("plugin.yml"), loader);
		// Tasks scheduled with delay 0 during enable become due at tick 1, which includes the
		// update check and the kick timer.
		server.getScheduler().advance(1);
	}

	private static String last(CraftSender sender) {
		return ChatColor.stripColor(sender.received.get(sender.received.size() - 1));
	}

	@ParameterizedTest
	@ValueSource(strings = { "v1_8_R3", "v1_20_R2" })
	void startAnswersPing(String version) throws Exception {
		start(version, false);
		// Across these tests the arguments are the name, the ping the server reports, and whether
		// the player is op.
		CraftPlayer alex = server.join("Alex", 120, false);
		server.dispatch(alex, "ping");
		assertEquals("Your ping is 120ms", last(alex));
		assertTrue(new File(folder, "BetterPing/config.yml").exists());
		// The serverUuid shows that the Metrics object was created and saved its config.
		assertTrue(YamlConfiguration.loadConfiguration(new File(folder, "bStats/config.yml")).isSet("serverUuid"));
		assertTrue(server.getConsoleSender().received.contains(ChatColor.AQUA + "BetterPing ON"));
	}

	@Test
	void unsupportedVersionDisablesThePlugin() throws Exception {
		// The plugin accepts no version string of this form, so setupPing fails and the plugin
		// disables itself. The last line comes from onDisable.
		start("unversioned", false);
		List<String> console = server.getConsoleSender().received;
		assertEquals(Arrays.asList("[SEVERE] [BetterPing] Failed to setup BetterPing!",
				"[SEVERE] [BetterPing] Your server version is not compatible with this plugin!", ChatColor.RED + "BetterPing OFF"), console);
		CraftPlayer alex = server.join("Alex", 120, false);
		server.dispatch(alex, "ping");
		// A disabled plugin's command is unknown.
		assertEquals("Unknown command: ping", last(alex));
	}

	@Test
	void pingOfOthersAndFromTheConsole() throws Exception {
		start("v1_20_R2", false);
		CraftSender console = server.getConsoleSender();
		server.join("Steve", 45, false);
		server.dispatch(console, "ping");
		assertEquals("You have to be a player to use this command.", last(console));
		// Lower-case "steve" still matches, because getPlayer ignores case. %u% is filled from the
		// player's real name.
		server.dispatch(console, "ping steve");
		assertEquals("Steve's ping is 45ms", last(console));
		server.quit("Steve");
		server.dispatch(console, "ping Steve");
		assertEquals("That player is not online.", last(console));
	}

	@Test
	void reloadNeedsAdmin() throws Exception {
		start("v1_20_R2", false);
		CraftPlayer alex = server.join("Alex", 120, true);
		CraftPlayer steve = server.join("Steve", 45, false);
		// The file changes on disk, but the plugin keeps its loaded config until a reload.
		Files.write(new File(folder, "BetterPing/config.yml").toPath(), "personal-ping-message: 'Ping %ping%'\n".getBytes());
		server.dispatch(steve, "ping reload");
		// A non-admin's reload falls through to return false, so the usage line is shown.
		assertEquals("/ping [player|reload]", last(steve));
		server.dispatch(steve, "ping");
		assertEquals("Your ping is 45ms", last(steve));
		server.dispatch(alex, "ping reload");
		assertEquals("Config Reloaded!", last(alex));
		server.dispatch(steve, "ping");
		assertEquals("Ping 45", last(steve));
	}

	@Test
	void highPingIsKicked() throws Exception {
		File config = new File(folder, "BetterPing/config.yml");
		config.getParentFile().mkdirs();
		// The file is written before start because the kick timer is scheduled only in onEnable,
		// when the flag is true.
		Files.write(config.toPath(), "kick-high-ping:\n  enabled: true\n  max-ping: 300\n".getBytes());
		start("v1_20_R2", false);
		CraftPlayer alex = server.join("Alex", 400, false);
		CraftPlayer steve = server.join("Steve", 400, false);
		CraftPlayer bob = server.join("Bob", 250, false);
		steve.permissions.add("ping.bypass");
		// The kick timer first ran at tick 1, when no one was online. Alex is still online at tick
		// 100, so he is kicked at tick 101: the test expects 100 ticks between runs, from a
		// default for the key this file leaves out.
		server.getScheduler().advance(99);
		assertTrue(alex.isOnline());
		server.getScheduler().advance(1);
		assertEquals("Your ping is too high: 400ms", last(alex));
		// Steve stays because he has ping.bypass, and Bob stays because his ping is under 300.
		assertEquals(Arrays.asList(steve, bob), Arrays.asList(server.getOnlinePlayers().toArray()));
	}

	@Test
	void placeholderGivesTheCachedPing() throws Exception {
		start("v1_20_R2", true);
		CraftPlayer alex = server.join("Alex", 80, false);
		// onJoin caches the ping at once, so the value is there before any timed refresh.
		assertEquals("Ping: 80", PlaceholderAPI.setPlaceholders(alex, "Ping: %betterping_ping%"));
		alex.ping = 200;
		// Start ended at tick 1 and this brings the scheduler to tick 59. The refresh timer's
		// 60-tick delay has not passed, so the cache still holds 80.
		server.getScheduler().advance(58);
		assertEquals("Ping: 80", PlaceholderAPI.setPlaceholders(alex, "Ping: %betterping_ping%"));
		server.getScheduler().advance(1);
		assertEquals("Ping: 200", PlaceholderAPI.setPlaceholders(alex, "Ping: %betterping_ping%"));
		server.quit("Alex");
		assertFalse(plugin.playersPing.containsKey(alex.getUniqueId()));
		// The test expects an empty value once the cache entry is gone.
		assertEquals("Ping: ", PlaceholderAPI.setPlaceholders(alex, "Ping: %betterping_ping%"));
	}

	/**
	 * 1.0 is the plugin's own version: no notice. Another version gives the notice to ops, not to
	 * other players; a failed request gives none.
	 */
	@ParameterizedTest
	@NullSource
	@ValueSource(strings = { "1.0", "2.0" })
	void updateCheck(String answer) throws Exception {
		// The field is volatile because the update check reads it on a scheduler thread.
		update = answer;
		start("v1_20_R2", false);
		CraftPlayer alex = server.join("Alex", 50, true);
		CraftPlayer steve = server.join("Steve", 50, false);
		List<String> console = server.getConsoleSender().received;
		assertEquals("2.0".equals(answer), alex.received.stream().anyMatch(line -> line.contains("new update")));
		// Steve is not op and gets no notice.
		assertTrue(steve.received.isEmpty());
		assertEquals("2.0".equals(answer), console.stream().anyMatch(line -> line.contains("new update")));
		// Only the null answer makes the request throw.
		assertEquals(answer == null, console.contains("[INFO] [BetterPing] Failed to check the update."));
	}
}
