/* Stand-in: the v1_7_R4 server, whose package names its version. */
package org.bukkit.craftbukkit.v1_7_R4;

public class CraftServer extends org.bukkit.craftbukkit.CraftServer {
}
