/*
 * Groups an award's levels under one group id and answers two questions by scanning them in
 * insertion order: the last awarded level and the first one not yet awarded. Both answers assume
 * that levels are added lowest first, so that the awarded ones form a prefix of the list.
 */
package com.zalvarex.stats;

import java.util.ArrayList;

/**
 * The levels of one award, in the order they were added (lowest first).
 */
public class Achievement {

    private final int groupId;
    private final ArrayList<AchievementLevel> levels = new ArrayList<AchievementLevel>(4);

    public Achievement(int groupId, AchievementLevel first) {
        this.groupId = groupId;
        levels.add(first);
    }

    public int getGroupId() {
        return groupId;
    }

    public void addLevel(AchievementLevel level) {
        levels.add(level);
    }

    /**
     * The highest awarded level, or null when none is awarded yet.
     */
    public AchievementLevel getCurrentLevel() {
        // The loop keeps overwriting, so the result is the last awarded level in list order; with
        // A and B awarded and C not, it gives B.
        AchievementLevel current = null;
        for (AchievementLevel level : levels) {
            if (level.isAwarded()) {
                current = level;
            }
        }
        return current;
    }

    /**
     * The first level not yet awarded, or null when all are.
     */
    public AchievementLevel getNextLevel() {
        for (AchievementLevel level : levels) {
            if (!level.isAwarded()) {
                return level;
            }
        }
        return null;
    }
}
