// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit.plugin.java;

public abstract class JavaPlugin {

    public void onEnable() {
    }
}
