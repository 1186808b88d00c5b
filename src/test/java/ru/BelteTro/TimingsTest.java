package ru.BelteTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TimingsTest {

    /**
     * Relative path, resolved against the working directory, where the tests expect the command to
     * find its reports.
     */
    private static final File DIR = new File("timings");
    /**
     * Shared by every test and loaded only once in enable().
     */
    private static Server server;
    private final List<String> messages = new ArrayList<>();
    /**
     * JUnit makes a new instance per test, so each test starts as an operator. The player reads
     * this field on every isOp call.
     */
    private boolean op = true;

    @BeforeAll
    static void enable() throws Exception {
        server = Server.load();
    }

    @BeforeEach
    void clean() {
        // listFiles gives null when the directory is absent, so an empty array is looped over
        // instead.
        File[] files = DIR.listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        // Removing the directory itself lets refusesWithAMessage see the case where there is no
        // directory at all.
        DIR.delete();
    }

    /**
     * Clears the collected replies first, so the assertions see only this command's messages. The
     * event is returned so callers can check whether it was cancelled.
     */
    private PlayerCommandPreprocessEvent type(String command) throws Exception {
        messages.clear();
        Player player = new Player() {
            @Override
            public void sendMessage(String message) {
                messages.add(message);
            }

            @Override
            public boolean isOp() {
                return op;
            }
        };
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, command);
        server.getPluginManager().callEvent(event);
        return event;
    }

    /**
     * With no lines, the report is an empty file.
     */
    private void report(String name, String... lines) throws IOException {
        DIR.mkdir();
        Files.write(new File(DIR, name).toPath(), Arrays.asList(lines));
    }

    @Test
    void listNumbersFilesByTheNumberInTheirNames() throws Exception {
        report("timings10.txt");
        report("timings.txt");
        report("timings2.txt");
        // Files are numbered by the number in their names, not alphabetically: timings.txt has
        // none and comes first, and timings10.txt comes after timings2.txt.
        assertTrue(type("/timings list").isCancelled());
        assertEquals(Arrays.asList("§61 §c> §7timings.txt", "§62 §c> §7timings2.txt", "§63 §c> §7timings10.txt"), messages);
        // A non-operator's command is neither cancelled nor answered.
        op = false;
        assertFalse(type("/timings list").isCancelled());
        assertEquals(Collections.emptyList(), messages);
    }

    @Test
    void showListsEntriesOverOneSecondHeaviestFirst() throws Exception {
        // Times are in nanoseconds: 120000000000 shows as 120, and 30 is 25% of 120. Entity Tick
        // is exactly one second and is left out.
        report("timings2.txt",
                "    Chunk Load Time: 30000000000 Count: 10 Avg: 3000000000 Violations: 1",
                "    ** Full Server Tick Time: 120000000000 Count: 2400 Avg: 50000000 Violations: 3",
                "    Entity Tick Time: 1000000000 Count: 5 Avg: 1 Violations: 0");
        // Without -n, the highest-numbered file is shown, so "show" displays this one. "-n 1" is
        // the first listed file, timings2.txt.
        report("timings10.txt", "    ** Full Server Tick Time: 60000000000 Count: 1200 Avg: 50000000 Violations: 0");
        type("/timings show -n 1");
        assertEquals(Arrays.asList(
                "§c120 §2(100%) §e:§b ** Full Server Tick §7Count: 2400 §6Avg: 50000000 §4Violations: 3",
                "§c30 §2(25%) §e:§b Chunk Load §7Count: 10 §6Avg: 3000000000 §4Violations: 1"), messages);
        type("/timings show");
        assertEquals(Arrays.asList("§c60 §2(100%) §e:§b ** Full Server Tick §7Count: 1200 §6Avg: 50000000 §4Violations: 0"), messages);
    }

    @Test
    void showStopsAtThirtyLinesUnlessAll() throws Exception {
        String[] lines = new String[31];
        for (int i = 0; i < lines.length; i++) {
            // Task i takes i+2 seconds, so the heaviest is Task 30 at 32.
            lines[i] = "    Task " + i + " Time: " + (i + 2) + "000000000 Count: 1";
        }
        report("timings.txt", lines);
        type("/timings show");
        assertEquals(30, messages.size());
        assertTrue(messages.get(0).startsWith("§c32 "));
        type("/timings show -a");
        assertEquals(31, messages.size());
    }

    /**
     * The command is passed as the assertion message, so a failure names it.
     */
    private void assertRefused(String command, String message) throws Exception {
        assertTrue(type(command).isCancelled(), command);
        assertEquals(Arrays.asList(message), messages, command);
    }

    @Test
    void refusesWithAMessage() throws Exception {
        assertRefused("/timings list", "§cДиректория с таймингами не найдена.");
        assertRefused("/timings show", "§cДиректория с таймингами не найдена.");
        // The directory now exists but holds no files.
        DIR.mkdir();
        assertRefused("/timings list", "§cНе найдено ни одного файла таймингов.");
        assertRefused("/timings show", "§cНе найдено ни одного файла таймингов.");
        report("timings.txt");
        // Only one file is listed, so 2 is out of range.
        assertRefused("/timings show -n 2", "§cФайл таймингов с таким номером не найден. Испольуйте §6/timings list§c для получения списка файлов.");
        assertRefused("/timings show -n x", "§cЗначение должно быть числовым.");
        assertRefused("/timings show -n", "§cЗначение должно быть числовым.");
    }

    @Test
    void sortByValuePutsTheHighestFirst() {
        Map<String, Long> map = new HashMap<>();
        map.put("a", 1L);
        map.put("b", 3L);
        map.put("c", 2L);
        // Values 3, 2 and 1 give keys b, c, a, which the returned map's iteration order must keep.
        assertEquals(Arrays.asList("b", "c", "a"), new ArrayList<>(Main.sortByValue(map).keySet()));
    }
}
