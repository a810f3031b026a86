/* Stand-in: a player of the v1_7_R4 server, whose handle's ping Ping_1_7_R4 reads. */
package org.bukkit.craftbukkit.v1_7_R4.entity;

public class CraftPlayer extends org.bukkit.craftbukkit.entity.CraftPlayer {
}
