/*
 * Runs a server-review plugin: each player can give the server one rating of 1 to 5 stars with a
 * reason, and anyone can see totals, a single review or a paged list. onEnable builds the
 * FileManager and prepares config.yml, players.yml and messages.yml, and onCommand then dispatches
 * on the command name. Per-star counters live in config.yml, and one record per player UUID
 * (Stars, Reason, Username) lives in players.yml. Every text shown comes from messages.yml with
 * %placeholders% filled in. Totals and averages come only from the five counters, while /seereview
 * and /reviewlist read players.yml.
 */
package com.ralvotia.serverreviews;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SingleLineChart;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Serves both as the plugin and as its own event listener, which is why onEnable registers this
 * same instance for events.
 */
public class Main extends JavaPlugin implements Listener {
	// Define the fileManager
	FileManager fileManager;
	
	/**
	 * Every command handler reads files through fileManager, so it is assigned first, before the
	 * bStats setup and the file checks below use it.
	 */
	public void onEnable() {
		//When the plugin is enabled
		//Create a new FileManager
        this.fileManager = new FileManager(this);
		// Registers onJoin; without this the update notice and the join summary never run.
		getServer().getPluginManager().registerEvents(this, this);
		//Setup bStats
		int pluginId = 8252;
        // The callable below is invoked by the bStats library whenever it collects data, so the
        // chart shows the current total rather than a value fixed at startup.
        Metrics metrics = new Metrics(this, pluginId);
        // The reported value is the sum of the five per-star counters in config.yml, with a
        // missing counter read as 0.
        metrics.addCustomChart(new SingleLineChart("total_ratings_on_all_servers", new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				// Get information for bStats
				return (getConfig().getInt("5StarReviews") + getConfig().getInt("4StarReviews") + getConfig().getInt("3StarReviews") + getConfig().getInt("2StarReviews") + getConfig().getInt("1StarReviews"));
			}
		}));
        //Create the config files if they don't exist
		File file = new File(getDataFolder(), "messages.yml");
        // Writes the bundled config.yml only when none exists, so counters already on disk survive
        // a restart.
        saveDefaultConfig();
        // Saving through the FileManager here creates players.yml on disk before the first review
        // is written.
        this.fileManager.getConfig("players.yml").save();
        // messages.yml is copied from the jar only when it is absent, so edited messages are kept.
        if (!file.exists()) {
	           saveResource("messages.yml", false);
	        }
        this.fileManager.getConfig("messages.yml").save();
	}
	
	/**
	 * Returns true from every branch that matches its command name; false is returned only for
	 * other names or for a /review whose first argument is not 1 to 5, which falls through every
	 * check below.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (command.getName().equalsIgnoreCase("review")) {
			// Key for this sender's entry under Players in players.yml.
			String playeruuid = "null";
			try {
				// Looks up an online player by the sender's name; for the console or another
				// non-player sender this gives null, the next line throws, and the catch sets a
				// fixed fallback key that all such senders share.
				Player newplayer = Bukkit.getPlayer(sender.getName());
				playeruuid = newplayer.getUniqueId().toString();
			} catch (NullPointerException excep) {
				playeruuid = "00000000-0000-0000-0000-000000000000";
				System.out.print("Cannot find a UUID, saving as Default UUID.");
			}
			// A stored Stars value of 1 to 5 means this key has already reviewed, so each of these
			// cases refuses a second review; a missing entry reads as 0, falls to the else and
			// allows the review.
			if (this.fileManager.getConfig("players.yml").get().getInt("Players." + playeruuid + ".Stars") == 5) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.fileManager.getConfig("messages.yml").get().getString("AlreadyReviewed")));
				return true;
			} else if (this.fileManager.getConfig("players.yml").get().getInt("Players." + playeruuid + ".Stars") == 4) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.fileManager.getConfig("messages.yml").get().getString("AlreadyReviewed")));
				return true;
			} else if (this.fileManager.getConfig("players.yml").get().getInt("Players." + playeruuid + ".Stars") == 3) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.fileManager.getConfig("messages.yml").get().getString("AlreadyReviewed")));
				return true;
			} else if (this.fileManager.getConfig("players.yml").get().getInt("Players." + playeruuid + ".Stars") == 2) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.fileManager.getConfig("messages.yml").get().getString("AlreadyReviewed")));
				return true;
			} else if (this.fileManager.getConfig("players.yml").get().getInt("Players." + playeruuid + ".Stars") == 1) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.fileManager.getConfig("messages.yml").get().getString("AlreadyReviewed")));
				return true;
			} else {
				// A bare /review carries no star count.
				if (args.length == 0) {
					//The arguments are invalid
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
					return true;
				} else {
					//Plauyers sets their review (5 Stars)
					if (args[0].equalsIgnoreCase("5")) {
						// A star count alone is rejected: at least one word of reason must follow
						// it.
						if (args.length >= 2) {
							// Joins args[1] onward with a space after each word, so "/review 5
							// great staff" stores "great staff " with a trailing space.
							String reviewmsg = "";
							for (int i = 1; i < args.length; i++) {
								  //Put the arguments in a string
								  String arg = args[i] + " ";
								  reviewmsg += arg;
							 }
							//Increase ReviewCount
							int reviewcount = getConfig().getInt("5StarReviews");
							// Adds this review to the 5-star counter, which /reviews, the join
							// summary and the bStats chart all total.
							reviewcount += 1;
							getConfig().set("5StarReviews", reviewcount);
							//Write message in the file
							this.fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Stars", 5);
							// The record is keyed by UUID, so a later name change does not detach
							// it; Username keeps the name used at review time for /reviewlist.
							this.fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Reason", reviewmsg);
							this.fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Username", sender.getName());
							//Save Files
							saveConfig();
							// Both files are saved here: config.yml for the counter and
							// players.yml for the record, so that a restart finds them in step.
							this.fileManager.getConfig("players.yml").save();
							//Send Message
							String successmessage = this.fileManager.getConfig("messages.yml").get().getString("ReviewSuccess").replaceAll("%stars%", "5");
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', successmessage));
							String playerplaceholder = this.fileManager.getConfig("messages.yml").get().getString("ReviewMessage").replaceAll("%player%", sender.getName());
							String starplaceholder = playerplaceholder.replaceAll("%stars%", "5");
							// The reason is player text, so Matcher.quoteReplacement keeps a $ or
							// \ in it from being read as a group reference; for example, "cost $5"
							// would otherwise make replaceAll throw because group 5 does not
							// exist.
							String reasonplaceholder = starplaceholder.replaceAll("%reason%", Matcher.quoteReplacement(reviewmsg));
							// The filled ReviewMessage goes to every online player, not just the
							// reviewer.
							Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', reasonplaceholder));
							return true;
						} else {
							//The arguments are invalid
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
							return true;
						}
					//Plauyers sets their review (4 Stars)
					} else if (args[0].equalsIgnoreCase("4")) {
						if (args.length >= 2) {
							String reviewmsg = "";
							for (int i = 1; i < args.length; i++) {
								  //Put the arguments in a string
								  String arg = args[i] + " ";
								  reviewmsg += arg;
							 }
							//Increase ReviewCount
							int reviewcount = getConfig().getInt("4StarReviews");
							reviewcount += 1;
							getConfig().set("4StarReviews", reviewcount);
							//Write message in the file
							this.fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Stars", 4);
							this.fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Reason", reviewmsg);
							this.fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Username", sender.getName());
							//Save Files
							saveConfig();
							this.fileManager.getConfig("players.yml").save();
							//Send Message
							String successmessage = this.fileManager.getConfig("messages.yml").get().getString("ReviewSuccess").replaceAll("%stars%", "4");
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', successmessage));
							String playerplaceholder = this.fileManager.getConfig("messages.yml").get().getString("ReviewMessage").replaceAll("%player%", sender.getName());
							String starplaceholder = playerplaceholder.replaceAll("%stars%", "4");
							String reasonplaceholder = starplaceholder.replaceAll("%reason%", Matcher.quoteReplacement(reviewmsg));
							Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', reasonplaceholder));
							return true;
						} else {
							//The arguments are invalid
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
							return true;
						}
					//Plauyers sets their review (3 Stars)
					} else if (args[0].equalsIgnoreCase("3")) {
						if (args.length >= 2) {
							String reviewmsg = "";
							for (int i = 1; i < args.length; i++) {
								  //Put the arguments in a string
								  String arg = args[i] + " ";
								  reviewmsg += arg;
							 }
							//Increase ReviewCount
							int reviewcount = getConfig().getInt("3StarReviews");
							reviewcount += 1;
							getConfig().set("3StarReviews", reviewcount);
							//Write message in the file
							this.fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Stars", 3);
							this.fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Reason", reviewmsg);
							this.fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Username", sender.getName());
							//Save Files
							saveConfig();
							this.fileManager.getConfig("players.yml").save();
							//Send Message
							String successmessage = this.fileManager.getConfig("messages.yml").get().getString("ReviewSuccess").replaceAll("%stars%", "3");
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', successmessage));
							String playerplaceholder = this.fileManager.getConfig("messages.yml").get().getString("ReviewMessage").replaceAll("%player%", sender.getName());
							String starplaceholder = playerplaceholder.replaceAll("%stars%", "3");
							String reasonplaceholder = starplaceholder.replaceAll("%reason%", Matcher.quoteReplacement(reviewmsg));
							Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', reasonplaceholder));
							return true;
						} else {
							//The arguments are invalid
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
							return true;
						}
					//Plauyers sets their review (2 Stars)
					} else if (args[0].equalsIgnoreCase("2")) {
						if (args.length >= 2) {
							String reviewmsg = "";
							for (int i = 1; i < args.length; i++) {
								  //Put the arguments in a string
								  String arg = args[i] + " ";
								  reviewmsg += arg;
							 }
							//Increase ReviewCount
							int reviewcount = getConfig().getInt("2StarReviews");
							reviewcount += 1;
							getConfig().set("2StarReviews", reviewcount);
							//Write message in the file
							this.fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Stars", 2);
							this.fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Reason", reviewmsg);
							this.fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Username", sender.getName());
							//Save Files
							saveConfig();
							this.fileManager.getConfig("players.yml").save();
							//Send Message
							String successmessage = this.fileManager.getConfig("messages.yml").get().getString("ReviewSuccess").replaceAll("%stars%", "2");
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', successmessage));
							String playerplaceholder = this.fileManager.getConfig("messages.yml").get().getString("ReviewMessage").replaceAll("%player%", sender.getName());
							String starplaceholder = playerplaceholder.replaceAll("%stars%", "2");
							String reasonplaceholder = starplaceholder.replaceAll("%reason%", Matcher.quoteReplacement(reviewmsg));
							Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', reasonplaceholder));
							return true;
						} else {
							//The arguments are invalid
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
							return true;
						}
					//Plauyers sets their review (1 Stars)
					} else if (args[0].equalsIgnoreCase("1")) {
						if (args.length >= 2) {
							String reviewmsg = "";
							for (int i = 1; i < args.length; i++) {
								  //Put the arguments in a string
								  String arg = args[i] + " ";
								  reviewmsg += arg;
							 }
							//Increase ReviewCount
							int reviewcount = getConfig().getInt("1StarReviews");
							reviewcount += 1;
							getConfig().set("1StarReviews", reviewcount);
							//Write message in the file
							this.fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Stars", 1);
							this.fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Reason", reviewmsg);
							this.fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Username", sender.getName());
							//Save Files
							saveConfig();
							this.fileManager.getConfig("players.yml").save();
							//Send Message
							String successmessage = this.fileManager.getConfig("messages.yml").get().getString("ReviewSuccess").replaceAll("%stars%", "1");
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', successmessage));
							String playerplaceholder = this.fileManager.getConfig("messages.yml").get().getString("ReviewMessage").replaceAll("%player%", sender.getName());
							String starplaceholder = playerplaceholder.replaceAll("%stars%", "1");
							String reasonplaceholder = starplaceholder.replaceAll("%reason%", Matcher.quoteReplacement(reviewmsg));
							Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', reasonplaceholder));
							return true;
						} else {
							//The arguments are invalid
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
							return true;
						}
					}
				}
			}
		}
		// /reviews builds its summary from the five counters alone; players.yml is not read.
		if (command.getName().equalsIgnoreCase("reviews")) {
			//Send all the Review Count Messages
			DecimalFormat format = new DecimalFormat("0.0");
			int star5 = getConfig().getInt("5StarReviews");
			int star4 = getConfig().getInt("4StarReviews");
			int star3 = getConfig().getInt("3StarReviews");
			int star2 = getConfig().getInt("2StarReviews");
			int star1 = getConfig().getInt("1StarReviews");
			int reviews = star5 + star4 + star3 + star2 + star1;
			// With no reviews the average below would divide by zero, so NoReviewsMessage is sent
			// instead.
			if (reviews == 0) {
				//If there are no reviews, send NoReviewsMessage
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.fileManager.getConfig("messages.yml").get().getString("NoReviewsMessage")));
				return true;
			} else {
				//If there are reviews, send ReviewsMessage
				double avgrating = ((5.0*star5)+(4.0*star4)+(3.0*star3)+(2.0*star2)+(1.0*star1))/reviews;
				// The average weights each counter by its star value; for example, two 5-star
				// reviews and one 3-star review give (10 + 3) / 3 = 4.333, shown as "4.3".
				try {
					// Each entry of the ReviewsMessage list becomes its own chat line with every
					// placeholder filled; a missing key yields an empty list, so nothing is sent.
					for (String line : this.fileManager.getConfig("messages.yml").get().getStringList("ReviewsMessage")) {
						String stringrating = format.format(avgrating);
						String totalrating = String.valueOf(reviews);
						String star5string = String.valueOf(star5);
						String star4string = String.valueOf(star4);
						String star3string = String.valueOf(star3);
						String star2string = String.valueOf(star2);
						String star1string = String.valueOf(star1);
						String placeholdermessage = line.replaceAll("%averagestars%", stringrating);
						String placeholdermessage2 = placeholdermessage.replaceAll("%totalratings%", totalrating);
						String placeholderstar5 = placeholdermessage2.replaceAll("%5starcount%", star5string);
						String placeholderstar4 = placeholderstar5.replaceAll("%4starcount%", star4string);
						String placeholderstar3 = placeholderstar4.replaceAll("%3starcount%", star3string);
						String placeholderstar2 = placeholderstar3.replaceAll("%2starcount%", star2string);
						String placeholderstar1 = placeholderstar2.replaceAll("%1starcount%", star1string);
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', placeholderstar1));
					}
				} catch(NullPointerException excep){
				}
				// Returned even when the catch fired, so the command's usage text is never shown
				// for /reviews.
				return true;
			}
		}
		// /srreload re-reads config.yml from disk first, so counter values held only in memory are
		// replaced by what the file holds.
		if (command.getName().equalsIgnoreCase("srreload")) {
			//Reload Command
			reloadConfig();
			// Restores the bundled config.yml only if the file was deleted; an existing file stays
			// as just reloaded.
			saveDefaultConfig();
			// players.yml is reloaded, then saved through the FileManager so the file exists again
			// if it had been removed.
			this.fileManager.getConfig("players.yml").reload();
			this.fileManager.getConfig("players.yml").save();
			// Recreates messages.yml from the jar if it was deleted, before it is reloaded, so the
			// ReloadMessage below can still be read.
			File file = new File(getDataFolder(), "messages.yml");
	        if (!file.exists()) {
		           saveResource("messages.yml", false);
		        }
	        this.fileManager.getConfig("messages.yml").reload();
			this.fileManager.getConfig("messages.yml").save();
			// Read after the reload, so an edited ReloadMessage already shows in this reply.
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.fileManager.getConfig("messages.yml").get().getString("ReloadMessage")));
			return true;
		}
		// /seereview <name> shows one player's stored review, looked up by that player's UUID.
		if (command.getName().equalsIgnoreCase("seereview")) {
			if (args.length == 0) {
				//If there are no arguments, send invalid arguments
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
				return true;
			} else {
				//If there are arguments
				OfflinePlayer playersearched = Bukkit.getOfflinePlayer(args[0]);
				// Bukkit's getOfflinePlayer by name returns an object even for names that never
				// joined, so hasPlayedBefore is what separates known players from unknown names.
				if (playersearched.hasPlayedBefore()) {
					//If the player has joined before
					try {
						//Try to find their review
						String uuid = playersearched.getUniqueId().toString();
						// A player who joined but never reviewed has no entry, so Stars reads as 0
						// and Reason as null; the null reaching Matcher.quoteReplacement throws
						// the NullPointerException that leads to SeeReviewNoReview.
						int Starcount = this.fileManager.getConfig("players.yml").get().getInt("Players." + uuid + ".Stars");
						// %player% gets the name as typed in the command, not the stored Username.
						String userplayerplaceholder = this.fileManager.getConfig("messages.yml").get().getString("SeeReviewMessage").replaceAll("%player%", args[0]);
						String userstarplaceholder = userplayerplaceholder.replaceAll("%stars%", String.valueOf(Starcount));
						String userreasonplaceholder = userstarplaceholder.replaceAll("%reason%", Matcher.quoteReplacement(this.fileManager.getConfig("players.yml").get().getString("Players." + uuid + ".Reason")));
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', userreasonplaceholder));
					} catch(NullPointerException excep) {
						//If they have not reviewed, send the SeeReviewNoReview message
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.fileManager.getConfig("messages.yml").get().getString("SeeReviewNoReview")));
					}
				} else {
					//If the player has never joined, send the SeeReviewNeverJoined message
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.fileManager.getConfig("messages.yml").get().getString("SeeReviewNeverJoined")));
				}
			}
			return true;
		}
		// /reviewlist <page> pages through the Players entries in players.yml, five per page, in
		// the order of that section's keys.
		if (command.getName().equalsIgnoreCase("reviewlist")) {
			if (args.length == 0) {
				//If there are no arguments, send invalid arguments
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
				return true;
			} else {
				// Page size; changing it also shifts the index range of each page and the
				// %linenumber% values.
				final int linesPerPage = 5;
				int pageNumber = 0;
				try {
					// Non-numeric input leaves 0, and zero or negative pages are raised to 1
					// below, so both "abc" and "-3" show page 1.
					pageNumber = Integer.parseInt(args[0]);
				} catch (NumberFormatException e) {
					/* Messge handeled automatically below since invalid number
					 * will choose pageNumber to be less than 1 */
				}
				if (pageNumber < 1) {
					pageNumber = 1;
				}
				final FileConfiguration config = this.fileManager.getConfig("players.yml").get();
				List<String> players = new ArrayList<>();
				try {
					// Without a Players section, getConfigurationSection gives null, the list
					// stays empty, and only the header and footer are sent.
					players = new ArrayList<>(config.getConfigurationSection("Players").getKeys(false));
				} catch (NullPointerException excep) {
					System.out.print("Reviews list is empty");
				}
				String stringpage = String.valueOf(pageNumber);
				String placeholder2message = this.fileManager.getConfig("messages.yml").get().getString("ReviewListTop").replaceAll("%page%", stringpage);
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', placeholder2message));
				// For page p, i runs from (p-1)*5 to (p-1)*5+4; page 2, for example, covers
				// indexes 5 to 9. The size check lets i reach players.size(), one past the end,
				// where get throws and the catch skips that line, so a page beyond the data shows
				// only the header and footer.
				for (int i = (pageNumber == 0) ? 0 : (pageNumber - 1) * linesPerPage; i < ((pageNumber - 1) * linesPerPage + linesPerPage) && (players.size()) >= i; i++) {
						try {
							// Each field is read by the UUID key at index i.
							String player = this.fileManager.getConfig("players.yml").get().getString("Players." + players.get(i) + ".Username");
							String reasonreview = this.fileManager.getConfig("players.yml").get().getString("Players." + players.get(i) + ".Reason");
							int starscount = this.fileManager.getConfig("players.yml").get().getInt("Players." + players.get(i) + ".Stars");
							//Player message placeholder
							String listplayerplaceholder = this.fileManager.getConfig("messages.yml").get().getString("ReviewListFormat").replaceAll("%player%", player);
							//Stars message placeholder
							String liststarplaceholder = listplayerplaceholder.replaceAll("%stars%", String.valueOf(starscount));
							//Reason message placeholder
							String listreasonplaceholder = liststarplaceholder.replaceAll("%reason%", Matcher.quoteReplacement(reasonreview));
							//Linenumber message placeholder
							String listpageplaceholder = listreasonplaceholder.replaceAll("%linenumber%", String.valueOf(i + 1));
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', listpageplaceholder));
						} catch(IndexOutOfBoundsException excep) {
							//Skip over, prevent incorrect content being sent but continue
						}
				}
				// The footer always points to the next page, even when this page was the last or
				// was empty.
				int nextpage = pageNumber + 1;
				String stringpage2 = String.valueOf(nextpage);
				String placeholder2message2 = this.fileManager.getConfig("messages.yml").get().getString("ReviewListBottom").replaceAll("%nextpage%", stringpage2);
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', placeholder2message2));
			}
			return true;
		}
		// False tells Bukkit the command was not handled here, so it shows that command's usage
		// from the plugin description.
		return false;
	}
	
	/**
	 * On each join, a player with serverreviews.updates may get an update notice, and the ratings
	 * summary is scheduled when ShowReviewsonJoin is set.
	 */
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		//When player joins
		Player player = e.getPlayer();
		//Update Checker
		if (player.hasPermission("serverreviews.updates")) {
			// The version from UpdateChecker is compared with this plugin's version in the
			// callback; only a case-insensitive exact match counts as up to date, so any other
			// string triggers the notice to the player.
			new UpdateChecker(this, 81728).getVersion(version -> {
				if (this.getDescription().getVersion().equalsIgnoreCase(version)) {
					System.out.print("ServerReviews Plugin is up to date");
				}else {
					System.out.print("ServerReviews Plugin is outdated");
					// Uses the section-sign colour code directly instead of going through
					// translateAlternateColorCodes.
					player.sendMessage("§6There is a new update available for ServerReviews");
				}
			});
		}
		//Send Reviews on join
		BukkitRunnable task = new BukkitRunnable() {
			// Builds the same summary as /reviews, sends it only to the joining player, and reads
			// the counters when the task runs, not at the moment of joining.
			@Override
			public void run() {
				DecimalFormat format = new DecimalFormat("0.0");
				int star5 = getConfig().getInt("5StarReviews");
				int star4 = getConfig().getInt("4StarReviews");
				int star3 = getConfig().getInt("3StarReviews");
				int star2 = getConfig().getInt("2StarReviews");
				int star1 = getConfig().getInt("1StarReviews");
				int reviews = star5 + star4 + star3 + star2 + star1;
				// With no reviews, NoReviewsMessage is sent and run ends here, which avoids the
				// zero divisor below.
				if (reviews == 0) {
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("NoReviewsMessage")));
					return;
				} else {
					// Same weighting as /reviews: each counter is multiplied by its star value and
					// divided by the review count.
					double avgrating = ((5.0*star5)+(4.0*star4)+(3.0*star3)+(2.0*star2)+(1.0*star1))/reviews;
					try {
						// Each ReviewsMessage entry is sent as its own line with all seven
						// placeholders filled.
						for (String line : fileManager.getConfig("messages.yml").get().getStringList("ReviewsMessage")) {
							String stringrating = format.format(avgrating);
							String totalrating = String.valueOf(reviews);
							String star5string = String.valueOf(star5);
							String star4string = String.valueOf(star4);
							String star3string = String.valueOf(star3);
							String star2string = String.valueOf(star2);
							String star1string = String.valueOf(star1);
							String placeholdermessage = line.replaceAll("%averagestars%", stringrating);
							String placeholdermessage2 = placeholdermessage.replaceAll("%totalratings%", totalrating);
							String placeholderstar5 = placeholdermessage2.replaceAll("%5starcount%", star5string);
							String placeholderstar4 = placeholderstar5.replaceAll("%4starcount%", star4string);
							String placeholderstar3 = placeholderstar4.replaceAll("%3starcount%", star3string);
							String placeholderstar2 = placeholderstar3.replaceAll("%2starcount%", star2string);
							String placeholderstar1 = placeholderstar2.replaceAll("%1starcount%", star1string);
							player.sendMessage(ChatColor.translateAlternateColorCodes('&', placeholderstar1));
						}
					} catch(NullPointerException excep){
					}
					return;
				}
			}
		};
		// The summary is scheduled only when ShowReviewsonJoin is true; a missing key reads as
		// false.
		if (getConfig().getBoolean("ShowReviewsonJoin") == true) {
			// Delay of 100 server ticks, about five seconds at the normal 20 ticks per second.
			task.runTaskLater(this, 100);
		}
	}
}
