/*
 * Before each test a fresh test server enables the plug-in in an empty temporary plugins folder,
 * and after it the server is stopped, so every test starts from the files that enabling writes.
 * Commands go through run, which counts the sender's messages before dispatch and returns only the
 * ones added after, with color codes removed. stored() reads players.yml straight from disk, so
 * assertions see only what the plug-in saved. Joins, timed tasks and update checks are driven
 * through server.join and server.waitTicks.
 */
package com.ralvotia.serverreviews;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInSender;
import standin.StandInServer;

/**
 * The commands that both parts share, run in the stand-in server as players and the console would;
 * each part's MainTest extends it with its own.
 */
abstract class ReviewsTest {

	/**
	 * JUnit gives each test its own empty folder, so no test sees another's files.
	 */
	@TempDir
	File plugins;
	File folder;
	/**
	 * Some tests replace this to restart the server, so helpers read the field each time.
	 */
	StandInServer server;

	@BeforeEach
	void start() throws Exception {
		folder = new File(plugins, "ServerReviews");
		server = new StandInServer(plugins);
		server.enable(getClass().getClassLoader());
	}

	@AfterEach
	void stop() {
		// A test that restarts the server leaves the new one here, and it is stopped too.
		server.stop();
	}

	// the messages the line gives the sender, color codes left out
	List<String> run(StandInSender sender, String line) {
		// Counting first keeps messages from earlier commands and broadcasts out of the result.
		int before = sender.messages().size();
		server.dispatch(sender, line);
		return received(sender, before);
	}

	static List<String> received(StandInSender sender, int from) {
		List<String> messages = sender.messages();
		// A section sign and the character after it form one color code; dropping the pair leaves
		// the plain text, so "§aThanks" becomes "Thanks".
		return messages.subList(from, messages.size()).stream().map(m -> m.replaceAll("\u00A7.", "")).toList();
	}

	FileConfiguration stored() {
		// A missing file loads as an empty configuration, so reads give 0 or null instead of
		// failing.
		return YamlConfiguration.loadConfiguration(new File(folder, "players.yml"));
	}

	@Test
	void enableWritesTheDataFilesAndKeepsAnEditedMessagesFile() throws Exception {
		for (String name : new String[] {"config.yml", "messages.yml", "players.yml"}) {
			assertTrue(new File(folder, name).isFile(), name);
		}
		File messages = new File(folder, "messages.yml");
		// After the restart, /srreload must answer with the edited wording, which shows enabling
		// kept the existing messages.yml.
		Files.writeString(messages.toPath(), Files.readString(messages.toPath()).replace("has been reloaded", "is fresh"));
		server.stop();
		server = new StandInServer(plugins);
		server.enable(getClass().getClassLoader());
		assertEquals(List.of("ServerReviews is fresh."), run(server.console(), "/srreload"));
	}

	@Test
	void reviewIsStoredUnderTheSendersUuidAndBroadcast() {
		StandInPlayer alice = server.join("Alice");
		StandInPlayer bob = server.join("Bob");
		assertEquals(List.of("Thank you for your 5 star review!", "Alice rated the server 5 stars: great server "),
				run(alice, "/review 5 great server"));
		// Bob gets only the broadcast line, so the thanks goes to the sender alone.
		assertEquals(List.of("Alice rated the server 5 stars: great server "), received(bob, 0));
		assertEquals(5, stored().getInt("Players." + alice.getUniqueId() + ".Stars"));
		assertEquals("great server ", stored().getString("Players." + alice.getUniqueId() + ".Reason"));
		assertEquals("Alice", stored().getString("Players." + alice.getUniqueId() + ".Username"));
		// The $ and backslash must come through as typed; in a String.replaceAll replacement they
		// would be read as a group reference and an escape.
		assertEquals(List.of("Thank you for your 4 star review!", "Bob rated the server 4 stars: worth $5 a\\b "), run(bob, "/review 4 worth $5 a\\b"));

		run(server.console(), "/review 2 too quiet");
		assertEquals("CONSOLE", stored().getString("Players.00000000-0000-0000-0000-000000000000.Username"));
	}

	@Test
	void reviewRefusesASecondReviewAndAMissingReason() {
		StandInPlayer alice = server.join("Alice");
		assertEquals(List.of("Invalid arguments."), run(alice, "/review 4"));
		assertEquals(List.of("Invalid arguments."), run(alice, "/review"));
		run(alice, "/review 4 good");
		assertEquals(List.of("You have already reviewed the server."), run(alice, "/review 1 bad"));
		// The refused second review leaves the first one's stars in place.
		assertEquals(4, stored().getInt("Players." + alice.getUniqueId() + ".Stars"));
	}

	@Test
	void reviewsGivesTheAverageAndTheCountOfEachStar() {
		assertEquals(List.of("The server has no reviews yet."), run(server.console(), "/reviews"));
		run(server.join("Alice"), "/review 5 a");
		run(server.join("Bob"), "/review 4 b");
		run(server.join("Carol"), "/review 4 c");
		run(server.console(), "/review 1 d");
		// Stars 5, 4, 4 and 1 sum to 14 over 4 reviews, an average of 3.5; a single star is
		// written "1 star".
		assertEquals(List.of("Server rating: 3.5 stars from 4 reviews", "5 stars: 1", "4 stars: 2", "3 stars: 0", "2 stars: 0", "1 star: 1"),
				run(server.console(), "/reviews"));
	}

