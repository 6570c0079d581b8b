package com.ralledor.ohmygif.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens. App follows their lifecycle through its registered callbacks.
 */
public abstract class BaseUI extends FragmentActivity {
}
