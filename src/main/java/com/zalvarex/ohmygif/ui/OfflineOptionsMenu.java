/*
 * Extends the default options menu with a manage-offline button taken from its own layout. A click
 * on that button calls onManageOfflineClicked only when the listener implements
 * OfflineOptionsListener, and then hides the menu.
 */
package com.zalvarex.ohmygif.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalvarex.ohmygiffree.R;

public class OfflineOptionsMenu extends DefaultOptionsMenu {

    /**
     * Assigned in bindViews during the superclass constructor; it has no initializer, so Java
     * keeps that value.
     */
    View manageOfflineButton;

    public OfflineOptionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfflineOptionsMenu(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.offline_gallery_options_menu;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        manageOfflineButton = rootView.findViewById(R.id.options_manage_offline_store);

        manageOfflineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a plain OptionsListener, the click only hides the menu.
                if (optionsListener instanceof OfflineOptionsListener) {
                    ((OfflineOptionsListener)optionsListener).onManageOfflineClicked();
                }
                hide();
            }
        });
    }

    @Override
    protected void updateVisibility() {
        // Adds nothing, so the manage button's visibility never depends on the item.
        super.updateVisibility();
    }

    public static interface OfflineOptionsListener extends DefaultOptionsMenu.OptionsListener {

        void onManageOfflineClicked();
    }

}