	@Test
	void seereviewShowsAReviewOrSaysWhyNot() {
		run(server.join("Alice"), "/review 3 fine");
		server.join("Bob");
		assertEquals(List.of("Alice rated the server 3 stars: fine "), run(server.console(), "/seereview Alice"));
		assertEquals(List.of("That player has not reviewed the server."), run(server.console(), "/seereview Bob"));
		// A name that never joined gets a message different from a known player with no review.
		assertEquals(List.of("That player has never joined the server."), run(server.console(), "/seereview Nobody"));
		assertEquals(List.of("Invalid arguments."), run(server.console(), "/seereview"));
		run(server.join("Carol"), "/review 4 $1 off");
		assertEquals(List.of("Carol rated the server 4 stars: $1 off "), run(server.console(), "/seereview Carol"));
	}

	@Test
	void reviewlistShowsFiveReviewsAPage() {
		for (int i = 1; i <= 7; i++) {
			run(server.join("P" + i), "/review 5 r" + i);
		}
		List<String> first = run(server.console(), "/reviewlist 1");
		// Page 1 is a header, five reviews and a footer, seven lines in all.
		assertEquals(7, first.size());
		assertEquals("--- Reviews, page 1 ---", first.get(0));
		assertEquals("1. P1 (5 stars): r1 ", first.get(1));
		assertEquals("--- /reviewlist 2 for the next page ---", first.get(6));
		assertEquals(List.of("--- Reviews, page 2 ---", "6. P6 (5 stars): r6 ", "7. P7 (5 stars): r7 ", "--- /reviewlist 3 for the next page ---"),
				run(server.console(), "/reviewlist 2"));
		// A page past the end still gets its header and footer, with no entries.
		assertEquals(List.of("--- Reviews, page 9 ---", "--- /reviewlist 10 for the next page ---"), run(server.console(), "/reviewlist 9"));
		// A page that is not a number gives page 1.
		assertEquals(first, run(server.console(), "/reviewlist next"));
		run(server.join("Q"), "/review 1 $1 a\\b");
		// Q's review is the eighth, so on page 2 it follows the header and entries 6 and 7, at
		// index 3; the list writes "1 stars" here.
		assertEquals("8. Q (1 stars): $1 a\\b ", run(server.console(), "/reviewlist 2").get(3));
	}

	@Test
	void srreloadTakesEditsFromDiskAndRestoresADeletedMessagesFile() throws Exception {
		// The key is not a UUID, and the list still shows Zed, so the shown name comes from the
		// stored Username.
		Files.writeString(new File(folder, "players.yml").toPath(), "Players:\n  x:\n    Stars: 2\n    Reason: slow\n    Username: Zed\n");
		Files.writeString(new File(folder, "config.yml").toPath(), "ShowReviewsonJoin: true\n2StarReviews: 1\n");
		Files.delete(new File(folder, "messages.yml").toPath());
		assertEquals(List.of("ServerReviews has been reloaded."), run(server.console(), "/srreload"));
		assertTrue(new File(folder, "messages.yml").isFile());
		// One review of 2 stars gives 2.0, so the rewritten files were read.
		assertEquals("Server rating: 2.0 stars from 1 reviews", run(server.console(), "/reviews").get(0));
		// No trailing space, because this reason was written to the file by hand.
		assertEquals("1. Zed (2 stars): slow", run(server.console(), "/reviewlist 1").get(1));
	}

	@Test
	void joiningOpsAreToldOfANewerVersion() throws Exception {
		// UpdateChecker appends the resource id to the base address, so with the property set to
		// this folder's file URL, the check reads this file.
		File updates = new File(plugins, "81728");
		System.setProperty("serverreviews.updateurl", plugins.toURI().toString());
		Files.writeString(updates.toPath(), "9.9");
		server.op("Bob");
		StandInPlayer bob = server.join("Bob");
		StandInPlayer alice = server.join("Alice");
		// waitTicks(0) lets the checks started by the joins finish before the messages are read.
		server.waitTicks(0);
		assertEquals(List.of("There is a new update available for ServerReviews"), received(bob, 0));
		// Alice is not an op, so she hears nothing of the update.
		assertEquals(List.of(), alice.messages());

		// An older version and then a missing file must both send nothing; a missing file makes
		// openStream fail, and the checker only logs that.
		Files.writeString(updates.toPath(), "1.0");
		server.op("Carol");
		StandInPlayer carol = server.join("Carol");
		server.waitTicks(0);
		Files.delete(updates.toPath());
		server.op("Dave");
		StandInPlayer dave = server.join("Dave");
		server.waitTicks(0);
		assertEquals(List.of(), carol.messages());
		assertEquals(List.of(), dave.messages());
	}

	@Test
	void joiningPlayersGetTheReviewsAfterFiveSecondsWhenShowReviewsonJoinIsOn() throws Exception {
		StandInPlayer alice = server.join("Alice");
		assertEquals(List.of(), alice.messages());
		// 100 ticks at 50 ms each is the five seconds before the join summary.
		server.waitTicks(100);
		assertEquals(List.of("The server has no reviews yet."), received(alice, 0));

		run(alice, "/review 4 good");
		StandInPlayer bob = server.join("Bob");
		File config = new File(folder, "config.yml");
		// Turning the option off affects only joins after the reload: Bob, who joined before it,
		// still gets the summary and Carol does not.
		Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("ShowReviewsonJoin: true", "ShowReviewsonJoin: false"));
		run(server.console(), "/srreload");
		StandInPlayer carol = server.join("Carol");
		server.waitTicks(100);
		assertEquals(List.of("Server rating: 4.0 stars from 1 reviews", "5 stars: 0", "4 stars: 1", "3 stars: 0", "2 stars: 0", "1 star: 0"),
				received(bob, 0));
		assertEquals(List.of(), carol.messages());
	}
}
