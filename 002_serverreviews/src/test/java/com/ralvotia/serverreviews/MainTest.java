/*
 * Checks that a star count outside 1 to 5 gets the usage line, and that config.yml keeps a total
 * for each star count, counting player and console reviews alike.
 */
package com.ralvotia.serverreviews;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** The commands of part 002 beside those that ReviewsTest runs. */
class MainTest extends ReviewsTest {

	@Test
	void reviewGivesTheUsageForAWrongStarCountAndCountsEachStarInConfig() {
		StandInPlayer alice = server.join("Alice");
		assertEquals(List.of("/review <1-5> <reason>"), run(alice, "/review 6 wow"));
		run(alice, "/review 4 good");
		run(server.console(), "/review 4 fine");
		// The file is read fresh from disk, so the count must have been saved.
		assertEquals(2, YamlConfiguration.loadConfiguration(new File(folder, "config.yml")).getInt("4StarReviews"));
	}
}
