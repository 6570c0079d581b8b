/*
 * List preference with an optional icon read from the IconPreference styleable attributes. Its row
 * is wrapped by IconPreference.wrapWithIcon.
 */
package com.ralledor.ohmygif.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalvarex.prefs.R;

public class IconListPreference extends ListPreference {

    Drawable icon;

    /**
     * This is the only constructor, so the class can be inflated from XML but cannot be built with
     * a default-style argument.
     */
    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadIcon(attrs);
    }

    private void loadIcon(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.IconPreference);
        // Null when unset, so no image is shown.
        icon = attributes.getDrawable(R.styleable.IconPreference_icon);
        attributes.recycle();
    }

    @Override
    protected View onCreateView (ViewGroup parent) {
        // Only the row view gets the icon; the list-choice dialog is left unchanged.
        return IconPreference.wrapWithIcon(super.onCreateView(parent), icon);
    }

}
