/*
 * PlaceholderAPI expansion registered under the identifier betterping that serves
 * %betterping_ping% from Main's playersPing cache. Because persist returns true, it stays
 * registered when PlaceholderAPI reloads.
 */
package com.zalsano.betterping;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

public class Placeholder extends PlaceholderExpansion {
	
	private final Main plugin; 
	
    public Placeholder(Main pl) {
    	plugin = pl;
	}
    
    @Override
    public String getAuthor() {
        return "PluginAuthor";
    }

    @Override
    public String getIdentifier() {
        return "betterping";
    }

    @Override
    public String getVersion() {
        return this.plugin.getDescription().getVersion();
    }
    
    @Override
    public boolean persist() {
        return true;
    }

    /**
     * An online player with no cached entry yields 0, while any other parameter or an offline
     * player yields an empty string.
     */
    @Override
    public String onRequest(OfflinePlayer player, String identifier) {
        
        if(identifier.equals("ping") && player.isOnline()){
        	return String.valueOf(plugin.playersPing.getOrDefault(player.getUniqueId(), 0));
          
        }else {
        	return "";
        }
        
    }

}
