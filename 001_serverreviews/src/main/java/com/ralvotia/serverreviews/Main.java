/*
 * Runs a server-review plugin: players rate the server from one to five stars with a written
 * reason, and each review is stored as Stars, Reason and Username under Players.<uuid> in
 * players.yml. onEnable creates the FileManager that the commands and the join task read through,
 * registers this class for join events and adds a bStats chart. onCommand dispatches on the
 * command name to review, reviews, srreload, seereview, reviewlist, deletereview and changereview.
 * Texts come from messages.yml, with %name% placeholders filled by regex replaceAll and & colour
 * codes translated. The same tally loop, counting entries whose Stars is 1 to 5, feeds the chart,
 * /reviews and the delayed summary sent on join.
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
 * Acts as both the plugin entry point and its own event listener, which is why registerEvents in
 * onEnable passes this object twice.
 */
public class Main extends JavaPlugin implements Listener {
	
    /**
     * Assigned at the start of onEnable, before the listener is registered and before the chart
     * callable that captures it is created.
     */
    FileManager fileManager;

	/**
	 * Called by the server when the plugin is enabled. fileManager is created first because the
	 * join listener and the chart callable set up right after it both read through it.
	 */
	@Override
	public void onEnable() {
		
		fileManager = new FileManager(this);
		
		getServer().getPluginManager().registerEvents(this, this);
		
	    // Passed unchanged to the bStats Metrics constructor as this plugin's id there.
	    int pluginId = 8252;
        Metrics metrics = new Metrics(this, pluginId);
        // bStats invokes this callable when it collects data, not here, so the count reflects
        // players.yml at collection time. It returns how many stored reviews have a Stars value
        // from 1 to 5.
        metrics.addCustomChart(new SingleLineChart("total_ratings_on_all_servers", new Callable<Integer>() {
            public Integer call() throws Exception
            {
                // One counter per star value; the chart only reports their sum.
                int star5 = 0;
                int star4 = 0;
                int star3 = 0;
                int star2 = 0;
                int star1 = 0;
             
                            // getConfigurationSection returns null when Players is absent, so the
                            // getKeys call below throws NullPointerException and the outer catch
                            // leaves every counter at zero.
                            FileConfiguration config = fileManager.getConfig("players.yml").get();
                            List<String> players = new ArrayList<String>();
                            
                            // getKeys(false) gives only the direct children of Players, that is
                            // the UUID keys, not their Stars, Reason or Username fields.
                            try {
                                // get all the players in the yml file & put them into a list
                                players = new ArrayList<String>(config.getConfigurationSection("Players").getKeys(false));
                            
                                for (int i = 0; i < players.size(); i++) {
                                    // for each player, get the stars of each and increase the variables
                                    try {
                                        // getInt gives 0 for an entry with no Stars value, and 0
                                        // matches none of the branches below, so such an entry is
                                        // not counted; the same holds for any number outside 1 to
                                        // 5.
                                        int starscount = fileManager.getConfig("players.yml").get().getInt("Players." + players.get(i) + ".Stars");
                                    
                                        if (starscount == 5) {
                                            star5++;
                                        }
                                        else if (starscount == 4) {
                                            star4++;
                                        }
                                        else if (starscount == 3) {
                                            star3++;
                                        }
                                        else if (starscount == 2) {
                                            star2++;
                                        }
                                        else if (starscount ==1) {
                                            star1++;
                                        }
                                    // keeps the loop going if a single entry cannot be read
                                    } catch(IndexOutOfBoundsException e) {
                                        
                                    }
                                }
                                // the "Players" section is missing when nobody has reviewed yet
                            } catch(NullPointerException e) {
                                
                            }
                            
                            // calculate and store the ratings count (total amount of ratings there have been)
                            int reviews = (star5 + star4 + star3 + star2 + star1);
                            // Example: Stars values 5, 5 and 3 plus one entry without Stars give
                            // star5=2, star3=1 and a returned total of 3.
                            return reviews;
                        }
                    }));
		
		// Points at messages.yml in the plugin's data folder; used only for the existence check
		// below.
		File file = new File(this.getDataFolder(), "messages.yml");
		
		// loads the config & saves it in the data file
		saveDefaultConfig();
		// players.yml goes only through FileManager; unlike messages.yml, no bundled copy of it is
		// taken from the plugin jar here.
		fileManager.getConfig("players.yml").save();
		// The bundled messages.yml is copied into the data folder only when no file is there, so
		// edited messages on disk are kept across restarts.
		if (!file.exists()) {
			saveResource("messages.yml", false);
		}
		fileManager.getConfig("messages.yml").save();
	}
	
