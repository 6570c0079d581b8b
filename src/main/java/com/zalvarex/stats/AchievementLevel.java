/*
 * Tracks one level's percentage progress toward a target value of a stat, and flips the level to
 * awarded when that progress reaches 100. The constructor registers the level with StatsManager as
 * a listener of its stat, so later values arrive through onStatUpdated. The display getters return
 * resource ids, or strings resolved through the app context.
 */
package com.zalvarex.stats;

import com.ralledor.ohmygif.App;
import com.zalvarex.ohmygif.AppHelper;

/**
 * One level of an award. It listens to its stat and is awarded once the stat reaches the target.
 * A level that is not progressive shows no partial progress before it is reached.
 */
public class AchievementLevel {

    private final int id;
    private final int titleRes;
    private final int descriptionRes;
    private final int shortDescriptionRes;
    private final int iconRes;
    private final boolean secret;
    private final boolean visible;
    private final boolean progressive;
    private final int points;
    private final int target;
    private float progress;
    private boolean awarded;

    public AchievementLevel(int id, float initialProgress, int titleRes, int descriptionRes, int shortDescriptionRes, int iconRes,
            boolean secret, boolean visible, boolean progressive, int points, Stat stat, int target) {
        this.id = id;
        this.progress = initialProgress;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.shortDescriptionRes = shortDescriptionRes;
        this.iconRes = iconRes;
        this.secret = secret;
        this.visible = visible;
        this.progressive = progressive;
        this.points = points;
        this.target = target;
        // Restored progress of 100 or more marks the level awarded at once, so a later update at
        // or above the target shows no toast again.
        awarded = initialProgress >= 100f;
        // Every constructed level is registered, and stat must be non-null, since its id is read
        // here.
        StatsManager.getInstance().addListener(stat.getId(), this);
    }

    /**
     * Levels reached while loading stored or server values are awarded silently; the toast is shown
     * only when checkAwards is set.
     */
    public void onStatUpdated(Stat stat, boolean checkAwards) {
        if (stat == null) {
            return;
        }
        // Percentage of target, capped at 100: a stat value of 3 with a target of 4 gives 75. The
        // float arithmetic keeps fractions such as 1 of 3 (33.3) instead of truncating them.
        float newProgress = Math.min(100f, stat.getValue() * 100f / target);
        if (newProgress >= 100f) {
            progress = 100f;
            // Only the first crossing awards; later updates at or above the target keep progress
            // at 100 and show nothing.
            if (!awarded) {
                awarded = true;
                if (checkAwards) {
                    AppHelper.showAwardToast(App.getAppContext().getString(titleRes), getNextAwardText(), iconRes, points, App.getAppContext());
                }
            }
        } else {
            // Progress follows the stat down as well as up, but awarded is never cleared once set.
            progress = progressive ? newProgress : 0f;
        }
    }

    public int getId() {
        return id;
    }

    public boolean isAwarded() {
        return awarded;
    }

    public boolean isAchieved() {
        return awarded;
    }

    public boolean isSecret() {
        return secret;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getTitle() {
        return titleRes;
    }

    public int getDescription() {
        return descriptionRes;
    }

    public String getNextAwardText() {
        return App.getAppContext().getString(shortDescriptionRes);
    }

    public int getIconResId() {
        return iconRes;
    }

    public float getProgress() {
        return progress;
    }

    public int getPoints() {
        return points;
    }
}
