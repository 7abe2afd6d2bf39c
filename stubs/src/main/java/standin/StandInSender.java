/* Stand-in for the Bukkit server: a short console server that loads one plug-in, for runs and tests here. */
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.CommandSender;

/** The console or a player: what it is sent prints as [NAME] text, color codes left out, and is kept. */
public class StandInSender implements CommandSender {
    private final String name;
    final StandInServer server;
    private final List<String> messages = new CopyOnWriteArrayList<>();

    StandInSender(String name, StandInServer server) {
        this.name = name;
        this.server = server;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message.replaceAll("\u00A7.", ""));
    }

    @Override
    public boolean hasPermission(String name) {
        return server.isOp(this.name);
    }

    /** What it was sent, oldest first. */
    public List<String> messages() {
        return messages;
    }
}