	/**
	 * Handles every command of the plugin by comparing command.getName() case-insensitively
	 * against each name in turn. Handled branches return true; reaching the end returns false,
	 * which makes Bukkit show the command's usage text.
	 */
	@Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        
        // /review: stores a first rating for the sender and refuses when one already exists.
        if (command.getName().equalsIgnoreCase("review")) {
            
            // Overwritten by both paths below before it is used.
            String playeruuid = "null";
                
            // Looks the sender up as an online player by name; for a console or other non-player
            // sender this yields null, so getUniqueId throws and the catch supplies the fallback
            // key.
            try {
                Player newplayer = Bukkit.getPlayer(sender.getName());
                playeruuid = newplayer.getUniqueId().toString();
            // if the sender is not an online player, the review is stored under the default UUID
            } catch(NullPointerException e) {
                // Every sender that is not an online player gets this same fixed key, so they
                // share one review slot: after one console review, the next /review from the
                // console is refused as already reviewed.
                playeruuid = "00000000-0000-0000-0000-000000000000";
                System.out.print("Cannot find a UUID, saving as Default UUID.");
            }

            // A stored Stars value of 1 to 5 blocks a second review. getInt returns 0 for a
            // missing entry, so a player with no review falls through; a hand-edited value outside
            // 1 to 5 also falls through and is then overwritten by the new review.
            if( (fileManager.getConfig("players.yml").get().getInt("Players." + playeruuid + ".Stars")) == 5) {
            
                // if the player has already reviewed and inserted the message, the message is not processed and instead they recieve a message saying they have already reviewed
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("AlreadyReviewed")));
                return true;
            } else if( (fileManager.getConfig("players.yml").get().getInt("Players." + playeruuid + ".Stars")) == 4) {
            
                // if the player has already reviewed and inserted the message, the message is not processed and instead they recieve a message saying they have already reviewed
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("AlreadyReviewed")));
                return true;
            } else if( (fileManager.getConfig("players.yml").get().getInt("Players." + playeruuid + ".Stars")) == 3) {
            
                // if the player has already reviewed and inserted the message, the message is not processed and instead they recieve a message saying they have already reviewed
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("AlreadyReviewed")));
                return true;
            } else if( (fileManager.getConfig("players.yml").get().getInt("Players." + playeruuid + ".Stars")) == 2) {
            
                // if the player has already reviewed and inserted the message, the message is not processed and instead they recieve a message saying they have already reviewed
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("AlreadyReviewed")));
                return true;
            } else if( (fileManager.getConfig("players.yml").get().getInt("Players." + playeruuid + ".Stars")) == 1) {
            
                // if the player has already reviewed and inserted the message, the message is not processed and instead they recieve a message saying they have already reviewed
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("AlreadyReviewed")));
                return true;
            }
            
            
            // Checked after the duplicate test, so a player who already reviewed sees
            // AlreadyReviewed even with no arguments. It also keeps the args[0] reads below in
            // range.
            if(args.length == 0) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
                return true;
            }
            
            // The star value is matched as the literal strings 5 down to 1, so inputs like 05 or
            // 5.0 end in WrongStarRange.
            if (args[0].equalsIgnoreCase("5")){
                
                // A rating needs a reason: /review 5 on its own has one argument and gets
                // InvalidArguments, with nothing stored.
                if(args.length >= 2) {
                
                    // if the first element of the args array (which should always be the stars) is 5 then continue with it
                    String reviewmsg = "";
                    
                    // Joins the remaining words, each followed by a space: /review 5 great server
                    // stores the reason "great server " with a trailing space.
                    for (int i = 1; i < args.length; i++) {
                        
                        String arg = args[i] + " ";
                        reviewmsg += arg;
                        
                    }
                    
                    
                    // The three fields are set in memory first and written by the save below;
                    // Username records the sender's name at review time and is what reviewlist
                    // later shows.
                    fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Stars" , 5);
                    fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Reason" , reviewmsg);
                    fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Username" , sender.getName());
                    // saveConfig writes the plugin's config.yml, not players.yml; the review
                    // itself reaches disk through the FileManager save on the next line.
                    this.saveConfig();
                    fileManager.getConfig("players.yml").save();
                    
                    // placeholders for the messages in the config file, always (player, reason, stars)
                    String successmessage = fileManager.getConfig("messages.yml").get().getString("ReviewSuccess").replaceAll("%stars%", "5");
                    // ReviewSuccess goes only to the reviewer, while the ReviewMessage built below
                    // is broadcast to the whole server.
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', successmessage));
                    // Placeholders are filled one replaceAll at a time in the order player, stars,
                    // reason, each step working on the previous result.
                    String playerplaceholder = fileManager.getConfig("messages.yml").get().getString("ReviewMessage").replaceAll("%player%", sender.getName());
                    String starplaceholder = playerplaceholder.replaceAll("%stars%", "5");
                    // quoteReplacement keeps $ and backslash in the typed reason literal; without
                    // it a reason such as cost $1 would be read by replaceAll as a group reference
                    // and throw.
                    String reasonplaceholder = starplaceholder.replaceAll("%reason%", Matcher.quoteReplacement(reviewmsg));
                    Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', reasonplaceholder));
                    return true;
                } else {
                    // Reached for a valid star value with no reason text.
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
                    return true;
                }
            } else if (args[0].equalsIgnoreCase("4")){
                
                // Same flow as the 5-star branch: build the reason, store Stars 4, save, then tell
                // the reviewer and broadcast.
                if(args.length >= 2) {
                
                // if the first element of the args array (which should always be the stars) is 4 then continue with it
                String reviewmsg = "";
                
                for (int i = 1; i < args.length; i++) {
                    
                    String arg = args[i] + " ";
                    reviewmsg += arg;
                }
                
                // Stars is stored as the integer 4, the form the duplicate check and the tallies
                // read back with getInt.
                fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Stars" , 4);
                fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Reason" , reviewmsg);
                fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Username" , sender.getName());
                this.saveConfig();
                fileManager.getConfig("players.yml").save();
                
                // %stars% receives the literal 4, matching the stored value.
                String successmessage = fileManager.getConfig("messages.yml").get().getString("ReviewSuccess").replaceAll("%stars%", "4");
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', successmessage));
                String playerplaceholder = fileManager.getConfig("messages.yml").get().getString("ReviewMessage").replaceAll("%player%", sender.getName());
                String starplaceholder = playerplaceholder.replaceAll("%stars%", "4");
                String reasonplaceholder = starplaceholder.replaceAll("%reason%", Matcher.quoteReplacement(reviewmsg));
                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', reasonplaceholder));
                return true;
                } else {
                    // Same InvalidArguments reply as the 5-star branch when no reason follows the
                    // stars.
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
                    return true;
                }
            } else if (args[0].equalsIgnoreCase("3")){
                
                // Three-star branch, identical apart from the value written and substituted.
                if(args.length >= 2) {
                
                 // if the first element of the args array (which should always be the stars) is 3 then continue with it
                String reviewmsg = "";
                
                for (int i = 1; i < args.length; i++) {
                    
                    String arg = args[i] + " ";
                    reviewmsg += arg;
                    
                }
                
                // Writing under the same UUID path replaces any earlier Stars, Reason and Username
                // for this sender.
                fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Stars" , 3);
                fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Reason" , reviewmsg);
                fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Username" , sender.getName());
                this.saveConfig();
                fileManager.getConfig("players.yml").save();
                
                String successmessage = fileManager.getConfig("messages.yml").get().getString("ReviewSuccess").replaceAll("%stars%", "3");
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', successmessage));
                String playerplaceholder = fileManager.getConfig("messages.yml").get().getString("ReviewMessage").replaceAll("%player%", sender.getName());
                String starplaceholder = playerplaceholder.replaceAll("%stars%", "3");
                // The reason is quoted here too, so special characters in it are shown as typed.
                String reasonplaceholder = starplaceholder.replaceAll("%reason%", Matcher.quoteReplacement(reviewmsg));
                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', reasonplaceholder));
                return true;
                } else {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
                    return true;
                }
            } else if (args[0].equalsIgnoreCase("2")){
                
                // Two-star branch, same steps with 2 stored and substituted.
                if(args.length >= 2) {
                
                // if the first element of the args array (which should always be the stars) is 2 then continue with it
                String reviewmsg = "";
                
                for (int i = 1; i < args.length; i++) {
                    
                    String arg = args[i] + " ";
                    reviewmsg += arg;
                    
                }
                
                fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Stars" , 2);
                fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Reason" , reviewmsg);
                fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Username" , sender.getName());
                // As in the other branches, saveConfig touches config.yml; players.yml is saved on
                // the next line.
                this.saveConfig();
                fileManager.getConfig("players.yml").save();
                
                String successmessage = fileManager.getConfig("messages.yml").get().getString("ReviewSuccess").replaceAll("%stars%", "2");
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', successmessage));
                String playerplaceholder = fileManager.getConfig("messages.yml").get().getString("ReviewMessage").replaceAll("%player%", sender.getName());
                String starplaceholder = playerplaceholder.replaceAll("%stars%", "2");
                // Broadcast text is built from ReviewMessage with %stars% set to 2.
                String reasonplaceholder = starplaceholder.replaceAll("%reason%", Matcher.quoteReplacement(reviewmsg));
                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', reasonplaceholder));
                return true;
                } else {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
                    return true;
                }
            } else if (args[0].equalsIgnoreCase("1")){
                
                // One-star branch, the last valid value; anything else falls to the else below.
                if(args.length >= 2) {
                
                // if the first element of the args array (which should always be the stars) is 1 then continue with it
                String reviewmsg = "";
                
                for (int i = 1; i < args.length; i++) {
                    
                    String arg = args[i] + " ";
                    reviewmsg += arg;
                    
                }
                
                // Stars 1 still counts as an existing review for the duplicate check, since only 0
                // means none.
                fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Stars" , 1);
                fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Reason" , reviewmsg);
                fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Username" , sender.getName());
                this.saveConfig();
                fileManager.getConfig("players.yml").save();
                
                String successmessage = fileManager.getConfig("messages.yml").get().getString("ReviewSuccess").replaceAll("%stars%", "1");
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', successmessage));
                String playerplaceholder = fileManager.getConfig("messages.yml").get().getString("ReviewMessage").replaceAll("%player%", sender.getName());
                String starplaceholder = playerplaceholder.replaceAll("%stars%", "1");
                String reasonplaceholder = starplaceholder.replaceAll("%reason%", Matcher.quoteReplacement(reviewmsg));
                // The broadcast reaches every online player, not only the reviewer.
                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', reasonplaceholder));
                return true;
                } else {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
                    return true;
                }
            } else {
            
                // if the first element of the args array is anything other than a number from 1 to 5, a message is sent to the player saying they have a wrong star range & to pick 1 to 5
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("WrongStarRange")));
                // Also reached for non-numeric input such as /review five, before any reason is
                // looked at.
                return true;
            }
        } else if (command.getName().equalsIgnoreCase("reviews")) {
            
            // /reviews: tallies the stored ratings and sends the ReviewsMessage lines with the
            // summary filled in. The pattern 0.0 shows one decimal place, rounding with
            // DecimalFormat's default half-even mode.
            DecimalFormat format = new DecimalFormat("0.0");
        
            // Same tally as the bStats chart, but kept per star value because the message reports
            // each count.
            int star5 = 0;
            int star4 = 0;
            int star3 = 0;
            int star2 = 0;
            int star1 = 0;
             
            FileConfiguration config = fileManager.getConfig("players.yml").get();
            List<String> players = new ArrayList<String>();
                
            try {
                // Throws NullPointerException when Players is absent; the catch leaves all
                // counters at zero, which leads to NoReviewsMessage.
                players = new ArrayList<String>(config.getConfigurationSection("Players").getKeys(false));
                            
                for (int i = 0; i < players.size(); i++) {
                    // for each player, get the stars of each and increase the variables
                    try {
                        // Entries whose Stars is missing or outside 1 to 5 add to no counter, so
                        // they drop out of both the total and the average.
                        int starscount = fileManager.getConfig("players.yml").get().getInt("Players." + players.get(i) + ".Stars");
                    
                        if (starscount == 5) {
                            star5++;
                        }
                        else if (starscount == 4) {
                            star4++;
                        }
                        else if (starscount == 3) {
                            star3++;
                        }
                        else if (starscount == 2) {
                            star2++;
                        }
                        else if (starscount ==1) {
                            star1++;
                        }
                    // keeps the loop going if a single entry cannot be read
                    } catch(IndexOutOfBoundsException e) {
                        
                    }
                }
                // the "Players" section is missing when nobody has reviewed yet
            } catch(NullPointerException e) {
                            
            }
            
            // calculate and store the ratings count (total amount of ratings there have been)
            int reviews = (star5 + star4 + star3 + star2 + star1);
            // Returning on a zero total means the average below is never computed then, so there
            // is no division by zero (which for a double would give NaN). Otherwise the (double)
            // cast on the first term makes the sum floating point: star5=2 and star3=1 give
            // (10+3)/3 = 4.333..., shown as 4.3.
            if (reviews == 0) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("NoReviewsMessage")));
                return true;
            } else {
            
            // equation for working out the average stars (average review stars)
            double avgrating = ((double)5*star5 + 4*star4 + 3*star3 + 2*star2 + 1*star1)/reviews;
            // getStringList returns the lines of the multi-line ReviewsMessage entry, each sent as
            // its own chat message; a missing entry gives an empty list, so nothing is sent.
            try {
            for(String line : fileManager.getConfig("messages.yml").get().getStringList("ReviewsMessage")) {
                // These values do not depend on line; they are simply converted again on each
                // pass.
                String stringrating = format.format(avgrating);
                String totalrating = String.valueOf(reviews);
                String star5string = String.valueOf(star5);
                String star4string = String.valueOf(star4);
                String star3string = String.valueOf(star3);
                String star2string = String.valueOf(star2);
                String star1string = String.valueOf(star1);
                
                // Each replacement works on the previous step's result, so a line may use any
                // subset of the seven placeholders and those it lacks pass through unchanged.
                String placeholdermessage = line.replaceAll("%averagestars%", stringrating);
                String placeholdermessage2 = placeholdermessage.replaceAll("%totalratings%", totalrating);
                String placeholderstar5 = placeholdermessage2.replaceAll("%5starcount%", star5string);
                String placeholderstar4 = placeholderstar5.replaceAll("%4starcount%", star4string);
                String placeholderstar3 = placeholderstar4.replaceAll("%3starcount%", star3string);
                String placeholderstar2 = placeholderstar3.replaceAll("%2starcount%", star2string);
                String placeholderstar1 = placeholderstar2.replaceAll("%1starcount%", star1string);
                
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', placeholderstar1));
            }
            return true;
            // incase the config has null data in it (just an extra security) this code will not run
            } catch (NullPointerException e) {
                // Still reports the command as handled, so Bukkit shows no usage text.
                return true;
            }
            }
        } else if (command.getName().equalsIgnoreCase("srreload")) {
            
            // /srreload: reloadConfig re-reads config.yml, and saveDefaultConfig then recreates it
            // from the jar if it was deleted.
            this.reloadConfig();
            this.saveDefaultConfig();
            
            // players.yml is reloaded through FileManager before its save call.
            fileManager.getConfig("players.yml").reload();
            fileManager.getConfig("players.yml").save();
            
            File file = new File(this.getDataFolder(), "messages.yml");
            
            // As in onEnable, messages.yml is restored from the jar only when missing, before
            // FileManager reloads it.
            if (!file.exists()) {
                this.saveResource("messages.yml", false);
            }
            
            fileManager.getConfig("messages.yml").reload();
            fileManager.getConfig("messages.yml").save();

            // Read from the freshly reloaded messages.yml, so a changed ReloadMessage already
            // shows in this reply.
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("ReloadMessage")));
            return true;
        } else if (command.getName().equalsIgnoreCase("seereview")) {
            // /seereview <player>: shows one player's stored stars and reason to the sender.
            if(args.length == 0) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
                return true;
            }
            // any unexpected error is reported to the sender
            try {
                // Looks the name up as an offline player, so the target need not be online;
                // hasPlayedBefore then separates names that never joined this server.
                OfflinePlayer playersearched = Bukkit.getOfflinePlayer(args[0]);
                
                if(playersearched.hasPlayedBefore()) {
                    
                    try {
                        String uuid = playersearched.getUniqueId().toString();
                                
                        // The UUID must match the key /review stored; a review made from the
                        // console sits under the fixed default key and cannot be reached by any
                        // player name here.
                        int Starcount = fileManager.getConfig("players.yml").get().getInt("Players." + uuid + ".Stars");
                        // %player% is filled with the name exactly as typed, not the stored
                        // Username.
                        String userplayerplaceholder = fileManager.getConfig("messages.yml").get().getString("SeeReviewMessage").replaceAll("%player%", args[0]);
                        String userstarplaceholder = userplayerplaceholder.replaceAll("%stars%", String.valueOf(Starcount));
                        // Only reached for players who have joined before. A missing Reason makes
                        // getString return null, and quoteReplacement throws the NullPointerException
                        // that the catch below turns into SeeReviewNoReview. The star count alone cannot
                        // tell, because a missing Stars entry reads as 0.
                        String userreasonplaceholder = userstarplaceholder.replaceAll("%reason%", Matcher.quoteReplacement(fileManager.getConfig("players.yml").get().getString("Players." + uuid + ".Reason")));
                        
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', userreasonplaceholder));
                        
                    // if this error occurs that means that they do not have a review
                    } catch(NullPointerException excep) {
                        
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("SeeReviewNoReview")));
                    }  
                } else {
                    
                    // if they have not joined the server the following message is sent
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("SeeReviewNeverJoined")));
                }
                // Returns only from inside the try; if the catch below runs, control leaves this
                // branch and the method ends with return false.
                return true;
            } catch(Throwable e) {
                // fail safe error if it still occurs
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("UnexpectedError")));
            }
        } else if (command.getName().equalsIgnoreCase("reviewlist")) {
            // /reviewlist <page>: shows stored reviews five per page. An argument is required, but
            // anything that is not a positive whole number is treated as page 1.
            if(args.length == 0) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
                return true;
            }
            final int linesPerPage = 5;
            // a page argument that is not a number falls back to the first page
            int pageNumber = 0;
            try {
                // A parse failure leaves pageNumber at 0, which the check below raises to 1; zero
                // and negative numbers are raised the same way.
                pageNumber = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
            }
            
            if (pageNumber < 1) {
                pageNumber = 1;
            }
            
            FileConfiguration config = fileManager.getConfig("players.yml").get();
            List<String> players = new ArrayList<String>();
            
            // checks for if the list of players is equal to nothing/error NullPointerException
            try {
                // Reviews appear in the order getKeys returns the UUID keys, which fixes their
                // position across pages.
                players = new ArrayList<String>(config.getConfigurationSection("Players").getKeys(false));}
            catch (NullPointerException e) {
                // The list then stays empty, so only the top and bottom messages are sent.
                System.out.print("Reviews list is empty");
            }
            // placeholder for page number
            String stringpage = String.valueOf(pageNumber);
            // ReviewListTop is sent even when the page holds no entries, for example page 9 of a
            // list of 3 reviews.
            String placeholder2message = fileManager.getConfig("messages.yml").get().getString("ReviewListTop").replaceAll("%page%", stringpage);
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', placeholder2message));
            // Page p covers indexes (p-1)*5 to (p-1)*5+4. Example: on page 2 with 7 stored
            // reviews, i=5 and i=6 print, i=7 equals players.size() so get throws
            // IndexOutOfBoundsException and is caught, and at i=8 the size test ends the loop.
            for (int i = ((pageNumber == 0) ? 0: (pageNumber - 1) * linesPerPage); i < ((pageNumber - 1) * linesPerPage) + linesPerPage && players.size() >= i; i++) {
                try {
                    // Username is the name stored at review time, so a player who has since
                    // renamed appears under the old name until they change their review.
                    String player = fileManager.getConfig("players.yml").get().getString("Players." + players.get(i) + ".Username");
                    String reasonreview = fileManager.getConfig("players.yml").get().getString("Players." + players.get(i) + ".Reason");
                    int starscount = fileManager.getConfig("players.yml").get().getInt("Players." + players.get(i) + ".Stars");
                    String listplayerplaceholder = fileManager.getConfig("messages.yml").get().getString("ReviewListFormat").replaceAll("%player%", player);
                    String liststarplaceholder = listplayerplaceholder.replaceAll("%stars%", String.valueOf(starscount));
                    String listreasonplaceholder = liststarplaceholder.replaceAll("%reason%", Matcher.quoteReplacement(reasonreview));
                    // %linenumber% counts across pages: the first entry on page 2 is numbered 6.
                    String listpageplaceholder = listreasonplaceholder.replaceAll("%linenumber%", String.valueOf(i + 1));
                    
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', listpageplaceholder));
                // the loop may run past the end of the list; missing entries are skipped
                } catch (IndexOutOfBoundsException e) {
                    
                }
            }
            // The bottom line names pageNumber + 1 whether or not that page has entries.
            String stringpage2 = String.valueOf(pageNumber + 1);
            String placeholder2message2 = fileManager.getConfig("messages.yml").get().getString("ReviewListBottom").replaceAll("%nextpage%", stringpage2);
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', placeholder2message2));
            return true;
        } else if (command.getName().equalsIgnoreCase("deletereview")) {
            
            // /deletereview with no argument deletes the sender's own review; with a name it
            // deletes that player's review, which requires the serverreviews.deletereviewadmin
            // permission.
            if(args.length == 0) {
                // this is to make it so if a player doesn't type a username in after /deletereview it will delete their own review.
                
                try {
                    // the inner try falls back to the default UUID, the outer one reports any other error
                String playeruuid = "null";
                
                try {
                    // Same sender-to-UUID mapping as /review, so a console caller deletes the
                    // review stored under the fixed default key.
                    Player newplayer = Bukkit.getPlayer(sender.getName());
                    playeruuid = newplayer.getUniqueId().toString();
                } catch(NullPointerException e) {
                    playeruuid = "00000000-0000-0000-0000-000000000000";
                }
                try {
                    // Existence is decided by Reason, not Stars: an entry with a Reason is deleted
                    // whatever its Stars value.
                    String reasonthing = (fileManager.getConfig("players.yml").get().getString("Players." + playeruuid + ".Reason"));
                    // Throwing here sends a missing review into the same catch that replies with
                    // YourReviewDeletedError.
                    if (reasonthing == null) {
                        throw new NullPointerException("None existent review!");
                    }
                    // The path given is the player's whole node rather than one field, with null
                    // as the value; the change reaches disk through the players.yml save two lines
                    // down.
                    fileManager.getConfig("players.yml").set("Players." + playeruuid, null);
                    this.saveConfig();
                    fileManager.getConfig("players.yml").save();
                                            
                    // %player% takes the sender's current name.
                    String userplayerplaceholder = fileManager.getConfig("messages.yml").get().getString("YourReviewDeleted").replaceAll("%player%", sender.getName());
                                        
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', userplayerplaceholder));
                                            
                } catch(NullPointerException excep) {
                                        
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("YourReviewDeletedError")));
                }
                return true;
                } catch(Throwable e) {
                    // Catches whatever the inner handlers let through, including failures raised
                    // inside the inner catch block itself.
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("UnexpectedError")));
                    return true;
                }
            }
            
            // The permission is checked only when a name is given; deleting one's own review needs
            // no permission here.
            if(sender.hasPermission("serverreviews.deletereviewadmin")) {
                
                try {
                // Resolved through the offline-player lookup, so the target need not be online.
                OfflinePlayer playersearched = Bukkit.getOfflinePlayer(args[0]);
                
                if(playersearched.hasPlayedBefore()) {
                    
                    try {
                        String uuid = playersearched.getUniqueId().toString();
                                
                        // Same Reason-based existence test as the self-delete path.
                        String reasonthing = (fileManager.getConfig("players.yml").get().getString("Players." + uuid + ".Reason"));
                        if (reasonthing == null) {
                            throw new NullPointerException("None existent review!");
                        }
                        // Removes the target's node the same way as the self-delete, then saves
                        // players.yml.
                        fileManager.getConfig("players.yml").set("Players." + uuid, null);
                        this.saveConfig();
                        fileManager.getConfig("players.yml").save();
                        
                        // %player% echoes the typed name, which may differ in case from the stored
                        // Username.
                        String userplayerplaceholder = fileManager.getConfig("messages.yml").get().getString("ReviewDeleted").replaceAll("%player%", args[0]);
                        
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', userplayerplaceholder));
                        
                    } catch(NullPointerException excep) {
                        
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("ReviewDeletedError")));
                    }
                } else {
                    
                    // A name that never joined gets the same ReviewDeletedError as a player
                    // without a review.
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("ReviewDeletedError")));
                }
                return true;
                } catch(Throwable e) {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("UnexpectedError")));
                    return true;
                }
            } else {
                // Sent to any sender without the admin permission who gives a name, even their
                // own.
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("NoPermission")));
                return true;
            }
            
        } else if (command.getName().equalsIgnoreCase("changereview")) {
        
            // /changereview <stars> <reason>: replaces the sender's existing review; unlike
            // /review it requires one to exist and replies privately with ReviewChange, with no
            // broadcast.
            if(args.length == 0) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
            return true;
        }
        
        try {
            // Resolved as in /review, so console callers edit the shared default-key review.
            String playeruuid = "null";
                
        try {
            Player newplayer = Bukkit.getPlayer(sender.getName());
            playeruuid = newplayer.getUniqueId().toString();
        // if the sender is not an online player, the default UUID is used
        } catch(NullPointerException e) {
            playeruuid = "00000000-0000-0000-0000-000000000000";
        }
        
        // Any non-zero Stars counts as an existing review here, including hand-edited values
        // outside 1 to 5, while a missing entry reads 0 and gets NoReview.
        if( !(fileManager.getConfig("players.yml").get().getInt("Players." + playeruuid + ".Stars")==0 )) {
        
        // Star values are matched as the exact strings 1 to 5, as in /review.
        if (args[0].equalsIgnoreCase("5")){
            
            // The reason is required again; /changereview 5 alone gets InvalidArguments and leaves
            // the stored review as it was.
            if(args.length >= 2) {
            
                // if the first element of the args array (which should always be the stars) is 5 then continue with it
                String reviewmsg = "";
                
                for (int i = 1; i < args.length; i++) {
                    
                    String arg = args[i] + " ";
                    reviewmsg += arg;
                    
                }
                
            
            // Stars, Reason and Username are overwritten together, so the old reason is not kept
            // even when only the stars change.
            fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Stars" , 5);
            fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Reason" , reviewmsg);
            fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Username" , sender.getName());
            this.saveConfig();
            fileManager.getConfig("players.yml").save();
            
            // placeholder for the stars in the config message
            String changemessage = fileManager.getConfig("messages.yml").get().getString("ReviewChange").replaceAll("%stars%", "5");
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', changemessage));
            return true;
            } else {
            // This path does not return; it falls through to the return true after the star chain.
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
            }
        } else if (args[0].equalsIgnoreCase("4")){
            
            // Four-star change, same steps with 4 written and substituted.
            if(args.length >= 2) {
            
            // if the first element of the args array (which should always be the stars) is 4 then continue with it
            String reviewmsg = "";
            
            for (int i = 1; i < args.length; i++) {
                
                String arg = args[i] + " ";
                reviewmsg += arg;
            }
            
            // Username is refreshed too, so a renamed player's entry shows the current name
            // afterwards.
            fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Stars" , 4);
            fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Reason" , reviewmsg);
            fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Username" , sender.getName());
            this.saveConfig();
            fileManager.getConfig("players.yml").save();
            
            String changemessage = fileManager.getConfig("messages.yml").get().getString("ReviewChange").replaceAll("%stars%", "4");
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', changemessage));
            return true;
            } else {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
            }
        } else if (args[0].equalsIgnoreCase("3")){
            
            // Three-star change, identical apart from the value.
            if(args.length >= 2) {
            
             // if the first element of the args array (which should always be the stars) is 3 then continue with it
            String reviewmsg = "";
            
            for (int i = 1; i < args.length; i++) {
                
                String arg = args[i] + " ";
                reviewmsg += arg;
                
            }
            
            fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Stars" , 3);
            fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Reason" , reviewmsg);
            fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Username" , sender.getName());
            this.saveConfig();
            fileManager.getConfig("players.yml").save();
            
            // ReviewChange carries only %stars%; the new reason is not echoed back.
            String changemessage = fileManager.getConfig("messages.yml").get().getString("ReviewChange").replaceAll("%stars%", "3");
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', changemessage));
            return true;
            } else {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
            }
        } else if (args[0].equalsIgnoreCase("2")){
            
            // Two-star change, same steps with 2.
            if(args.length >= 2) {
            
            // if the first element of the args array (which should always be the stars) is 2 then continue with it
            String reviewmsg = "";
            
            for (int i = 1; i < args.length; i++) {
                
                String arg = args[i] + " ";
                reviewmsg += arg;
                
            }
            
            fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Stars" , 2);
            fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Reason" , reviewmsg);
            fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Username" , sender.getName());
            this.saveConfig();
            fileManager.getConfig("players.yml").save();
            
            String changemessage = fileManager.getConfig("messages.yml").get().getString("ReviewChange").replaceAll("%stars%", "2");
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', changemessage));
            return true;
            } else {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
            }
        } else if (args[0].equalsIgnoreCase("1")){
            
            // One-star change, the last valid value before WrongStarRange.
            if(args.length >= 2) {
            
            // if the first element of the args array (which should always be the stars) is 1 then continue with it
            String reviewmsg = "";
            
            for (int i = 1; i < args.length; i++) {
                
                String arg = args[i] + " ";
                reviewmsg += arg;
                
            }
            
            // Stars 1 stays non-zero, so the player can change the review again later.
            fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Stars" , 1);
            fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Reason" , reviewmsg);
            fileManager.getConfig("players.yml").get().set("Players." + playeruuid + ".Username" , sender.getName());
            this.saveConfig();
            fileManager.getConfig("players.yml").save();
            
            String changemessage = fileManager.getConfig("messages.yml").get().getString("ReviewChange").replaceAll("%stars%", "1");
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', changemessage));
            return true;
            } else {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("InvalidArguments")));
            }
        } else {
        
            // if the first element of the args array is anything other than a number from 1 to 5, a message is sent to the player saying they have a wrong star range & to pick 1 to 5
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("WrongStarRange")));
            return true;
        }
        } else {
            // Sent when Stars reads 0, meaning no stored review for this sender's key.
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("NoReview")));
            return true;
        }
        // Reached by the InvalidArguments branches above, which send their message without
        // returning.
        return true;
        
        } catch(Throwable e) {
            // Catches anything thrown in this branch and answers with UnexpectedError instead of
            // letting the exception reach the server.
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("UnexpectedError")));
            return true;
        }
        
        }
        // Reached for command names not handled above and after the seereview catch-all.
        return false;
    }

    /**
     * Runs on every player join; it may start an update check and may schedule the review summary
     * for the joining player.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {

        Player player = e.getPlayer();

        // version checker

        if(player.hasPermission("serverreviews.updates")) {

        // The update check runs only for players holding serverreviews.updates. The number is
        // passed to UpdateChecker unchanged, and the lambda receives the version string it
        // reports.
        new UpdateChecker(this, 81728).getVersion(version -> {
        // Compared case-insensitively with the version in the plugin description; any difference,
        // whether older or newer, is reported as outdated.
        if (this.getDescription().getVersion().equalsIgnoreCase(version)) {
            System.out.print("ServerReviews Plugin is up to date");
        } else {
            System.out.print("ServerReviews Plugin is outdated");
            // The notice goes to the joining player who triggered the check; the up-to-date case
            // only prints to the process's standard output.
            player.sendMessage("§6There is a new update available for ServerReviews");
                }
            });
        }

        // Created on every join but scheduled only when ShowReviewsonJoin is enabled; its body
        // repeats the /reviews tally and sends the result to the joining player.
        BukkitRunnable task = new BukkitRunnable() {

            @Override
            public void run() {
                
                // Everything below is computed when the task runs, not at join time, so a review
                // added during the delay is included.
                DecimalFormat format = new DecimalFormat("0.0");
        
                int star5 = 0;
                int star4 = 0;
                int star3 = 0;
                int star2 = 0;
                int star1 = 0;
             
                FileConfiguration config = fileManager.getConfig("players.yml").get();
                List<String> players = new ArrayList<String>();
                
                try {
                    players = new ArrayList<String>(config.getConfigurationSection("Players").getKeys(false));
                            
                    for (int i = 0; i < players.size(); i++) {
                    // for each player, get the stars of each and increase the variables
                        try {
                            // Same per-entry rules as /reviews: missing or out-of-range Stars add
                            // to no counter.
                            int starscount = fileManager.getConfig("players.yml").get().getInt("Players." + players.get(i) + ".Stars");
                    
                            if (starscount == 5) {
                                star5++;
                            }
                            else if (starscount == 4) {
                                star4++;
                            }
                            else if (starscount == 3) {
                                star3++;
                            }
                            else if (starscount == 2) {
                                star2++;
                            }
                            else if (starscount ==1) {
                                star1++;
                            }
                            // keeps the loop going if a single entry cannot be read
                        } catch(IndexOutOfBoundsException e) {
                        
                        }
                    }
                    // the "Players" section is missing when nobody has reviewed yet
                } catch(NullPointerException e) {
                            
                }
            
                // get total ratings (total amount of ratings given)
                int reviews = (star5 + star4 + star3 + star2 + star1);
                // With no countable review the player gets NoReviewsMessage, the same text
                // /reviews sends; otherwise the average uses the same formula, e.g. star4=1 and
                // star2=1 give (4+2)/2 = 3.0.
                if (reviews == 0) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', fileManager.getConfig("messages.yml").get().getString("NoReviewsMessage")));
                } else {
            
                // calculate the average rating (average review stars)
                double avgrating = ((double)5*star5 + 4*star4 + 3*star3 + 2*star2 + 1*star1)/reviews;
                try {
                // A missing ReviewsMessage yields an empty list from getStringList, so nothing is
                // sent.
                for(String line : fileManager.getConfig("messages.yml").get().getStringList("ReviewsMessage")) {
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
                
                    // Sends to the Player object captured from the join event.
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', placeholderstar1));
                }
                    // if there is null values the code does not run and does not crash.
                } catch (NullPointerException e) {
                    
                }
                }
                
            }
            
        };
        
        // Read from config.yml on each join, so a change applied with /srreload takes effect from
        // the next join.
        if (this.getConfig().getBoolean("ShowReviewsonJoin")) {
            // runTaskLater counts the delay in server ticks: 100 ticks is five seconds at the
            // normal 20 ticks per second, and run() then executes on the main server thread.
            task.runTaskLater(this, 100);
        }

    }
	
}
