/*
 * Version adapter contract that returns a player's current ping for the running server.
 */
package com.zalsano.betterping.ping;

import org.bukkit.entity.Player;

public interface Ping {
	int getPing(Player player);
}
