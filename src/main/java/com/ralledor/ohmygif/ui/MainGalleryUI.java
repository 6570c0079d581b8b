/*
 * Main gallery screen with sort mode 0. Each resume records time-of-day statistics, applies the
 * filter, starts a background refresh of the trending list when that list is empty, and refreshes
 * the images.
 */
package com.ralledor.ohmygif.ui;

import android.os.Bundle;

import com.zalvarex.ohmygif.GifFilterManager;
import com.zalvarex.ohmygif.TrendingList;
import com.zalvarex.stats.StatsManager;

import java.util.Calendar;

public class MainGalleryUI extends GalleryUI {

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lapsos estadisticos
        Calendar cal = Calendar.getInstance();
        int h = cal.get(Calendar.HOUR_OF_DAY);
        // Hours 0–1 and 6–7 each raise their own stat id by 1. For example, at 01:30 h is 1, so
        // stat 600 is updated; at 03:00 neither stat is updated.
        if (h >= 0 && h < 2) StatsManager.getInstance().updateStat(600, 1, false, true, false);
        if (h >= 6 && h < 8) StatsManager.getInstance().updateStat(610, 1, false, true, false);

        GifFilterManager.getInstance().setFilter(getSortMode());
        if(TrendingList.getInstance().size() == 0) {
            // The refresh runs off the main thread and is not waited for, so the ImageRefresher
            // below can run before the list has any items.
            new Thread() {
                public void run() {
                    TrendingList.getInstance().refresh();
                }
            }.start();
        }
        (new ImageRefresher()).run();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected int getSortMode() {
        // Read in onResume to choose the GifFilterManager filter.
        return 0;
    }
}
