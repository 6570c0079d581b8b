/*
 * Shows the logged-in user's stats in a list and loads them off the main thread. Creating the view
 * binds its child views into a holder. Once the view exists, a load starts, and the empty-list
 * button can start more. Each load runs a task on the short pool that shows the progress view. It
 * reads and filters the stats from the manager only when a session is logged in, then hides the
 * progress view and fills the list if items came back.
 */
package com.zalvarex.stats;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralledor.ohmygif.App;
import com.zalvarex.common.async.AsyncTaskBase;
import com.zalvarex.view.binding.ViewBinder;
import com.zalvarex.ohmygif.TaskExecutor;
import com.zalvarex.ohmygif.account.AccountService.AccountServiceProvider;
import com.zalvarex.ohmygif.adapter.StatAdapter;
import com.zalvarex.ohmygiffree.R;

import java.util.ArrayList;
import java.util.Iterator;

public class StatsFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView; the task checks it for null before
     * touching views after its work ends.
     */
    private StatsFragment.ViewHolder holder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.stats_achievements_fragment, container, false);
        holder = new StatsFragment.ViewHolder(layout);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Until an adapter with items is set, the list view shows the empty view in place of rows.
        holder.listView.setEmptyView(holder.emptyView);
        holder.buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStats();
            }
        });

        // This is the first load; later loads come only from the button.
        loadStats();
    }

    private void loadStats() {
        // A new task is made on each call because one task instance can run only once, so two
        // presses start two loads that each may set an adapter.
        new LoadStatsTask().executeOnExecutor(TaskExecutor.getShortPool());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the holder releases the destroyed views, and a task still running then sees
        // null and leaves the views alone.
        holder = null;
    }

    /** The items to list, read on the background thread once a session is logged in. */
    protected ArrayList<?> loadItems() {
        // Copies the manager's shared list so that removing entries below leaves the manager's
        // list unchanged.
        ArrayList<Stat> sortedStats = new ArrayList<Stat>(StatsManager.getInstance().getStats());
        // Keep only visible, non-internal stats
        for (Iterator<Stat> iterator = sortedStats.iterator(); iterator.hasNext();) {
            Stat stat = iterator.next();
            if (stat.isInternal() || !stat.isVisible()) {
                iterator.remove();
            }
        }
        return sortedStats;
    }

    @SuppressWarnings("unchecked")
    protected ListAdapter createAdapter(Context context, ArrayList<?> stats) {
        // The cast holds because loadItems builds an ArrayList of Stat; overriding one of these
        // two methods with other item types needs a matching override of the other.
        return new StatAdapter(context, (ArrayList<Stat>) stats);
    }

    private static final class ViewHolder extends ViewBinder {

        ListView listView;
        View emptyView;
        View progressView;
        View buttonView;

        public ViewHolder(View layout) {
            super(layout);
        }

        @Override
        public void bindView(View layout) {
            listView = (ListView) layout.findViewById(android.R.id.list);
            emptyView = layout.findViewById(android.R.id.empty);
            progressView = layout.findViewById(R.id.progress_empty_list);
            buttonView = layout.findViewById(R.id.button_empty_list);
        }
        
    }

    private final class LoadStatsTask extends AsyncTaskBase<Void, Void, ArrayList<?>>{

    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			holder.progressView.setVisibility(View.VISIBLE);
			holder.buttonView.setVisibility(View.GONE);
		}
    	
		@Override
		protected ArrayList<?> doInBackground(Void... params) {
			// Null when logged out, which onPostExecute handles the same way as an empty result.
			ArrayList<?> sortedStats = null;
			if (AccountServiceProvider.getInstance(App.getAppContext()).getSession().isLoggedIn()) {
	            sortedStats = loadItems();
	        }
			return sortedStats;
		}
		
		@Override
		protected void onPostExecute(ArrayList<?> stats) {
			super.onPostExecute(stats);
	        if (holder != null) {
	        	// Fragment can be destroyed before the task finishes
				holder.progressView.setVisibility(View.GONE);
				holder.buttonView.setVisibility(View.VISIBLE);
				// With null or no items the adapter is not replaced, so any earlier adapter stays
				// in place; otherwise a new adapter is built with the list view's context.
				if (stats != null && stats.isEmpty() == false) {
		            holder.listView.setAdapter(createAdapter(holder.listView.getContext(), stats));
				}
            }
		}
    	
    }
    
}
