/*
 * Returns Player.getPing directly and needs no version-specific internal classes.
 */
package com.zalsano.betterping.ping;

import org.bukkit.entity.Player;

public class Ping_1_20_R2 implements Ping {
	@Override
	public int getPing(Player player) {
		return player.getPing();
	}
}
