/*
 * Routes browsing calls to one of four GIF lists, chosen by an integer mode, so callers can page
 * through whichever list the user has filtered to. setFilter turns a filter position into a mode,
 * and for ranked positions also sets a period. When the mode actually changes, it marks the chosen
 * list active and the others inactive. Every item-level method looks up the current list again
 * through getCurrentSource, so a mode change applies from the next call on.
 */
package com.zalvarex.ohmygif;

import java.util.ArrayList;
import java.util.List;

public class GifFilterManager {
	private int mode = 0;
	
	private static GifFilterManager instance;

	public static synchronized GifFilterManager getInstance() {
		if (instance == null) {
			instance = new GifFilterManager();
		}
		return instance;
	}

	/**
	 * Calls each list's getInstance so all four singletons exist before any filter switch or
	 * browse call reaches them.
	 */
	GifFilterManager() {
		TrendingList.getInstance();
		FavoritesList.getInstance();
		OfflineGifList.getInstance();
		RankedGifList.getInstance();
	}
	
	
	/**
	 * Builds a new list on every call; setFilter walks it to set each source's active flag.
	 */
	private List<GifList> getAllSources() {
		List<GifList> sources = new ArrayList<GifList>(4);
		
		sources.add(TrendingList.getInstance());
		sources.add(FavoritesList.getInstance());
		sources.add(OfflineGifList.getInstance());
		sources.add(RankedGifList.getInstance());
		
		return sources;
	}
	
	// Modes: 1 favorites, 5 offline, 6 ranked, anything else trending
	private GifList getCurrentSource() {
		GifList currentSource;
		
		
		switch (mode) {
		case 1:
			currentSource = FavoritesList.getInstance();
			break;

		case 5:
			currentSource = OfflineGifList.getInstance();
			break;

		case 6:
			currentSource = RankedGifList.getInstance();
			break;
			
		default:
			currentSource = TrendingList.getInstance();
			break;
		}
		
		return currentSource;
	}
	

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Positions 2, 3 and 4 all map to mode 6 and differ only in the period set on the ranked list;
	 * a position outside 0 to 5 leaves both the mode and the flags as they were.
	 */
	public void setFilter(int pos) {
		int oldMode = getMode();
		switch (pos) {

		case 0:
			setMode(0);
			
			break;

		case 1:
			setMode(1);
			
			break;

		case 2:
			setMode(6);
			RankedGifList.getInstance().setPeriod("Week");
			break;

		case 3:
			setMode(6);
			RankedGifList.getInstance().setPeriod("Month");
			break;

		case 4:
			setMode(6);
			RankedGifList.getInstance().setPeriod("Ever");
			break;

		case 5:
			setMode(5);
			
			break;
		}
		
		// Active flags are set only on a real mode change, so going from position 2 to position 3
		// switches the ranked period without calling setActive.
		if (getMode() != oldMode) {
			for (GifList item : getAllSources()) {
				if (item.equals(getCurrentSource())) {
					item.setActive(true);
				} else {
					item.setActive(false);
				}
			}
		}
	}
	

	
	
	public void selectById(long imageId) {
		getCurrentSource().selectById(imageId);
	}


	public GifItem getCurrentItem() {
		return getCurrentSource().getCurrent();
	}
	
	
	public boolean isCurrentAtStart() {
		return getCurrentSource().isAtStart();
	}
	
	public boolean isCurrentAtEnd() {
		return getCurrentSource().isAtEnd();
	}
	
	
	public int getCurrentCount() {
		return getCurrentSource().size();
	}

	
	public void nextItem() {
		getCurrentSource().next();
	}
	
	public void previousItem() {
		getCurrentSource().previous();
	}	
	
	public boolean isCurrentLoading() {
		return getCurrentSource().isLoading();
	}
}
