/* Stand-in: the v1_9_R2 server, whose package names its version. */
package org.bukkit.craftbukkit.v1_9_R2;

public class CraftServer extends org.bukkit.craftbukkit.CraftServer {
}
