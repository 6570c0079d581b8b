/*
 * Shows ranked items for a week, month or all-time period, using sort modes 2, 3 and 4. Each load
 * stores the mode and shows progress. An AsyncTask then sets the manager's filter on a background
 * thread. Back on the main thread, the task refreshes the display and sets a "#rank period" title.
 * Voting is disabled, and the menu hides the entry for the period already shown.
 */
package com.ralledor.ohmygif.ui;

import android.os.AsyncTask;
import android.os.Bundle;

import com.zalvarex.ohmygif.GifFilterManager;
import com.zalvarex.ohmygif.RankedGifList;
import com.zalvarex.ohmygif.ui.DefaultOptionsMenu;
import com.zalvarex.ohmygif.ui.TopOptionsMenu;
import com.zalvarex.ohmygiffree.R;

public class TopGalleryUI extends GalleryUI
		implements TopOptionsMenu.TopOptionsListener
{

	/**
	 * Defaults to 2, the week ranking. Loads and title updates read it through getSortMode.
	 */
	protected int sortMode = 2;

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		views.titleText.setText(R.string.top_loading_top);
		String period = RankedGifList.getInstance().getPeriod();
		// The string comparison puts the constant first, so a null period works. Any value other
		// than "Month" or "Ever", including null, loads the week ranking.
		if ("Month".equals(period))
		{
			loadMonthRanking();
		}
		else if ("Ever".equals(period))
		{
			loadEverRanking();
		}
		else
		{
			loadWeekRanking();
		}
	}

	@Override
	protected DefaultOptionsMenu createOptionsMenu()
	{
		return new TopOptionsMenu(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each resume reloads using the period code stored in RankedGifList.
		setSortMode(RankedGifList.getInstance().getPeriodCode());
		loadRank(getSortMode());
	}

	protected void loadWeekRanking()
	{
		setSortMode(2);
		loadRank(sortMode);
	}

	protected void loadMonthRanking()
	{
		setSortMode(3);
		loadRank(sortMode);
	}

	protected void loadEverRanking()
	{
		setSortMode(4);
		loadRank(sortMode);
	}

	@Override
	protected boolean allowsVoting()
	{
		return false;
	}

	protected void loadRank(int mode)
	{
		showVideoProgress();
		new RankSaveTask().execute(mode);
	}

	private class RankSaveTask
			extends AsyncTask<Integer, Void, Void>
	{
		@Override
		protected Void doInBackground(Integer... params)
		{
			return applyFilter(params);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			onFilterApplied(result);
		}

		@Override
		protected void onPreExecute()
		{
		}

		protected Void applyFilter(Integer... integers)
		{
			// This reads getSortMode() when the background step runs, not the passed integer.
			GifFilterManager.getInstance().setFilter(getSortMode());
			return null;
		}

		protected void onFilterApplied(Void result)
		{
			// This runs in onPostExecute, on the main thread, so the refresher can touch the
			// views.
			new ImageRefresher().run();
			updateTitle();
		}
	}

	@Override
	public void showNext()
	{
		super.showNext();
		// The title is updated after the move, so the rank number matches the new current item.
		updateTitle();
	}

	@Override
	public void showPrevious()
	{
		super.showPrevious();
		updateTitle();
	}

	protected void updateTitle()
	{
		// The stored index is 0-based. For example, index 0 in mode 3 gives "#1 " followed by the
		// month label. Mode 2, and any mode not listed below, uses the week label.
		int index = RankedGifList.getInstance().getIndex() + 1;
		int periodRes = R.string.top_week;
		switch (getSortMode())
		{
			case 3:
				periodRes = R.string.top_month;
				break;

			case 4:
				periodRes = R.string.top_ever;
				break;
		}

		views.titleText.setText("#" + index + " " + this.getString(periodRes));
	}

	@Override
	protected int getSortMode()
	{
		return sortMode;
	}

	protected void setSortMode(int sortMode)
	{
		this.sortMode = sortMode;
	}

	@Override
	public void onWeekSelected()
	{
		loadWeekRanking();
	}

	@Override
	public void onMonthSelected()
	{
		loadMonthRanking();
	}

	@Override
	public void onEverSelected()
	{
		loadEverRanking();
	}

	@Override
	public boolean isWeekHidden()
	{
		// Each flag hides the menu entry for the period already shown.
		return getSortMode() == 2;
	}

	@Override
	public boolean isMonthHidden()
	{
		return getSortMode() == 3;
	}

	@Override
	public boolean isEverHidden()
	{
		return getSortMode() == 4;
	}
}
