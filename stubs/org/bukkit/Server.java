// A plain stand-in for a Bukkit server, and for the Bukkit API's Server: it loads the plug-in named by plugin.yml,
// takes each line of standard input as a command typed by one console player and prints what that player is sent;
// the player is an operator when the first argument is "op".
package org.bukkit;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Properties;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    private final PluginManager pluginManager = new PluginManager();

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    // Becomes the server that Bukkit.getServer() returns, creates the class that plugin.yml names as main and enables it.
    public static Server load() throws Exception {
        Server server = new Server();
        Bukkit.server = server;
        Properties description = new Properties(); // plugin.yml holds only "key: value" lines
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            description.load(in);
        }
        ((JavaPlugin) Class.forName(description.getProperty("main")).getDeclaredConstructor().newInstance()).onEnable();
        return server;
    }

    public static void main(String[] args) throws Exception {
        Server server = load();
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        boolean op = args.length > 0 && args[0].equals("op");
        Player player = new Player() {
            @Override
            public void sendMessage(String message) {
                out.println(message);
            }

            @Override
            public boolean isOp() {
                return op;
            }
        };
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            server.getPluginManager().callEvent(new PlayerCommandPreprocessEvent(player, line));
        }
    }
}
