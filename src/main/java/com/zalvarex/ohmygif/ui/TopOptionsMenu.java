/*
 * Extends the default options menu with week, month and all-time buttons from its own layout.
 * Clicks go to TopOptionsListener callbacks when the listener implements that interface, and each
 * click then hides the menu. On every visibility refresh, the listener also decides which of the
 * three period buttons appear.
 */
package com.zalvarex.ohmygif.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalvarex.ohmygiffree.R;

public class TopOptionsMenu extends DefaultOptionsMenu {

    /**
     * Assigned in bindViews during the superclass constructor; they have no initializers, so the
     * values survive.
     */
    View weekButton;
    View monthButton;
    View everButton;

    public TopOptionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopOptionsMenu(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.top_options_menu;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        weekButton = rootView.findViewById(R.id.options_top_week);
        monthButton = rootView.findViewById(R.id.options_top_month);
        everButton = rootView.findViewById(R.id.options_top_ever);

        weekButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a plain OptionsListener, the period buttons only hide the menu.
                if (optionsListener instanceof TopOptionsListener) {
                    ((TopOptionsListener)optionsListener).onWeekSelected();
                }
                hide();
            }
        });
        monthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsListener instanceof TopOptionsListener) {
                    ((TopOptionsListener)optionsListener).onMonthSelected();
                }
                hide();
            }
        });
        everButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsListener instanceof TopOptionsListener) {
                    ((TopOptionsListener)optionsListener).onEverSelected();
                }
                hide();
            }
        });
    }

    @Override
    protected void updateVisibility() {
        super.updateVisibility();

        // This runs from setWithItem and show, not from setOptionsListener, so a new listener's
        // hidden flags apply at the next show. Without a TopOptionsListener, the buttons keep
        // their previous visibility.
        if (optionsListener instanceof TopOptionsListener) {
            TopOptionsListener topOptionsListener = (TopOptionsListener)optionsListener;

            // For example, if isWeekHidden returns true, the week button becomes GONE and takes no
            // space in the popup.
            weekButton.setVisibility(topOptionsListener.isWeekHidden() ? View.GONE : View.VISIBLE);
            monthButton.setVisibility(topOptionsListener.isMonthHidden() ? View.GONE : View.VISIBLE);
            everButton.setVisibility(topOptionsListener.isEverHidden() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Gives both the click callbacks for the three periods and the flags that hide each period
     * button.
     */
    public static interface TopOptionsListener extends DefaultOptionsMenu.OptionsListener {

        void onWeekSelected();

        void onMonthSelected();

        void onEverSelected();

        boolean isWeekHidden();

        boolean isMonthHidden();

        boolean isEverHidden();
    }
}
