/* Stand-in: the v1_19_R3 server, whose package names its version. */
package org.bukkit.craftbukkit.v1_19_R3;

public class CraftServer extends org.bukkit.craftbukkit.CraftServer {
}
