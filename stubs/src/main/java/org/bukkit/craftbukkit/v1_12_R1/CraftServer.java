/* Stand-in: the v1_12_R1 server, whose package names its version. */
package org.bukkit.craftbukkit.v1_12_R1;

public class CraftServer extends org.bukkit.craftbukkit.CraftServer {
}
