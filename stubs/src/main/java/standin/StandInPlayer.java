/* Stand-in for the Bukkit server: a short console server that loads one plug-in, for runs and tests here. */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.entity.Player;

/** A player with the offline-mode UUID of its name. */
public class StandInPlayer extends StandInSender implements Player {
    private final UUID uuid;

    StandInPlayer(String name, StandInServer server) {
        super(name, server);
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean hasPlayedBefore() {
        return server.hasPlayed(uuid);
    }
}
