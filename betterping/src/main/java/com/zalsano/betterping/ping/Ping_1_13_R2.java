/*
 * Reads ping from the internal player handle's ping field through the CraftBukkit v1_13_R2
 * classes.
 */
package com.zalsano.betterping.ping;

import org.bukkit.craftbukkit.v1_13_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class Ping_1_13_R2 implements Ping {
    @Override
    public int getPing(Player player) {
        return ((CraftPlayer) player).getHandle().ping;
    }
}
