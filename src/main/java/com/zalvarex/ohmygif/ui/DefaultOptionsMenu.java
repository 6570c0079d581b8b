/*
 * Provides an overlay frame that holds a popup of actions for one GIF item, anchored to the
 * top-right corner. A click on the frame outside the popup hides it. show and hide run the expand
 * and compress animations. The animation listeners move a MenuState so that a repeated call during
 * or after a transition is ignored. Each action button passes the current item to an
 * OptionsListener and then hides the menu. Subclasses swap the layout through getLayoutId and add
 * buttons through bindViews.
 */
package com.zalvarex.ohmygif.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvarex.ohmygif.GifItem;
import com.zalvarex.ohmygiffree.R;

public class DefaultOptionsMenu extends FrameLayout {

    /**
     * Protected so subclasses can read the current item and listener inside their own click
     * handlers.
     */
    protected GifItem item;
    protected OptionsListener optionsListener;

    private View addFavoritesButton;
    private View removeFavoritesButton;
    private View downloadButton;
    private View reportButton;

    private Animation expandAnimation;
    private Animation compressAnimation;
    /**
     * Starts as null, which matches none of the checks in show or hide, so the first call to
     * either one proceeds.
     */
    private MenuState state;

    public DefaultOptionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildLayout();
    }

    public DefaultOptionsMenu(Context context) {
        super(context);
        buildLayout();
    }

    private void buildLayout() {
        initAnimations();

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(R.drawable.action_bar_options_popup);
        // buildLayout runs inside the constructor, so subclass overrides of getLayoutId and
        // bindViews run before subclass constructors. Subclass fields they assign must have no
        // initializer, or Java would reset them afterwards.
        bindViews(LayoutInflater.from(this.getContext()).inflate(getLayoutId(), linearLayout, true));
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        addView(linearLayout);

        // Clicking outside the popup hides the menu
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide(true);
            }
        });
    }

    private void initAnimations() {
        expandAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.expand_corner);
        // The animation does not hold its end frame; the listeners set visibility and
        // clickability, and these decide the final look.
        expandAnimation.setFillAfter(false);
        expandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                state = MenuState.SHOWING;
                // The view is made visible as the expansion starts, so the animation can be seen
                // even when the menu was INVISIBLE.
                setVisibility(View.VISIBLE);
                setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                state = MenuState.SHOWN;
            }
        });
        compressAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.compress_corner);
        compressAnimation.setFillAfter(false);
        compressAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                state = MenuState.HIDDING;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                state = MenuState.HIDDEN;
                // After the compress animation ends, the frame becomes INVISIBLE and
                // non-clickable, so it no longer catches touches meant for the views beneath it.
                setVisibility(View.INVISIBLE);
                setClickable(false);
            }
        });
    }

    // The menu's own click listener is reserved for hiding it
    @Override
    public void setOnClickListener(final View.OnClickListener l) {
        // Every call throws, and buildLayout uses super.setOnClickListener to bypass this
        // override.
        throw new UnsupportedOperationException();
    }

    protected void bindViews(View rootView) {
        addFavoritesButton = rootView.findViewById(R.id.options_add_favorites);
        removeFavoritesButton = rootView.findViewById(R.id.options_remove_favorites);
        downloadButton = rootView.findViewById(R.id.options_download);
        reportButton = rootView.findViewById(R.id.options_report);

        addFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called only when both a listener and an item are set; the menu
                // hides in either case.
                if (optionsListener != null && item != null) {
                    optionsListener.onAddFavorites(item);
                }
                hide();
            }
        });
        removeFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (optionsListener != null && item != null) {
                    optionsListener.onRemoveFavorites(item);
                }
                hide();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (optionsListener != null && item != null) {
                    optionsListener.onDownload(item);
                }
                hide();
            }
        });
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (optionsListener != null && item != null) {
                    optionsListener.onReport(item);
                }
                hide();
            }
        });
    }

    public void setOptionsListener(OptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    protected int getLayoutId() {
        return R.layout.default_options_menu;
    }

    /**
     * Button visibility is refreshed at once, and again on each show, so later changes to the
     * item's favorite flag are picked up.
     */
    public void setWithItem(GifItem item) {
        this.item = item;
        updateVisibility();
    }

    protected void updateVisibility() {
        // With no item, all four actions are removed; with an item, download and report show and
        // exactly one of add or remove shows, chosen by getFavorited.
        if (item == null) {
            addFavoritesButton.setVisibility(View.GONE);
            removeFavoritesButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            reportButton.setVisibility(View.VISIBLE);

            if (item.getFavorited()) {
                addFavoritesButton.setVisibility(View.GONE);
                removeFavoritesButton.setVisibility(View.VISIBLE);
            } else {
                addFavoritesButton.setVisibility(View.VISIBLE);
                removeFavoritesButton.setVisibility(View.GONE);
            }
        }
    }

    public boolean show() {
        // Both shortcuts animate.
        return show(true);
    }

    public boolean hide() {
        return hide(true);
    }

    public boolean show(boolean animate) {
        // Returns true only when a show actually starts; for example, a second show while the
        // state is SHOWING returns false and changes nothing.
        boolean show = state != MenuState.SHOWING && state != MenuState.SHOWN;
        if (show) {
            refreshVisibility();
            if (animate) {
                startAnimation(expandAnimation);
            } else {
                // Without animation the state jumps straight to SHOWN with no SHOWING phase, and
                // the expand listener never runs.
                state = MenuState.SHOWN;
                setVisibility(View.VISIBLE);
                setClickable(true);
            }
        }
        return show;
    }

    private void refreshVisibility() {
        updateVisibility();
    }

    public boolean hide(boolean animate) {
        // Mirrors show: returns false when already HIDDING or HIDDEN, otherwise compresses or
        // hides at once.
        boolean hide = state != MenuState.HIDDING && state != MenuState.HIDDEN;
        if (hide) {
            if (animate) {
                startAnimation(compressAnimation);
            } else {
                state = MenuState.HIDDEN;
                setVisibility(View.INVISIBLE);
                setClickable(false);
            }
        }
        return hide;
    }

    private enum MenuState {
        SHOWN, SHOWING, HIDDEN, HIDDING
    }

    public interface OptionsListener {

        void onAddFavorites(GifItem item);

        void onRemoveFavorites(GifItem item);

        void onDownload(GifItem item);

        void onReport(GifItem item);
    }
}
