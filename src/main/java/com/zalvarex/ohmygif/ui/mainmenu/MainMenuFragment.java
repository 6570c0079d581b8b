/*
 * Hosts the main menu: a two-page ViewPager of buttons, a row of indicator children that tracks
 * the current page, and a banner that shows a message from the server. onViewCreated finds the
 * views, builds the pager and then restores the page, and onResume refreshes the banner from
 * AppSettings. Button clicks come back from the adapter through onMenuItemSelected. That method
 * either opens a screen or, when a session is needed, starts login with a request code.
 * onActivityResult later maps that code through openPendingDestination, so the screen opens after
 * a successful login.
 */
package com.zalvarex.ohmygif.ui.mainmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralledor.ohmygif.ui.FavoriteGridGalleryUI;
import com.ralledor.ohmygif.ui.LoginUI;
import com.ralledor.ohmygif.ui.MainGalleryUI;
import com.ralledor.ohmygif.ui.MyAccountUI;
import com.ralledor.ohmygif.ui.OfflineGalleryUI;
import com.ralledor.ohmygif.ui.PreferencesUI;
import com.ralledor.ohmygif.ui.RankingUI;
import com.ralledor.ohmygif.ui.TopGalleryUI;
import com.zalvarex.ohmygif.AppHelper;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.storage.AppSettings;
import com.zalvarex.ohmygif.ui.PremiumNeededDialog;
import com.zalvarex.ohmygiffree.R;

/**
 * Main Menu that allows you to navigate through the Application.
 */
public class MainMenuFragment extends Fragment implements MainMenuPagerAdapter.MainMenuListener {

