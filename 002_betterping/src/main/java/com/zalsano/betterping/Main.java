/*
 * Bukkit plugin that reports player latency through a version-specific Ping implementation chosen
 * from the server's package name. It can also kick players whose ping exceeds a configured limit
 * on a repeating timer, and it checks a remote endpoint for a newer release. onEnable must run
 * setupPing first, because the kick task and the /ping command both call through the shared ping
 * field; if setup fails, the plugin disables itself. The asynchronous update check writes the
 * updated flag, which onJoin later reads to notify admins.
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

import javax.net.ssl.HttpsURLConnection;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin implements Listener {

    /**
     * Starts true so no update notice is shown until the asynchronous check actually finds a
     * version mismatch.
     */
    boolean updated = true;

    /**
     * Set once by setupPing and used by the kick task and onCommand; it stays null when the server
     * version is unsupported.
     */
    private Ping ping = null;

    /**
     * Returns true only when the fourth dot-separated part of the server's package name matches
     * one of the listed version strings. An unlisted string falls through the switch, leaves ping
     * null and yields false.
     */
    private boolean setupPing() {
        String version;

        // The server package name carries the version, e.g. "v1_8_R3"
        try {
            version = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
        } catch (ArrayIndexOutOfBoundsException whatVersionAreYouUsingException) {
            // A package name with fewer than four parts cannot carry a version, so setup is
            // reported as failed instead of throwing.
            return false;
        }

        switch (version) {
            case "v1_7_R4" -> ping = new Ping_1_7_R4();
            case "v1_8_R1" -> ping = new Ping_1_8_R1();
            case "v1_8_R2" -> ping = new Ping_1_8_R2();
            case "v1_8_R3" -> ping = new Ping_1_8_R3();
            case "v1_9_R1" -> ping = new Ping_1_9_R1();
            case "v1_9_R2" -> ping = new Ping_1_9_R2();
            case "v1_10_R1" -> ping = new Ping_1_10_R1();
            case "v1_11_R1" -> ping = new Ping_1_11_R1();
            case "v1_12_R1" -> ping = new Ping_1_12_R1();
            case "v1_13_R1" -> ping = new Ping_1_13_R1();
            case "v1_13_R2" -> ping = new Ping_1_13_R2();
            case "v1_14_R1" -> ping = new Ping_1_14_R1();
            case "v1_15_R1" -> ping = new Ping_1_15_R1();
            case "v1_16_R1" -> ping = new Ping_1_16_R1();
            case "v1_16_R2" -> ping = new Ping_1_16_R2();
            case "v1_16_R3" -> ping = new Ping_1_16_R3();
            case "v1_17_R1" -> ping = new Ping_1_17_R1();
            case "v1_18_R1" -> ping = new Ping_1_18_R1();
            case "v1_18_R2" -> ping = new Ping_1_18_R2();
            case "v1_19_R1" -> ping = new Ping_1_19_R1();
            case "v1_19_R2" -> ping = new Ping_1_19_R2();
            case "v1_19_R3" -> ping = new Ping_1_19_R3();
            case "v1_20_R1" -> ping = new Ping_1_20_R1();
            case "v1_20_R2" -> ping = new Ping_1_20_R2();
        }

        return ping != null;
    }


    /**
     * Every other step is skipped when setupPing fails, so nothing ever calls getPing on a null
     * ping.
     */
    public void onEnable() {
        if (setupPing()) {
            int pluginId = 8086;
            // The MetricsLite instance is not kept in a field; only its construction with this
            // plugin and the id takes place here.
            new MetricsLite(this, pluginId);
            getLogger().info("BetterPing setup was successful!");
            getLogger().info("The plugin setup process is complete!");

            Bukkit.getPluginManager().registerEvents(this, this);

            // These kick settings are read before copyDefaults and saveDefaultConfig run further
            // down.
            if(getConfig().getBoolean("kick-high-ping.enabled")) {

                new BukkitRunnable() {
                    public void run() {
                        // With nobody online the task ends immediately instead of looping over an
                        // empty collection.
                        if (Bukkit.getServer().getOnlinePlayers().size() <= 0) {
                            return;
                        }
                        for (Player player : Bukkit.getServer().getOnlinePlayers()) {
                            if (player.isOnline()) {
                                // getPing is called again when the message is built, so the number
                                // shown in the kick message can differ from the one compared here.
                                // Players holding ping.bypass are never kicked.
                                if (ping.getPing(player) > getConfig().getInt("kick-high-ping.max-ping")) {
                                    if (!player.hasPermission("ping.bypass")) {
                                        String kickMessage = getConfig().getString("kick-high-ping.kick-message");
                                        if (kickMessage.contains("%ping%")) {
                                            kickMessage = kickMessage.replace("%ping%", ping.getPing(player)+"");
                                        }
                                        // The & codes are translated so the configured message can
                                        // carry colours.
                                        player.kickPlayer(ChatColor.translateAlternateColorCodes('&', kickMessage));
                                    }
                                }
                            }
                        }
                    }

                }.runTaskTimer(this, 0, (getConfig().getInt("kick-high-ping.interval-check-seconds")*20));
            }

            // Runs asynchronously so the network read never blocks the server thread. Any failure
            // is only logged and leaves updated untouched.
            Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
                try {
                    HttpsURLConnection con = (HttpsURLConnection) new URL("https://api.spigotmc.org/legacy/update.php?resource=81018").openConnection();
                    String latestversion;
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                        // Only the first line of the response is taken as the latest version
                        // string.
                        latestversion = reader.readLine();
                    }

                    // The comparison ignores case. If the response is empty, readLine returns
                    // null, equalsIgnoreCase(null) is false, and the plugin is treated as
                    // outdated.
                    if (!this.getDescription().getVersion().equalsIgnoreCase(latestversion)) {
                        Bukkit.getConsoleSender().sendMessage("§b§lBetterPing §r§cThere is a new update available. Update: §7https://www.spigotmc.org/resources/better-ping-check-your-ping-on-the-server.81018/updates");

                        updated = false;
                    } else {
                        updated = true;
                    }
                } catch (Exception e) {
                    // Any network or parsing failure lands here, so updated keeps whatever value
                    // it already had.
                    getLogger().info("Failed to check the update.");
                }
            });

            Bukkit.getConsoleSender().sendMessage(ChatColor.AQUA + "BetterPing ON");

            // Default keys are merged into the config and the default file is written out only
            // after setup has succeeded.
            getConfig().options().copyDefaults(true);
            saveDefaultConfig();
        } else {
            getLogger().severe("Failed to setup BetterPing!");
            getLogger().severe("Your server version is not compatible with this plugin!");
            // Disabling here stops the plugin from handling commands or events without a working
            // Ping.
            Bukkit.getPluginManager().disablePlugin(this);
        }
    }


    public void onDisable() {
        Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "BetterPing OFF");
    }


    /**
     * With no arguments it shows the sender's own ping, with one name it shows that player's ping,
     * and with "reload" it reloads the config. Any other argument count falls through to return
     * false.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        if(cmd.getName().equalsIgnoreCase("ping")) {

            if(args.length == 0) {
                if(sender instanceof Player) {
                    Player player = (Player) sender;

                    String pingMex = getConfig().getString("personal-ping-message");


                    if(pingMex.contains("%ping%")) {
                        pingMex = pingMex.replace("%ping%", ping.getPing(player)+"");
                    }
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', pingMex));

                } else {
                    // Console senders get this message because they have no ping of their own.
                    sender.sendMessage("§cYou have to be a player to use this command.");

                }
                return true;
            } else if(args.length == 1) {
                // Any single argument other than "reload" is treated as a player name. For
                // example, "/ping Steve" shows Steve's ping if he is online, and otherwise the
                // invalid-player message.
                if(!args[0].equalsIgnoreCase("reload")) {
                    if (Bukkit.getServer().getPlayer(args[0]) != null) {
                        Player target = Bukkit.getServer().getPlayer(args[0]);

                        String pingMex = getConfig().getString("others-ping-message");


                        // %u% is replaced before %ping%, so a player name that happens to contain
                        // "%ping%" would itself be replaced in the next step.
                        if (pingMex.contains("%u%")) {
                            pingMex = pingMex.replace("%u%", target.getName());
                        }

                        if (pingMex.contains("%ping%")) {
                            pingMex = pingMex.replace("%ping%", ping.getPing(target) + "");
                        }
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', pingMex));
                    } else {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("invalid-player")));
                    }
                    return true;

                }

                else {
                    // The reload needs either the ping.admin permission or op status. Returning
                    // false makes Bukkit show the command's usage text instead.
                    if(!sender.hasPermission("ping.admin") && !sender.isOp()) {
                        return false;
                    }

                    // The reload affects later reads of messages and the max-ping value, but the
                    // timer period set in onEnable keeps its old value.
                    reloadConfig();
                    sender.sendMessage(ChatColor.GREEN + "Config Reloaded!");
                    return true;
                }

            }
        }
        return false;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Only admins or ops are told about updates, and only once the update check has found a
        // different version.
        if(e.getPlayer().hasPermission("ping.admin") || e.getPlayer().isOp()) {
            if(!updated) {
                e.getPlayer().sendMessage("§b§lBetterPing §r§cThere is a new update available. Update: §7https://www.spigotmc.org/resources/better-ping-check-your-ping-on-the-server.81018/updates");
            }
        }
    }

}
