/*
 * Checkbox preference that reads an optional icon from the IconPreference styleable attributes
 * when inflated from XML. It shows that icon beside the normal checkbox row by wrapping the row
 * through IconPreference.wrapWithIcon.
 */
package com.ralledor.ohmygif.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalvarex.prefs.R;

public class IconCheckBoxPreference extends CheckBoxPreference {

    Drawable icon;

    public IconCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadIcon(attrs);
    }

    public IconCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadIcon(attrs);
    }

    private void loadIcon(AttributeSet attrs) {
        // Only the icon attribute is read from this styleable. The array is recycled right after,
        // so it must not be used beyond this method.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.IconPreference);
        // The icon stays null when that attribute is not set.
        icon = attributes.getDrawable(R.styleable.IconPreference_icon);
        attributes.recycle();
    }

    @Override
    protected View onCreateView (ViewGroup parent) {
        // The superclass builds the usual checkbox row first, and that row is nested inside the
        // icon layout. A null icon leaves the image view without a drawable.
        return IconPreference.wrapWithIcon(super.onCreateView(parent), icon);
    }

}
