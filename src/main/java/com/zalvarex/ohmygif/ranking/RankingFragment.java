/*
 * Loads the user ranking and lists it. A LoadRankingTask runs each time the fragment starts and
 * whenever retry is tapped. It hides retry and shows the loading view, asks RankingProvider for a
 * Ranking, then restores the buttons, and when entries were parsed it sets a fresh RankingAdapter
 * on the list. The provider and account service come from onAttach and the views from
 * onCreateView, so both are in place before onStart starts the first load.
 */
package com.zalvarex.ohmygif.ranking;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalvarex.common.async.AsyncTaskBase;
import com.zalvarex.view.binding.ViewBinder;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygiffree.R;

public class RankingFragment extends Fragment {

    private static final String helpDialogTag = "ranking_help_dialog";

    private RankingProvider rankingProvider;
    private AccountService accountService;
    private RankingFragmentViews views;

    /**
     * Inner rather than static because it reads the fragment's views, provider and account
     * service.
     */
    private final class LoadRankingTask extends AsyncTaskBase<Void, Void, Ranking> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            views.retryButton.setVisibility(View.GONE);
            views.loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Ranking doInBackground(Void... voids) {
            // The provider may return a short-lived cached copy or fetch a new one over the
            // network.
            return rankingProvider.loadRanking();
        }

        @Override
        protected void onPostExecute(Ranking ranking) {
            super.onPostExecute(ranking);
            // Loading is hidden and retry shown again whatever the result, so the user can reload
            // after a failure.
            views.loadingView.setVisibility(View.GONE);
            views.retryButton.setVisibility(View.VISIBLE);
            // loadRanking never returns null, so only the parse result is tested. Without entries
            // the list keeps its previous adapter, if it has one.
            if (ranking.hasEntries()) {
                // The session's email is passed as the name to highlight; RankingAdapter compares
                // it with each login, ignoring case.
                String username = accountService.getSession().getUserEmail();
                views.rankingList.setAdapter(new RankingAdapter(views.rankingList.getContext(), ranking.getEntries(), username));
            }
        }
    }

    private static final class RankingFragmentViews extends ViewBinder {
        private View helpButton;
        private View loadingView;
        private View retryButton;
        private ListView rankingList;

        public RankingFragmentViews(View view) {
            super(view);
        }

        @Override
        public void bindView(View view) {
            helpButton = view.findViewById(R.id.button_help);
            rankingList = (ListView) view.findViewById(android.R.id.list);
            loadingView = view.findViewById(R.id.progress_empty_list);
            retryButton = view.findViewById(R.id.button_empty_list);
            emptyView = view.findViewById(android.R.id.empty);
        }

        private View emptyView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        rankingProvider = RankingProvider.getInstance(activity);
        accountService = AccountService.AccountServiceProvider.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ranking_activity, container, false);
        views = new RankingFragmentViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With the empty view set, the ListView shows that view in place of the list while the
        // adapter is missing or empty.
        views.rankingList.setEmptyView(views.emptyView);
        views.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpDialog();
            }
        });
        views.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LoadRankingTask().execute();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        new LoadRankingTask().execute();
    }

    protected void showHelpDialog() {
        // The tag lookup keeps repeated taps from stacking several help dialogs.
        if (getFragmentManager().findFragmentByTag(helpDialogTag) == null) {
            new RankingExplanationDialog().show(getFragmentManager(),helpDialogTag);
        }
    }

}
