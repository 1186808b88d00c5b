// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit.event;

public enum EventPriority {
    /**
     * Bukkit also has LOWEST through HIGHEST.
     */
    MONITOR
}
