/*
 * Plugs the award groups into StatsFragment's list handling: loadItems fetches StatsManager's
 * groups, and createAdapter wraps the list it is given in an AchievementAdapter.
 */
package com.zalvarex.stats;

import android.content.Context;
import android.widget.ListAdapter;

import com.zalvarex.ohmygif.adapter.AchievementAdapter;

import java.util.ArrayList;

/**
 * Lists the award groups, loaded as StatsFragment loads the stats: off the main thread when the
 * view is created and whenever the empty-list button is tapped.
 */
public class AwardGroupsFragment extends StatsFragment {

    @Override
    protected ArrayList<?> loadItems() {
        return StatsManager.getInstance().getAwardGroups();
    }

    /**
     * The unchecked cast assumes that groups is the list returned by loadItems, and so holds
     * Achievement entries.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected ListAdapter createAdapter(Context context, ArrayList<?> groups) {
        return new AchievementAdapter(context, (ArrayList<Achievement>) groups);
    }
}
