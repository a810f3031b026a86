/* Stand-in: a player of the v1_13_R2 server, whose handle's ping Ping_1_13_R2 reads. */
package org.bukkit.craftbukkit.v1_13_R2.entity;

public class CraftPlayer extends org.bukkit.craftbukkit.entity.CraftPlayer {
}
