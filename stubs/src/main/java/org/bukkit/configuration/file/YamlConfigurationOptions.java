/* Stand-in for Bukkit's YamlConfigurationOptions: how a configuration is saved. */
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

	boolean copyDefaults;
	String header;

	/**
	 * With true, saving writes the defaults that have no value of their own.
	 */
	public YamlConfigurationOptions copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}

	/**
	 * Comment lines written at the top of the saved file.
	 */
	public YamlConfigurationOptions header(String value) {
		header = value;
		return this;
	}
}
