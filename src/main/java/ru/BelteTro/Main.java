/*
 * Registers a command listener on enable and serves two static reports to a player from the
 * timings directory in the server's working directory: a numbered list of its files, and one
 * file's report parsed into entries ranked by time. Both reports sort file names by the digits
 * they contain, so a number shown in the list picks the same file in the detailed report. Their
 * boolean result tells the caller whether the command was fully handled and should be cancelled.
 */
package ru.BelteTro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    @Override
    public void onEnable() {
        // The listener calls back into the static methods here, and its constructor does not keep
        // the plugin instance passed to it.
        Bukkit.getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
    }

    /**
     * Returns true after an error message or when the entry limit is reached, and false when every
     * entry fit under the limit. num is a 1-based position in the sorted file list, and zero or
     * negative picks the last file, the one with the largest number.
     */
    public static boolean showTimings(Player pl, int num, boolean showAll) {
        File dir = new File("timings" + File.separator);

        if (!dir.exists()) {
            pl.sendMessage("§cДиректория с таймингами не найдена.");
            return true;
        }

        File[] listOfFiles = dir.listFiles();
        int lastFileID = listOfFiles.length;
        if (lastFileID < 1) {
            pl.sendMessage("§cНе найдено ни одного файла таймингов.");
            return true;
        }
        // With 5 files, num 6 is rejected, while num -1 becomes 5.
        if (num > 0) {
            if (num > lastFileID) {
                pl.sendMessage("§cФайл таймингов с таким номером не найден. Испольуйте §6/timings list§c для получения списка файлов.");
                return true;
            }
        } else {
            num = lastFileID;
        }

        List<String> files = new ArrayList<>();

        for (File file : listOfFiles) {
            files.add(file.getName());
        }

        // Files are ordered by the integer formed from all digits in the name, so timings2.txt (2)
        // comes before timings10.txt (10). Names without digits count as 0, and equal keys keep
        // their relative order because the sort is stable.
        files.sort(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return extractInt(o1) - extractInt(o2);
            }

            int extractInt(String s) {
                String num = s.replaceAll("\\D", "");
                // return 0 if no digits found
                return num.isEmpty() ? 0 : Integer.parseInt(num);
            }
        });

        File selectedFile = new File("timings" + File.separator + files.get(num - 1));

        Map<String, Long> map = new HashMap<>();
        Long full = 0L;

        try (BufferedReader br = new BufferedReader(new FileReader(selectedFile))) {
            String line;

            while ((line = br.readLine()) != null) {
                long time = -1L;
                String origTime = "";

                if (line.contains("Time: ")) {
                    // The Full Server Tick line's time, cut the same way as below, is the total
                    // that every percentage is taken against.
                    if (line.contains("Full Server Tick")) {
                        full = Long.valueOf(line.split("Time: ")[1].split(" ")[0].substring(0, line.split("Time: ")[1].split(" ")[0].length() - 9));
                    }

                    // Only values above 1000000000 are kept, cut to whole units by dropping their
                    // last nine digits, so 2500000000 becomes 2. Smaller or non-numeric times
                    // leave time at -1, and the line is skipped.
                    try {
                        origTime = line.split("Time: ")[1].split(" ")[0];
                        if (Long.valueOf(origTime) > 1000000000L) {
                            time = Long.valueOf(line.split("Time: ")[1].split(" ")[0].substring(0, line.split("Time: ")[1].split(" ")[0].length() - 9));
                        }
                    } catch (NumberFormatException e) {

                    }

                    if (time > 0) {
                        // The key is the line without its time field and with four-space runs
                        // folded to one, so '    Chunk Load Time: 2500000000 Count: 7' becomes '
                        // Chunk Load Count: 7'. A repeated key keeps the later line's time.
                        map.put(line.replace(" Time: " + origTime, "").replace("    ", " "), time);
                    }
                }
            }

        } catch (IOException e) {

        }

        // Sort
        Map<String, Long> sortedNewMap = map
                .entrySet()
                .stream()
                .sorted((Map.Entry.<String, Long>comparingByValue().reversed()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e2, LinkedHashMap::new));

        // Entries are sent highest time first, which the LinkedHashMap built above preserves. Up
        // to 30 are sent, or 10000 with showAll, and reaching the limit returns true at once.
        int displayed = 0;
        int count = 30;

        if (showAll) {
            count = 10000;
        }

        for (Map.Entry<String, Long> entry : sortedNewMap.entrySet()) {
            displayed ++;
            // Each line shows the time, its share of the full tick and the entry text, with colour
            // codes placed before the Count, Avg and Violations labels.
            pl.sendMessage("§c" + entry.getValue() + " §2(" + calculatePercentage(entry.getValue(), full) + "%) " + "§e:§b" + entry.getKey().replace("Count: ", "§7Count: ").replace("Avg: ", "§6Avg: ").replace("Violations: ", "§4Violations: "));
            if (displayed == count)
                return true;
        }

        // Running out of entries before the limit ends here with false, so the listener leaves the
        // command uncancelled.
        return false;
    }

    /**
     * Lists every file name with its 1-based position in the same digit order that showTimings
     * uses, and that position is the value to pass with -n.
     */
    public static boolean showTimingsFiles(Player pl) {
        File dir = new File("timings" + File.separator);

        if (!dir.exists()) {
            pl.sendMessage("§cДиректория с таймингами не найдена.");
            return true;
        }

        File[] listOfFiles = dir.listFiles();
        int lastFileID = listOfFiles.length - 1;
        if (lastFileID < 0) {
            pl.sendMessage("§cНе найдено ни одного файла таймингов.");
            return true;
        }

        List<String> files = new ArrayList<>();

        for (File file : listOfFiles) {
            files.add(file.getName());
        }

        files.sort(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return extractInt(o1) - extractInt(o2);
            }

            int extractInt(String s) {
                String num = s.replaceAll("\\D", "");
                // return 0 if no digits found
                return num.isEmpty() ? 0 : Integer.parseInt(num);
            }
        });

        int count = 0;

        for (String file : files) {
            count++;
            pl.sendMessage("§6" + count + " §c> §7" + file);
        }

        return true;
    }

    /**
     * Returns a new insertion-ordered map with entries from highest to lowest value. Equal values
     * come out in reverse of their order after the stable ascending sort.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map)
    {
        List<Map.Entry<K, V>> list = new ArrayList<>(map.entrySet());

        list.sort(Map.Entry.comparingByValue());
        Collections.reverse(list);

        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    private static int calculatePercentage(double obtained, double total) {
        // Rounds to the nearest whole percent, so an obtained value of 2 out of a total of 50
        // gives 4.
        return (int) Math.round(obtained * 100 / total);
    }
}
