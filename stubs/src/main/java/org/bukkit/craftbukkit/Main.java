/*
 * Stand-in for the server's console: java -jar server.jar [version] [--placeholderapi] starts the
 * stand-in server of that version (v1_20_R2 if none) with the jars in ./plugins, and runs each line
 * typed at it on the server thread, between ticks.
 */
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.craftbukkit.entity.CraftPlayer;

public final class Main {

	private Main() {
	}

	public static void main(String[] args) throws Exception {
		String version = args.length > 0 && !args[0].startsWith("--") ? args[0] : "v1_20_R2";
		CraftServer server = CraftServer.create(version, new File("plugins"));
		ClassLoader own = Main.class.getClassLoader();
		if (Arrays.asList(args).contains("--placeholderapi")) {
			server.enablePlugin(own.getResource("placeholderapi.yml"), own);
		}
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, own);
			server.enablePlugin(loader.findResource("plugin.yml"), loader);
		}

		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();

		for (long next = System.currentTimeMillis();;) {
			String line = lines.poll(next - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			try {
				if (line == null) {
					server.getScheduler().tick();
					next += 50;
				} else {
					run(server, line.trim());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * join NAME PING [op], quit NAME, lag NAME PING, perm NAME NODE, as NAME COMMAND [ARGS] and
	 * stop; any other line is a command of the console.
	 */
	private static void run(CraftServer server, String line) {
		String[] words = line.split(" +");
		switch (words[0]) {
		case "":
			break;
		case "join":
			server.join(words[1], Integer.parseInt(words[2]), words.length > 3 && words[3].equals("op"));
			break;
		case "quit":
			server.quit(words[1]);
			break;
		case "lag":
			((CraftPlayer) server.getPlayer(words[1])).ping = Integer.parseInt(words[2]);
			break;
		case "perm":
			((CraftPlayer) server.getPlayer(words[1])).permissions.add(words[2]);
			break;
		case "as":
			server.dispatch(server.getPlayer(words[1]), line.split(" +", 3)[2]);
			break;
		case "stop":
			server.stop();
			System.exit(0);
			break;
		default:
			server.dispatch(server.getConsoleSender(), line);
		}
	}
}
