/*
 * Watches commands typed by server operators and answers /timings show and /timings list from the
 * reports in Main, cancelling the command when a report returns true. Options after the command
 * words can come in any order: -n takes the next word as a file number, and -a lifts the entry
 * limit.
 */
package ru.BelteTro;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class PlayerListener implements Listener {

    public PlayerListener(Main instance) {

    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        // Commands from non-operators return here untouched.
        if (!event.getPlayer().isOp()) {
            return;
        }
        if (event.getMessage().startsWith("/timings show")) {
            String msg = event.getMessage();
            String[] args = msg.split(" ");
            int num = -1;
            boolean showAll = false;

            int argNum = 0;
            for (String argument : args) {
                // The first word is skipped, and 'show' matches neither option.
                if (argNum != 0) {
                    if (argument.equalsIgnoreCase("-n")) {
                        try {
                            // A missing or non-numeric value after -n cancels the command with an
                            // error message, and a later -n overrides an earlier one.
                            num = Integer.valueOf(args[argNum + 1]);
                        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                            event.setCancelled(true);
                            event.getPlayer().sendMessage("§cЗначение должно быть числовым.");
                            return;
                        }
                    } else if (argument.equalsIgnoreCase("-a")) {
                        showAll = true;
                    }
                }

                argNum++;
            }

            if (Main.showTimings(event.getPlayer(), num, showAll)) {
                event.setCancelled(true);
            }
        } else if (event.getMessage().equals("/timings list")) {
            if (Main.showTimingsFiles(event.getPlayer())) {
                event.setCancelled(true);
            }
        }
    }
}