    private ViewPager buttonsPager;
    /**
     * Its child at index i stands for pager page i, both for clicks and for highlighting.
     */
    private ViewGroup pagerIndicator;
    private View promoBanner;
    private TextView serverMessage;
    /**
     * Assigned in restoreCurrentPage and read when handling clicks and activity results.
     */
    private AccountService accountManager;
    /**
     * Application context, used to build the intents in openPendingDestination.
     */
    private Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and without attaching, so the fragment manager adds the view
        // to its container.
        return inflater.inflate(R.layout.fragment_main_menu, null, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        appContext = root.getContext().getApplicationContext();

        buttonsPager = (ViewPager) root.findViewById(R.id.mm_buttons_pager);
        pagerIndicator = (ViewGroup) root.findViewById(R.id.container_pager_indicator);
        promoBanner = root.findViewById(R.id.mm_title_plus_message);
        serverMessage = (TextView) root.findViewById(R.id.server_message);

        // setupPager must run first because selectPage moves the pager and needs its adapter.
        // restoreCurrentPage also assigns accountManager.
        setupPager();
        restoreCurrentPage(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePromoBanner();
    }

    /**
     * Shows the server message, or clears the text and click handler when there is none. The
     * banner opens the URL in a viewer only when a URL is also stored.
     */
    public void updatePromoBanner() {
        final String message = AppSettings.getInstance().getServerMessage();
        if (message != null) {
            serverMessage.setText(message);

            final String url = AppSettings.getInstance().getServerMessageUrl();
            if (url != null) {
                promoBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
            } else {
                promoBanner.setOnClickListener(null);
            }
            // Marks the text selected, which a TextView with marquee ellipsizing needs before it
            // scrolls.
            serverMessage.setSelected(true);

        } else {
            serverMessage.setText("");
            promoBanner.setOnClickListener(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Restores the page index stored under that key in the saved state. The first page is used
     * when there is no saved state or the key is absent.
     */
    private void restoreCurrentPage(Bundle savedInstanceState) {
        accountManager = AccountService.AccountServiceProvider.getInstance(getActivity());

        final int selectedPage;
        if (savedInstanceState != null && savedInstanceState.containsKey("Inbnay::)")) {
            selectedPage = savedInstanceState.getInt("Inbnay::)");
        } else {
            selectedPage = 0;
        }

        selectPage(selectedPage);
    }


    private void selectPage(int selectedPage) {
        buttonsPager.setCurrentItem(selectedPage);
    }

    private void setupPager() {
        // The adapter is told to build two pages, and this fragment receives its button clicks.
        MainMenuPagerAdapter adapter = new MainMenuPagerAdapter(getActivity(), 2);
        adapter.setMenuListener(this);

        buttonsPager.setAdapter(adapter);
        buttonsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlightIndicator(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The transformer uses alpha, translation and scale properties, so it is installed only on
        // API 11 and above. Passing true draws pages in reverse order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            buttonsPager.setPageTransformer(true, new DepthPageTransformer());
        }


        setupIndicator();
        // Highlights the starting page. Later changes reach highlightIndicator through
        // onPageSelected.
        highlightIndicator(buttonsPager.getCurrentItem());
    }

    private void setupIndicator() {
        for (int i = 0; i < pagerIndicator.getChildCount(); i++) {
            // Copied into a final local so that each click listener captures its own page index.
            final int page = i;
            pagerIndicator.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonsPager.setCurrentItem(page);
                }
            });
        }
    }

    /**
     * Only the child whose index equals selectedPage is marked selected. Out-of-range values clear
     * every child.
     */
    private void highlightIndicator(int selectedPage) {
        for (int i=0; i < pagerIndicator.getChildCount(); i++) {
            pagerIndicator.getChildAt(i).setSelected(i == selectedPage);
        }
    }

    @Override
    public void onMenuItemSelected(int option) {
        // Clicks that arrive after the fragment has detached are ignored.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        switch (option) {
            case 1: // gallery
                startActivity(new Intent(activity, MainGalleryUI.class));
                break;
            case 2: // top
                startActivity(new Intent(activity, TopGalleryUI.class));
                break;
            case 3: // favorites
                // The login request codes differ from the option ids: account uses 1, favorites
                // uses 2 and offline uses 3. These are the values openPendingDestination expects.
                if (!accountManager.getSession().isLoggedIn()) {
                    startLoginActivity(activity, 2);
                } else {
                    startActivity(new Intent(activity, FavoriteGridGalleryUI.class));
                }
                break;
            case 4: // offline
                // The offline screen opens only when isTrialExpired returns true and the session
                // is logged in. Otherwise the premium dialog is shown instead.
                if (AppHelper.isTrialExpired()) {
                    if (!accountManager.getSession().isLoggedIn()) {
                        startLoginActivity(activity, 3);
                    } else {
                        startActivity(new Intent(activity, OfflineGalleryUI.class));
                    }
                } else {
                    // The tag lookup keeps repeated taps from stacking a second dialog.
                    if (getFragmentManager().findFragmentByTag("sa7d89&&&2") == null) {
                        new PremiumNeededDialog().show(getFragmentManager(), "sa7d89&&&2");
                    }
                }
                break;
            case 7: // account
                if (!accountManager.getSession().isLoggedIn()) {
                    startLoginActivity(activity, 1);
                } else {
                    startActivity(new Intent(activity, MyAccountUI.class));
                }
                break;
            case 9: // settings
                startActivity(new Intent(activity, PreferencesUI.class));
                break;
            // Store and ranking both open RankingUI.
            case 14: // store
                startActivity(new Intent(activity, RankingUI.class));
                break;
            case 10: // ranking
                startActivity(new Intent(activity, RankingUI.class));
                break;
            case 11: // more apps by the publisher
                // Tries the store app's market: scheme first. If starting that throws, for example
                // because no app handles the scheme, it falls back to the web page, and a second
                // failure is swallowed.
                try {
                    Uri playStoreUri = Uri.parse("market://search?q=pub:ExampleStudio");
                    startActivity(new Intent(Intent.ACTION_VIEW, playStoreUri));
                } catch (Exception e) {
                    try {
                        Uri playStoreWebUri = Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio");
                        startActivity(new Intent(Intent.ACTION_VIEW, playStoreWebUri));
                    } catch (Exception e1) {
                    }
                }
                break;
        }
    }

    /**
     * The request code comes back unchanged in onActivityResult.
     */
    protected void startLoginActivity(Context context, int requestCode) {
        startActivityForResult(new Intent(context, LoginUI.class), requestCode);
    }

    /**
     * Takes the login request codes 1, 2 and 3 and opens the matching screen. Any other code does
     * nothing.
     */
    public void openPendingDestination(int selectedOptionId) {
        switch (selectedOptionId) {
            case 1: // account
                startActivity(new Intent(appContext, MyAccountUI.class));
                break;
            case 2: // favorites
                startActivity(new Intent(appContext, FavoriteGridGalleryUI.class));
                break;
            case 3: // offline
                startActivity(new Intent(appContext, OfflineGalleryUI.class));
                break;
        }
    }

    /**
     * The pending screen opens only on RESULT_OK with a session that is now logged in.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && accountManager.getSession().isLoggedIn()) {
            openPendingDestination(requestCode);
        }
    }
}
