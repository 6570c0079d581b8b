/*
 * Holds one shared set of stats and achievement levels, builds them on first access, and keeps
 * them updated and saved. getInstance creates the manager and adds the fixed stats, then the
 * levels, each of which looks up its stat by id; it then calls the local database's loadStats.
 * updateStat changes one stat for a logged-in session, tells every level registered for that stat
 * id, and may start a background save. getAwardGroups folds the shown levels into groups keyed by
 * level id divided by ten. The stat and level lists are static, so the new instance built by reset
 * replaces them for every caller.
 */
package com.zalvarex.stats;

import android.os.Process;

import com.ralledor.ohmygif.App;
import com.zalvarex.ohmygif.account.AccountService.AccountServiceProvider;
import com.zalvarex.ohmygif.storage.LocalDatabase;
import com.zalvarex.ohmygiffree.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class StatsManager {
	
	private final String statsName = "ExampleStats"; 
	private static StatsManager instance;
    /**
     * Static and reassigned by initStats, so getStats always returns the list of the latest
     * instance; saveStats hands this same list to the database.
     */
    private static ArrayList<Stat> stats;
    private static ArrayList<AchievementLevel> awards;
    /**
     * Maps a stat id to the levels told of its updates, one list per id. The table belongs to the
     * instance, so reset drops every registration.
     */
    private Hashtable<Integer, ArrayList<AchievementLevel>> listeners;
    
    public StatsManager() {
        // Sixty is only the starting capacity; the table grows when more ids are added.
        listeners = new Hashtable<Integer, ArrayList<AchievementLevel>>(60);
    }
    
    /**
     * Synchronized so that concurrent first calls build only one instance. initStats must run
     * before initAwards, because each level looks its stat up with getStat and would get null for
     * a stat not yet added.
     */
    public synchronized static StatsManager getInstance() {
        if (instance == null) {
        	instance = new StatsManager();
            instance.initStats();
            instance.initAwards();
        }
        return instance;
    }
    
    public void addListener(int statId, AchievementLevel awardLevel) {
        // The list for a stat id is created on its first listener; adding a level that equals one
        // already listed leaves a single entry, since contains uses equals.
        ArrayList<AchievementLevel> awards = listeners.get(statId);
        if (awards == null) {
            awards = new ArrayList<AchievementLevel>();
            listeners.put(statId, awards);
        }
        if (!awards.contains(awardLevel)) {
            awards.add(awardLevel);
        }
    }
    
    public void updateStat(int statId, int value, boolean increment, boolean checkAwards, boolean throwNotification) {
        // Without a logged-in session nothing changes, no listener is told and nothing is saved.
        if (!AccountServiceProvider.getInstance(App.getAppContext()).getSession().isLoggedIn()) {
            return;
        }

        Stat stat = null;
        for (Stat s : stats) {
            if (s.getId() == statId) {
                stat = s;
                // A change is any increment, or a set to a different value. Example: current value
                // 5, value 5 and increment false give no change, so update is skipped, but
                // listeners still run and the list is saved.
                boolean statChanged = increment || value != s.getValue();

                if (statChanged) {
                    // A notifying change goes through once per stat. If the stat is already marked
                    // notified, the method returns here and skips listeners and saving; otherwise
                    // the stat is marked before the update.
                    if (throwNotification) {
                        if (s.isNotified()) {
                            return;
                        }
                        s.markNotified();
                    } else if (s.isChangedLocally()) {
                        s.clearChangedLocally();
                    }
                    s.update(value, increment);
                }
                else if (throwNotification) {
                    s.markNotified();
                }
                // The search is linear and stops at the first stat with the id; when none matches,
                // stat stays null and listeners receive null.
                break;
            }
        }
        
        // Listeners run whether or not the value changed, and the checkAwards flag is passed
        // through to each one.
        ArrayList<AchievementLevel> awardLevels = listeners.get(statId);
        if (awardLevels != null) {
	        for (AchievementLevel awardLevel : awardLevels) {
	            awardLevel.onStatUpdated(stat, checkAwards);
	        }
        }
        
        // Persist changes, except for image visits
        if (statId != 200 && !throwNotification) {
            // Skipped for stat 200 and for notifying updates, so those changes stay only in memory
            // until a later call saves the whole list.
            saveStats();
        }
    }

    public void saveStats() {
        // Each call starts a new thread, so several saves can run at once; each one passes the
        // shared list as it stands when its thread runs.
        Thread saveStatsThread = new Thread() {
	        @Override
	        public void run() {
	            // Background priority makes the save compete less with the main thread for CPU
	            // time.
	            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
	            LocalDatabase.getInstance().saveStats(stats);
	        }
        };
        saveStatsThread.start();
    }
    
    public ArrayList<Stat> getStats() {
        // Returns the shared list itself, which StatsFragment copies before it removes entries.
        return stats;
    }
    
    public Stat getStat(int statId) {
        // Linear search by id; returns null when no stat has the id.
        for (Stat stat : stats) {
            if (stat.getId() == statId) {
                return stat;
            }
        }
        return null;
    }

    public ArrayList<Achievement> getAwardGroups() {
        // Half the level count is only a starting capacity; the list grows as groups are added.
        ArrayList<Achievement> groups = new ArrayList<Achievement>(awards.size()/2);
        for (AchievementLevel awardLevel : awards) {
            // A level is shown only if it is visible and is either already awarded or not secret.
            if (awardLevel.isAwarded() || !awardLevel.isSecret()) {
                if (awardLevel.isVisible()) {
                    // Scans existing groups for the id divided by ten, and reaching i == size
                    // means none matched, so a new group starts with this level. Example: levels
                    // 201 and 204 both give 20 and share a group, while 1101 gives 110. Groups
                    // keep the order of their first level in awards, and levels join their group
                    // in list order.
                    for (int i = 0; i <= groups.size(); i++) {
                        if (i == groups.size()) {
                            // Create group
                            groups.add(new Achievement(awardLevel.getId() / 10, awardLevel));
                            break;
                        }
                        else if (groups.get(i).getGroupId() == awardLevel.getId() / 10) {
                            // Add to group
                            groups.get(i).addLevel(awardLevel);
                            break;
                        }
                    }
                }
            }
        }
        return groups;
    }
    
    public void reset() {
    	// The stored stats are reset first, so the loadStats call made while the new instance is
    	// built runs after the reset.
    	LocalDatabase.getInstance().resetStats();
    	// Dropping the instance discards its listener table; getInstance then builds fresh lists
    	// and reassigns the static fields.
    	StatsManager.instance = null;
        getInstance();
    }

    private void initStats() {
        // Each id here is unique, which getStat and updateStat rely on since both stop at the
        // first match.
        stats = new ArrayList<Stat>(20);
        stats.add(new Stat(100, R.string.stats_registered, 100, 2, true, false, false));
        stats.add(new Stat(200, R.string.stats_images_visited, 0, 1, true, false, false));
        stats.add(new Stat(300, R.string.stats_images_voted, 0, 1, true, false, false));
        stats.add(new Stat(700, R.string.stats_comments_voted, 0, 1, true, false, false));
        stats.add(new Stat(400, R.string.stats_images_commented, 0, 1, true, false, false));
        stats.add(new Stat(500, R.string.stats_positive_ratio_comments, 0, 3, true, false, false));
        stats.add(new Stat(600, R.string.stats_use_betweem_12_2, 0, 2, true, true, true));
        stats.add(new Stat(610, R.string.stats_use_betweem_6_8, 0, 2, true, true, true));
        stats.add(new Stat(1400, R.string.stats_awards_awarded, 0, 1, false, false, false));
        stats.add(new Stat(1600, R.string.stats_consecutive_days_using, 0, 1, true, false, false));
        stats.add(new Stat(1700, R.string.stats_max_consecutive_days_using, 0, 1, true, false, false));
        stats.add(new Stat(900, R.string.stats_images_downloaded, 0, 1, true, false, true));
        stats.add(new Stat(1000, R.string.stats_app_shared, 0, 1, true, false, false));
        stats.add(new Stat(1100, R.string.stats_visits_shared_links, 0, 1, true, false, false));
        stats.add(new Stat(1800, R.string.stats_first_comment, 0, 1, true, false, false));
        stats.add(new Stat(1900, R.string.stats_memedroid_installed, 0, 2, true, true, true));
        stats.add(new Stat(2100, R.string.stats_demotivapp_installed, 0, 2, true, true, true));
    }

    private void initAwards() {
        awards = new ArrayList<AchievementLevel>(60);

        // Every level gets its Stat object from getStat, so the stat id passed must be one added
        // in initStats or the level holds null.
        awards.add(new AchievementLevel(101, 100f, R.string.awards_title_registered, R.string.awards_description_registered, R.string.awards_description_short_registered, R.drawable.icon_achievement_lvl4, false, true, false, 0, getStat(100), 1));

        // STAT: Visits
        awards.add(new AchievementLevel(201, 0, R.string.awards_title_images_visited_lvl1, R.string.awards_description_images_visited_lvl1, R.string.awards_description_short_images_visited_lvl1, R.drawable.icon_achievement_lvl1, false, true, true, 50, getStat(200), 100));
        awards.add(new AchievementLevel(202, 0, R.string.awards_title_images_visited_lvl2, R.string.awards_description_images_visited_lvl2, R.string.awards_description_short_images_visited_lvl2, R.drawable.icon_achievement_lvl2, false, true, true, 200, getStat(200), 500));
        awards.add(new AchievementLevel(203, 0, R.string.awards_title_images_visited_lvl3, R.string.awards_description_images_visited_lvl3, R.string.awards_description_short_images_visited_lvl3, R.drawable.icon_achievement_lvl3, false, true, true, 500, getStat(200), 1500));
        awards.add(new AchievementLevel(204, 0, R.string.awards_title_images_visited_lvl4, R.string.awards_description_images_visited_lvl4, R.string.awards_description_short_images_visited_lvl4, R.drawable.icon_achievement_lvl4, false, true, true, 1500, getStat(200), 5000));

        // STAT: Votes
        awards.add(new AchievementLevel(301, 0, R.string.awards_title_images_voted_lvl1, R.string.awards_description_images_voted_lvl1, R.string.awards_description_short_images_voted_lvl1, R.drawable.icon_achievement_lvl1, false, true, true, 50, getStat(300), 50));
        awards.add(new AchievementLevel(302, 0, R.string.awards_title_images_voted_lvl2, R.string.awards_description_images_voted_lvl2, R.string.awards_description_short_images_voted_lvl2, R.drawable.icon_achievement_lvl2, false, true, true, 200, getStat(300), 250));
        awards.add(new AchievementLevel(303, 0, R.string.awards_title_images_voted_lvl3, R.string.awards_description_images_voted_lvl3, R.string.awards_description_short_images_voted_lvl3, R.drawable.icon_achievement_lvl3, false, true, true, 500, getStat(300), 750));
        awards.add(new AchievementLevel(304, 0, R.string.awards_title_images_voted_lvl4, R.string.awards_description_images_voted_lvl4, R.string.awards_description_short_images_voted_lvl4, R.drawable.icon_achievement_lvl4, false, true, true, 1500, getStat(300), 2500));

        // STAT: Comments given
        awards.add(new AchievementLevel(401, 0, R.string.awards_title_images_commented_lvl1, R.string.awards_description_images_commented_lvl1, R.string.awards_description_short_images_commented_lvl1, R.drawable.icon_achievement_lvl1, false, true, true, 100, getStat(400), 10));
        awards.add(new AchievementLevel(402, 0, R.string.awards_title_images_commented_lvl2, R.string.awards_description_images_commented_lvl2, R.string.awards_description_short_images_commented_lvl2, R.drawable.icon_achievement_lvl2, false, true, true, 500, getStat(400), 50));
        awards.add(new AchievementLevel(403, 0, R.string.awards_title_images_commented_lvl3, R.string.awards_description_images_commented_lvl3, R.string.awards_description_short_images_commented_lvl3, R.drawable.icon_achievement_lvl3, false, true, true, 1500, getStat(400), 150));
        awards.add(new AchievementLevel(404, 0, R.string.awards_title_images_commented_lvl4, R.string.awards_description_images_commented_lvl4, R.string.awards_description_short_images_commented_lvl4, R.drawable.icon_achievement_lvl4, false, true, true, 3000, getStat(400), 300));

        // STAT: Positive comments ratio
        awards.add(new AchievementLevel(501, 0, R.string.awards_title_positive_ratio_comments_lvl1, R.string.awards_description_positive_ratio_comments_lvl1, R.string.awards_description_short_positive_ratio_comments_lvl1, R.drawable.icon_achievement_lvl1, false, true, true, 0, getStat(500), 60));
        awards.add(new AchievementLevel(502, 0, R.string.awards_title_positive_ratio_comments_lvl2, R.string.awards_description_positive_ratio_comments_lvl2, R.string.awards_description_short_positive_ratio_comments_lvl2, R.drawable.icon_achievement_lvl2, false, true, true, 0, getStat(500), 70));
        awards.add(new AchievementLevel(503, 0, R.string.awards_title_positive_ratio_comments_lvl3, R.string.awards_description_positive_ratio_comments_lvl3, R.string.awards_description_short_positive_ratio_comments_lvl3, R.drawable.icon_achievement_lvl3, false, true, true, 0, getStat(500), 80));
        awards.add(new AchievementLevel(504, 0, R.string.awards_title_positive_ratio_comments_lvl4, R.string.awards_description_positive_ratio_comments_lvl4, R.string.awards_description_short_positive_ratio_comments_lvl4, R.drawable.icon_achievement_lvl4, false, true, true, 0, getStat(500), 90));

        // STAT: Use between 12am - 2am
        awards.add(new AchievementLevel(601, 0, R.string.awards_title_use_betweem_12_2, R.string.awards_description_use_betweem_12_2, R.string.awards_description_short_use_betweem_12_2, R.drawable.icon_achievement_lvl4, false, true, false, 100, getStat(600), 1));

        // STAT: Use between 6am - 8am
        awards.add(new AchievementLevel(611, 0, R.string.awards_title_use_betweem_6_8, R.string.awards_description_use_betweem_6_8, R.string.awards_description_short_use_betweem_6_8, R.drawable.icon_achievement_lvl4, false, true, false, 100, getStat(610), 1));

        // STAT: app shared
        awards.add(new AchievementLevel(1001, 0, R.string.awards_title_app_shared, R.string.awards_description_app_shared, R.string.awards_description_short_app_shared, R.drawable.icon_achievement_lvl4, false, true, false, 0, getStat(1000), 5));

        // STAT: consecutive days using
        awards.add(new AchievementLevel(801, 0, R.string.awards_title_consecutive_days_using_lvl1, R.string.awards_description_consecutive_days_using_lvl1, R.string.awards_description_short_consecutive_days_using_lvl1, R.drawable.icon_achievement_lvl1, false, true, true, 700, getStat(1600), 7));
        // A level id need not share digits with its stat id: these levels read stat 1600 but form
        // group 80 in getAwardGroups, since grouping uses only the level id.
        awards.add(new AchievementLevel(802, 0, R.string.awards_title_consecutive_days_using_lvl2, R.string.awards_description_consecutive_days_using_lvl2, R.string.awards_description_short_consecutive_days_using_lvl2, R.drawable.icon_achievement_lvl2, false, true, true, 1500, getStat(1600), 15));
        awards.add(new AchievementLevel(803, 0, R.string.awards_title_consecutive_days_using_lvl3, R.string.awards_description_consecutive_days_using_lvl3, R.string.awards_description_short_consecutive_days_using_lvl3, R.drawable.icon_achievement_lvl3, false, true, true, 3000, getStat(1600), 30));
        awards.add(new AchievementLevel(804, 0, R.string.awards_title_consecutive_days_using_lvl4, R.string.awards_description_consecutive_days_using_lvl4, R.string.awards_description_short_consecutive_days_using_lvl4, R.drawable.icon_achievement_lvl4, false, true, true, 6000, getStat(1600), 60));

       // STAT: visits of shared links
       awards.add(new AchievementLevel(1101, 0, R.string.awards_title_visits_shared_links_lvl1, R.string.awards_description_visits_shared_links_lvl1, R.string.awards_description_short_visits_shared_links_lvl1, R.drawable.icon_achievement_lvl1, false, true, true, 30, getStat(1100), 1));
       awards.add(new AchievementLevel(1102, 0, R.string.awards_title_visits_shared_links_lvl2, R.string.awards_description_visits_shared_links_lvl2, R.string.awards_description_short_visits_shared_links_lvl2, R.drawable.icon_achievement_lvl2, false, true, true, 100, getStat(1100), 10));
       awards.add(new AchievementLevel(1103, 0, R.string.awards_title_visits_shared_links_lvl3, R.string.awards_description_visits_shared_links_lvl3, R.string.awards_description_short_visits_shared_links_lvl3, R.drawable.icon_achievement_lvl3, false, true, true, 500, getStat(1100), 30));
       awards.add(new AchievementLevel(1104, 0, R.string.awards_title_visits_shared_links_lvl4, R.string.awards_description_visits_shared_links_lvl4, R.string.awards_description_short_visits_shared_links_lvl4, R.drawable.icon_achievement_lvl4, false, true, true, 1000, getStat(1100), 50));

       // STAT: number of first comments
       awards.add(new AchievementLevel(1801, 0, R.string.awards_title_first_comments_lvl1, R.string.awards_description_first_comment_lvl1, R.string.awards_description_short_first_comments_lvl1, R.drawable.icon_achievement_lvl1, false, true, true, 20, getStat(1800), 1));
       awards.add(new AchievementLevel(1802, 0, R.string.awards_title_first_comments_lvl2, R.string.awards_description_first_comment_lvl2, R.string.awards_description_short_first_comments_lvl2, R.drawable.icon_achievement_lvl2, false, true, true, 100, getStat(1800), 5));
       awards.add(new AchievementLevel(1803, 0, R.string.awards_title_first_comments_lvl3, R.string.awards_description_first_comment_lvl3, R.string.awards_description_short_first_comments_lvl3, R.drawable.icon_achievement_lvl3, false, true, true, 500, getStat(1800), 20));
       awards.add(new AchievementLevel(1804, 0, R.string.awards_title_first_comments_lvl4, R.string.awards_description_first_comment_lvl4, R.string.awards_description_short_first_comments_lvl4, R.drawable.icon_achievement_lvl4, false, true, true, 1000, getStat(1800), 50));

       // STAT: comments voted
       awards.add(new AchievementLevel(701, 0, R.string.awards_title_comments_voted_lvl1, R.string.awards_description_comments_voted_lvl1, R.string.awards_description_short_comments_voted_lvl1, R.drawable.icon_achievement_lvl1, false, true, true, 50, getStat(700), 10));
       awards.add(new AchievementLevel(702, 0, R.string.awards_title_comments_voted_lvl2, R.string.awards_description_comments_voted_lvl2, R.string.awards_description_short_comments_voted_lvl2, R.drawable.icon_achievement_lvl2, false, true, true, 200, getStat(700), 50));
       awards.add(new AchievementLevel(703, 0, R.string.awards_title_comments_voted_lvl3, R.string.awards_description_comments_voted_lvl3, R.string.awards_description_short_comments_voted_lvl3, R.drawable.icon_achievement_lvl3, false, true, true, 500, getStat(700), 200));
       awards.add(new AchievementLevel(704, 0, R.string.awards_title_comments_voted_lvl4, R.string.awards_description_comments_voted_lvl4, R.string.awards_description_short_comments_voted_lvl4, R.drawable.icon_achievement_lvl4, false, true, true, 1500, getStat(700), 600));

         // STAT: downloaded images
       awards.add(new AchievementLevel(901, 0, R.string.awards_title_images_downloaded_lvl1, R.string.awards_description_images_downloaded_lvl1, R.string.awards_description_short_images_downloaded_lvl1, R.drawable.icon_achievement_lvl1, false, true, true, 10, getStat(900), 1));
       awards.add(new AchievementLevel(902, 0, R.string.awards_title_images_downloaded_lvl2, R.string.awards_description_images_downloaded_lvl2, R.string.awards_description_short_images_downloaded_lvl2, R.drawable.icon_achievement_lvl2, false, true, true, 50, getStat(900), 5));
       awards.add(new AchievementLevel(903, 0, R.string.awards_title_images_downloaded_lvl3, R.string.awards_description_images_downloaded_lvl3, R.string.awards_description_short_images_downloaded_lvl3, R.drawable.icon_achievement_lvl3, false, true, true, 100, getStat(900), 10));
       awards.add(new AchievementLevel(904, 0, R.string.awards_title_images_downloaded_lvl4, R.string.awards_description_images_downloaded_lvl4, R.string.awards_description_short_images_downloaded_lvl4, R.drawable.icon_achievement_lvl4, false, true, true, 300, getStat(900), 100));

       // These two ids each have a single level, so each forms a group of its own, 190 and 210.
       awards.add(new AchievementLevel(1901, 0, R.string.awards_title_memedroid_installed_lvl1, R.string.awards_description_memedroid_installed_lvl1, R.string.awards_description_memedroid_installed_lvl1, R.drawable.icon_achievement_memedroid, false, true, false, 200, getStat(1900), 1));
       awards.add(new AchievementLevel(2101, 0, R.string.awards_title_demotivapp_installed_lvl1, R.string.awards_description_demotivapp_installed_lvl1, R.string.awards_description_demotivapp_installed_lvl1, R.drawable.icon_achievement_demotivapp, false, true, false, 200, getStat(2100), 1));

        // Called last, once both lists exist and every level holds its Stat.
        LocalDatabase.getInstance().loadStats();
    }

}
