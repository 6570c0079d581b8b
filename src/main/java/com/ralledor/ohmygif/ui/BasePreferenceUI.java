package com.ralledor.ohmygif.ui;

import android.preference.PreferenceActivity;

/**
 * Base of the preference screens. App follows their lifecycle through its registered callbacks.
 */
public abstract class BasePreferenceUI extends PreferenceActivity {
}
