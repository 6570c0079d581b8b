package com.zalvarex.stats;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralledor.ohmygif.App;
import com.zalvarex.common.async.AsyncTaskBase;
import com.zalvarex.view.binding.ViewBinder;
import com.zalvarex.ohmygif.TaskExecutor;
import com.zalvarex.ohmygif.account.AccountService.AccountServiceProvider;
import com.zalvarex.ohmygif.adapter.AchievementAdapter;
import com.zalvarex.ohmygiffree.R;

import java.util.ArrayList;

/**
 * Lists the award groups. They load off the main thread when the view is created and whenever the
 * empty-list button is tapped.
 */
public class AwardGroupsFragment extends Fragment {

    private AwardGroupsFragment.ViewHolder holder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.stats_achievements_fragment, container, false);
        holder = new AwardGroupsFragment.ViewHolder(layout);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        holder.listView.setEmptyView(holder.emptyView);
        holder.buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAwards();
            }
        });

        loadAwards();
    }

    private void loadAwards() {
        new LoadAwardsTask().executeOnExecutor(TaskExecutor.getShortPool());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        holder = null;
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

    private final class LoadAwardsTask extends AsyncTaskBase<Void, Void, ArrayList<Achievement>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            holder.progressView.setVisibility(View.VISIBLE);
            holder.buttonView.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<Achievement> doInBackground(Void... params) {
            ArrayList<Achievement> groups = null;
            if (AccountServiceProvider.getInstance(App.getAppContext()).getSession().isLoggedIn()) {
                groups = StatsManager.getInstance().getAwardGroups();
            }
            return groups;
        }

        @Override
        protected void onPostExecute(ArrayList<Achievement> groups) {
            super.onPostExecute(groups);
            if (holder != null) {
                holder.progressView.setVisibility(View.GONE);
                holder.buttonView.setVisibility(View.VISIBLE);
                if (groups != null && !groups.isEmpty()) {
                    holder.listView.setAdapter(new AchievementAdapter(holder.listView.getContext(), groups));
                }
            }
        }

    }

}
