/*
 * Plain preference with an optional icon. It also holds the static helper that the checkbox,
 * edit-text and list icon preferences use to build their rows. wrapWithIcon inflates an icon-row
 * layout, places the row view made by the superclass into that layout's container, and sets the
 * image when an icon was given.
 */
package com.ralledor.ohmygif.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralledor.ohmygif.App;
import com.zalvarex.ohmygiffree.R;

public class IconPreference extends Preference {

    Drawable icon;

    /**
     * Built without attributes, so no icon is loaded and the field stays null.
     */
    public IconPreference(Context context) {
        super(context);
    }

    public IconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadIcon(attrs);
    }

    public IconPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadIcon(attrs);
    }

    private void loadIcon(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, com.zalvarex.prefs.R.styleable.IconPreference);
        icon = attributes.getDrawable(com.zalvarex.prefs.R.styleable.IconPreference_icon);
        attributes.recycle();
    }


    @Override
    protected View onCreateView (ViewGroup parent) {
        return wrapWithIcon(super.onCreateView(parent), icon);
    }

    public static View wrapWithIcon(View original, Drawable icon) {

        // Inflates through the application context that App holds, so App.onCreate must already
        // have run. The row is inflated without a parent, and the caller attaches it.
        LayoutInflater li = (LayoutInflater)App.getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row = li.inflate(R.layout.iconpreference, null, false);

        ViewGroup vg = (ViewGroup)row.findViewById(R.id.preference_super_container);
        vg.addView(original);

        ImageView iconIV = (ImageView)row.findViewById(R.id.preference_icon);
        // Caps the icon at 90% of the wrapped view's height as it is at this call. For example, a
        // 100 px view gives a 90 px cap.
        iconIV.setMaxHeight((int) (original.getHeight() * 0.9));

        // With a null icon, the image view keeps whatever the layout gives it.
        if (icon != null) {
            iconIV.setImageDrawable(icon);
        }

        return row;
    }
}
