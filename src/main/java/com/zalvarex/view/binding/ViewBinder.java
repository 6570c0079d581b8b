/*
 * Keeps the View's context and calls bindView from the constructor, before subclass fields are
 * initialised.
 */
package com.zalvarex.view.binding;

import android.content.Context;
import android.view.View;

public abstract class ViewBinder {

	private final Context context;

	public ViewBinder(View view) {
		this.context = view.getContext();
		this.bindView(view);
	}

	public abstract void bindView(View view);

}
