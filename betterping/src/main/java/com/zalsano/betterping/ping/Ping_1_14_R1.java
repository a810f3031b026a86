/*
 * Reads ping from the internal player handle's ping field through the CraftBukkit v1_14_R1
 * classes.
 */
package com.zalsano.betterping.ping;

import org.bukkit.craftbukkit.v1_14_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class Ping_1_14_R1 implements Ping {
    @Override
    public int getPing(Player player) {
        return ((CraftPlayer) player).getHandle().ping;
    }
}
