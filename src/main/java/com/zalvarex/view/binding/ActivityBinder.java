/*
 * Stores the Activity and calls bindActivity from the constructor, before subclass fields are
 * initialised.
 */
package com.zalvarex.view.binding;

import android.app.Activity;

public abstract class ActivityBinder {

	private final Activity activity;

	public ActivityBinder(Activity activity) {
		this.activity = activity;
		bindActivity(activity);
	}

	public abstract void bindActivity(Activity activity);

}
