/*
 * Account screen with change-password and logout buttons, and a two-page pager of stats and award
 * groups with a row of indicator children. It closes whenever no user is logged in, which is
 * checked on each resume and when the logout dialog reports back. The pager and the indicator
 * follow each other: selecting a page marks the matching indicator child, and tapping an indicator
 * child moves the pager to that index.
 */
package com.ralledor.ohmygif.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zalvarex.view.binding.ActivityBinder;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.account.LogoutDialogFragment;
import com.zalvarex.ohmygif.ui.mainmenu.DepthPageTransformer;
import com.zalvarex.ohmygiffree.R;
import com.zalvarex.stats.AwardGroupsFragment;
import com.zalvarex.stats.StatsFragment;

public class MyAccountUI extends BaseUI implements LogoutDialogFragment.LogoutListener {

    /**
     * Filled in onCreate after setContentView, because the views are looked up in the inflated
     * layout.
     */
    private MyAccountUI.ViewHolder views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account_activity);
        views = new MyAccountUI.ViewHolder(this);
        bindButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers coming back to this screen after the session ended somewhere else.
        redirectIfLoggedOut();
    }

    private void redirectIfLoggedOut() {
        AccountService accountService = AccountService.AccountServiceProvider.getInstance(getApplicationContext());
        if (!accountService.getSession().isLoggedIn()) {
            finish();
        }
    }

    @Override
    public void onLogout() {
        redirectIfLoggedOut();
    }

    private void bindButtons() {
        views.changePasswordButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ChangePasswordUI closes by itself if the session has ended by then.
                        startActivity(new Intent(view.getContext(), ChangePasswordUI.class));
                    }
                }
        );

        views.logoutButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentManager fm = getSupportFragmentManager();
                        // The tag check keeps repeated taps from showing more than one logout
                        // dialog.
                        if (fm.findFragmentByTag("UjGereavSbwe2Fs2Kkl") == null) {
                            LogoutDialogFragment dialogFragment = new LogoutDialogFragment();
                            dialogFragment.show(fm, "UjGereavSbwe2Fs2Kkl");
                        }
                    }
                }
        );

        // The pager is set up from here, so bindButtons must run only after the views are bound.
        setupPager();
    }

    private void setupPager() {
        views.viewPager.setAdapter(new AccountPagerAdapter(getSupportFragmentManager()));
        views.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Page transformers need Honeycomb (API 11) or newer; older devices keep the default
        // slide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            views.viewPager.setPageTransformer(true, new DepthPageTransformer());
        }

        setupIndicator();
        // Brings the indicator in line with the starting page, because onPageSelected is not
        // called for the initial item.
        updateIndicator(views.viewPager.getCurrentItem());
    }

    private void setupIndicator() {
        // Child i is tied to page i. With two pages, child 0 opens stats and child 1 opens award
        // groups.
        for (int i=0; i < views.pagerIndicator.getChildCount(); i++) {
            // Copied into a final local because the anonymous listener can only capture final
            // values.
            final int index = i;
            views.pagerIndicator.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    views.viewPager.setCurrentItem(index);
                }
            });
        }
    }

    private void updateIndicator(int position) {
        for (int i=0; i < views.pagerIndicator.getChildCount(); i++) {
            // Selects only the child whose index equals position. For example, position 1 selects
            // child 1 and clears child 0.
            views.pagerIndicator.getChildAt(i).setSelected(i == position);
        }
    }

    private class AccountPagerAdapter extends FragmentPagerAdapter {

        public AccountPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the awards page; with getCount returning 2, that is
            // only position 1.
            if (position == 0) {
                return new StatsFragment();
            } else {
                return new AwardGroupsFragment();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Holds the screen's views. The views are looked up by id in bindActivity, and all four casts
     * expect those ids to be of the matching view types.
     */
    private final static class ViewHolder extends ActivityBinder {

        View changePasswordButton;
        View logoutButton;
        ViewGroup pagerIndicator;
        ViewPager viewPager;

        public ViewHolder(Activity activity) {
            super(activity);
        }

        @Override
        public void bindActivity(Activity activity) {
            changePasswordButton = activity.findViewById(R.id.button_change_password);
            logoutButton = activity.findViewById(R.id.button_logout);
            pagerIndicator = (ViewGroup) activity.findViewById(R.id.container_pager_indicator);
            viewPager = (ViewPager) activity.findViewById(R.id.view_pager);
        }
    }

}
