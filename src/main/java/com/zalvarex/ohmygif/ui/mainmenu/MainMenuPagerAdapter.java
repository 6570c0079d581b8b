/*
 * Supplies the main menu pages to a ViewPager. Each page inflates the four-button layout, and
 * bindButtons assigns option ids to the buttons through MenuButtonBinder. A click is forwarded to
 * the MainMenuListener given in setMenuListener. Pages are inflated eagerly in the constructor and
 * kept only through weak references, so instantiateItem reuses a page while it is still reachable
 * and inflates a new one otherwise.
 */
package com.zalvarex.ohmygif.ui.mainmenu;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvarex.ohmygiffree.R;

import java.lang.ref.WeakReference;

public class MainMenuPagerAdapter extends PagerAdapter {

    private final Activity activity;
    private int pageCount;
    private MainMenuListener menuListener;
    /**
     * Weak references let unattached pages be garbage collected, and get() then returns null.
     */
    private SparseArray<WeakReference<View>> cachedViews = new SparseArray<WeakReference<View>>();

    public MainMenuPagerAdapter(Activity activity, int pageCount) {
        this.pageCount = pageCount;
        this.activity = activity;
        // Must run after activity is assigned, since inflating pages uses it.
        cacheViews();
    }

    private void cacheViews() {
        for (int i=0; i < getCount(); i++) {
            WeakReference<View> item = new WeakReference<View>(createPageView(i));
            cachedViews.put(i, item);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh page is inflated first. It is replaced by the cached page when a reference
        // exists for this position. If that reference has been cleared, page becomes null and a
        // third inflation follows.
        View page = createPageView(position);

        WeakReference<View> viewRef = cachedViews.get(position);
        if (viewRef != null) {
            page = viewRef.get();
        }
        if (page == null) {
            page = createPageView(position);
        }

        // The returned view itself is the page key, which isViewFromObject compares by identity.
        container.addView(page, 0);
        return page;
    }

    private View createPageView(int position) {
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View page = li.inflate(R.layout.mainmenu_buttons, null);
        bindButtons(page, position);

        return page;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void finishUpdate(View view) {

    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * The adapter keeps no state across restores, and restoreState ignores whatever it is given.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View view) {

    }


    /**
     * Page 0 carries gallery, top, favorites and offline, and page 1 carries account, ranking,
     * more apps and settings. Any other position gets -1 for all four buttons, which clears them.
     */
    private void bindButtons(View view, int position) {
        View button1 = view.findViewById(R.id.mm_button_1);
        View button2 = view.findViewById(R.id.mm_button_2);
        View button3 = view.findViewById(R.id.mm_button_3);
        View button4 = view.findViewById(R.id.mm_button_4);
        int option1;
        int option2;
        int option3;
        int option4;

        switch (position) {
            case 0:
                option1 = 1; // gallery
                option2 = 2; // top
                option3 = 3; // favorites
                option4 = 4; // offline
                break;
            case 1:
                option1 = 7; // account
                option2 = 10; // ranking
                option3 = 11; // more apps
                option4 = 9; // settings
                break;
            default:
                option1 = -1;
                option2 = -1;
                option3 = -1;
                option4 = -1;
                break;
        }

        MenuButtonBinder.bindMenuButton(activity, button1, option1, createClickListener(option1));
        MenuButtonBinder.bindMenuButton(activity, button2, option2, createClickListener(option2));
        MenuButtonBinder.bindMenuButton(activity, button3, option3, createClickListener(option3));
        MenuButtonBinder.bindMenuButton(activity, button4, option4, createClickListener(option4));
    }

    /**
     * Option -1 gets a null listener, which leaves that button unclickable.
     */
    private View.OnClickListener createClickListener(final int option) {
        switch (option) {
            case -1:
                return null;
        }

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchMenuItem(option);
            }
        };
    }

    /**
     * The listener is read at click time, so a listener set after construction still receives
     * clicks. Clicks are dropped while no listener is set.
     */
    protected void dispatchMenuItem(int option) {
        if (menuListener != null) {
            menuListener.onMenuItemSelected(option);
        }
    }

    public void setMenuListener(MainMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public static interface MainMenuListener {
        public void onMenuItemSelected(int option);
    }
}
