/*
 * Fills one menu button from an option id, setting its icon, its label and its click listener.
 * bindMenuButton maps each known id to a drawable and a string resource. Any other id, such as -1,
 * clears the icon and the text and removes the listener. applyButtonContent writes the values into
 * the button's text and image children.
 */
package com.zalvarex.ohmygif.ui.mainmenu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvarex.ohmygiffree.R;

public class MenuButtonBinder {

    public static void bindMenuButton(Context context, View button, int option, View.OnClickListener clickListener) {
        switch (option) {
            case 1: // gallery
                applyButtonContent(button, R.drawable.gallery_button_status, R.string.gallery, clickListener);
                break;
            case 2: // top
                applyButtonContent(button, R.drawable.top_button_status, R.string.top, clickListener);
                break;
            case 3: // favorites
                applyButtonContent(button, R.drawable.favourites_button_status, R.string.favorites, clickListener);
                break;
            case 4: // offline
                applyButtonContent(button, R.drawable.offline_button_status, R.string.offline, clickListener);
                break;
            case 7: // account
                applyButtonContent(button, R.drawable.account_button_status, R.string.menu_account, clickListener);
                break;
            case 9: // settings
                applyButtonContent(button, R.drawable.app_settings_button_status, R.string.settings, clickListener);
                break;
            case 14: // store
                applyButtonContent(button, R.drawable.store_button_status, R.string.store, clickListener);
                break;
            case 10: // ranking
                applyButtonContent(button, R.drawable.ranking_button_status, R.string.ranking, clickListener);
                break;
            case 11: // more apps
                applyButtonContent(button, R.drawable.more_zalvarex_button_status, R.string.more_by_zalvarex, clickListener);
                break;
            // Unknown ids ignore the listener they were passed, so the button ends up with no
            // click handler.
            default:
                applyButtonContent(button, 0, 0, null);
        }
    }

    /**
     * A resource id of 0 means clear rather than load. Passing a null listener removes any earlier
     * handler.
     */
    private static void applyButtonContent(View button, int image, int text, View.OnClickListener listener) {

        // Selecting the label lets a marquee TextView scroll long text.
        if (text != 0) {
            ((TextView) button.findViewById(R.id.menu_element_text)).setText(text);
            ((TextView) button.findViewById(R.id.menu_element_text)).setSelected(true);
        } else {
            ((TextView) button.findViewById(R.id.menu_element_text)).setText(null);
        }


        // A null bitmap empties the image so that no earlier icon remains.
        if (image != 0) {
            ((ImageView) button.findViewById(R.id.menu_element_image)).setImageResource(image);
        } else {
            ((ImageView) button.findViewById(R.id.menu_element_image)).setImageBitmap(null);
        }

        button.setOnClickListener(listener);
    }
}
