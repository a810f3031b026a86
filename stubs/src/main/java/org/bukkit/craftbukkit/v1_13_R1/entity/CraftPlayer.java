/* Stand-in: a player of the v1_13_R1 server, whose handle's ping Ping_1_13_R1 reads. */
package org.bukkit.craftbukkit.v1_13_R1.entity;

public class CraftPlayer extends org.bukkit.craftbukkit.entity.CraftPlayer {
}
