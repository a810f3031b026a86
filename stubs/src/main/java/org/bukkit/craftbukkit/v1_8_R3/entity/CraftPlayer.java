/* Stand-in: a player of the v1_8_R3 server, whose handle's ping Ping_1_8_R3 reads. */
package org.bukkit.craftbukkit.v1_8_R3.entity;

public class CraftPlayer extends org.bukkit.craftbukkit.entity.CraftPlayer {
}
