/* Stand-in: a player of the v1_9_R2 server, whose handle's ping Ping_1_9_R2 reads. */
package org.bukkit.craftbukkit.v1_9_R2.entity;

public class CraftPlayer extends org.bukkit.craftbukkit.entity.CraftPlayer {
}
