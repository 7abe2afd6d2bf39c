/* Stand-in for the Bukkit server: a short console server that loads one plug-in, for runs and tests here. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Loads one plug-in into plugins/<name>/ and runs its commands, events and tasks on one main thread,
 * a tick being 50 ms. Players get offline-mode UUIDs; the console and ops hold every permission.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final File pluginsFolder;
    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
    private final ExecutorService asyncThreads = Executors.newCachedThreadPool();
    private final List<Future<?>> asyncTasks = new CopyOnWriteArrayList<>();
    private final List<Map.Entry<Listener, Method>> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, StandInPlayer> online = new ConcurrentHashMap<>();
    private final Set<UUID> played = ConcurrentHashMap.newKeySet();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final StandInSender console = new StandInSender("CONSOLE", this) {
        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };
    private JavaPlugin plugin;

    public StandInServer(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    /** java -jar stubs.jar PLUGIN.jar: enables the plug-in, then takes console lines until stop. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("plugins"));
        server.enable(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandInServer.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.handle(line.trim());
        }
        System.exit(0);
    }

    /** A console line: join NAME, op NAME, /COMMAND ARGS (the console's) or NAME /COMMAND ARGS. */
    public void handle(String line) {
        String[] words = line.split("\\s+", 2);
        if (words.length == 2 && words[0].equals("join")) {
            join(words[1]);
        } else if (words.length == 2 && words[0].equals("op")) {
            op(words[1]);
        } else if (line.startsWith("/")) {
            dispatch(console, line);
        } else if (words.length == 2 && words[1].startsWith("/") && getPlayer(words[0]) != null) {
            dispatch(getPlayer(words[0]), words[1]);
        } else if (!line.isEmpty()) {
            System.out.println("Unknown line (join NAME, op NAME, /COMMAND, NAME /COMMAND, stop): " + line);
        }
    }

    /** Creates the main class that the loader's plugin.yml names and enables it. */
    public void enable(ClassLoader loader) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        call(() -> plugin.enable(this, description, pluginsFolder));
    }

    /** NAME comes online, counts as having played before, and the join event is fired. */
    public StandInPlayer join(String name) {
        StandInPlayer player = new StandInPlayer(name, this);
        call(() -> {
            online.put(name.toLowerCase(Locale.ROOT), player);
            played.add(player.getUniqueId());
            PlayerJoinEvent event = new PlayerJoinEvent(player);
            for (Map.Entry<Listener, Method> handler : handlers) {
                if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                    try {
                        handler.getValue().invoke(handler.getKey(), event);
                    } catch (ReflectiveOperationException e) {
                        // A handler that throws ends the loop, so the remaining handlers are not
                        // called; Bukkit logs the error and goes on to the next handler.
                        throw new IllegalStateException(e.getCause());
                    }
                }
            }
        });
        return player;
    }

    public void op(String name) {
        ops.add(name.toLowerCase(Locale.ROOT));
    }

    boolean isOp(String name) {
        return ops.contains(name.toLowerCase(Locale.ROOT));
    }

    boolean hasPlayed(UUID uuid) {
        return played.contains(uuid);
    }

    public StandInSender console() {
        return console;
    }

    /** The sender runs "/COMMAND ARGS"; when the plug-in returns false it gets the usage of plugin.yml. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.substring(1).trim().split("\\s+");
        String label = words[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        // Commands are looked up only by their plugin.yml name, so an alias declared there gives
        // "Unknown command." No declared permission is checked before onCommand either, unlike
        // Bukkit.
        Map<String, Object> declared = plugin.getDescription().getCommands().get(label);
        call(() -> {
            if (declared == null) {
                sender.sendMessage("Unknown command.");
            } else if (!plugin.onCommand(sender, new Command(label), label, args)) {
                sender.sendMessage(String.valueOf(declared.get("usage")).replace("<command>", label));
            }
        });
    }

    /** Lets the ticks pass, then waits for the asynchronous tasks and the main thread. */
    public void waitTicks(long ticks) throws Exception {
        Thread.sleep(ticks * 50);
        for (Future<?> task : asyncTasks) {
            task.get();
        }
        call(() -> { });
    }

    public void stop() {
        mainThread.shutdownNow();
        asyncThreads.shutdownNow();
    }

    /** Runs the task on the main thread and waits for it; what it throws is printed. */
    private void call(Runnable task) {
        try {
            mainThread.submit(task).get();
        } catch (ExecutionException e) {
            e.getCause().printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Runnable reporting(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        };
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        // The plugin argument is ignored here, where Bukkit rejects a null or disabled plug-in.
        // The returned task has nothing to cancel, so a scheduled run cannot be stopped.
        mainThread.schedule(reporting(task), delay * 50, TimeUnit.MILLISECONDS);
        return new BukkitTask() { };
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        asyncTasks.add(asyncThreads.submit(reporting(task)));
        return new BukkitTask() { };
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public handler methods are found, and they are later called in registration order.
        // Bukkit also finds the listener class's own non-public handlers and orders calls by each
        // annotation's priority.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public boolean getOnlineMode() {
        // Fixed at false here, where Bukkit reports the server's configured setting.
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    @Override
    public Player getPlayer(String name) {
        return online.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayer(name);
        return player != null ? player : new StandInPlayer(name, this);
    }

    @Override
    public int broadcastMessage(String message) {
        online.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return online.size();
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }
}
