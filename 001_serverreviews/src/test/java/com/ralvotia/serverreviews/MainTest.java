/*
 * Checks the star-count check of /review and the /deletereview and /changereview commands, sending
 * each line through the shared run helper and reading the result back from players.yml with
 * stored().
 */
package com.ralvotia.serverreviews;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** The commands of part 001 beside those that ReviewsTest runs. */
class MainTest extends ReviewsTest {

	@Test
	void reviewRefusesAWrongStarCount() {
		// Six is outside 1 to 5, so only the star message comes back.
		assertEquals(List.of("Pick 1 to 5 stars."), run(server.join("Alice"), "/review 6 wow"));
	}

	@Test
	void deletereviewRemovesOnesOwnOrWithThePermissionAnothers() {
		StandInPlayer alice = server.join("Alice");
		StandInPlayer bob = server.join("Bob");
		run(alice, "/review 2 meh");
		run(bob, "/review 5 yes");
		// Naming another player needs a permission Alice lacks here, so Bob's review stays for the
		// steps after the op.
		assertEquals(List.of("You do not have permission to do that."), run(alice, "/deletereview Bob"));
		assertEquals(List.of("Your review has been deleted."), run(alice, "/deletereview"));
		// A second delete finds nothing, which shows the first one removed the entry.
		assertEquals(List.of("You have no review to delete."), run(alice, "/deletereview"));
		server.op("Alice");
		assertEquals(List.of("Bob's review has been deleted."), run(alice, "/deletereview Bob"));
		assertEquals(List.of("That player has no review to delete."), run(alice, "/deletereview Bob"));
		// The Players section must still exist with no keys left; a missing section would make
		// getConfigurationSection give null and this line throw.
		assertFalse(stored().getConfigurationSection("Players").getKeys(false).iterator().hasNext());
	}

	@Test
	void changereviewChangesAnExistingReview() {
		StandInPlayer alice = server.join("Alice");
		assertEquals(List.of("You have not reviewed the server yet."), run(alice, "/changereview 3 hm"));
		run(alice, "/review 2 meh");
		assertEquals(List.of("Pick 1 to 5 stars."), run(alice, "/changereview 0 no"));
		assertEquals(List.of("Your review has been changed to 4 stars."), run(alice, "/changereview 4 better now"));
		assertEquals(4, stored().getInt("Players." + alice.getUniqueId() + ".Stars"));
		// Each word of the reason is stored with a space after it, so "better now" keeps a
		// trailing space.
		assertEquals("better now ", stored().getString("Players." + alice.getUniqueId() + ".Reason"));
	}
}
