// Shared part of the ad SDK stand-ins: posts each load on the main looper and shows a plain local label; no network.
package com.adstub;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public final class LocalAd {

    private final ViewGroup view;
    private boolean destroyed;

    public LocalAd(ViewGroup view) {
        this.view = view;
    }

    /** Posts the load on the main looper; returns false, posting nothing, once destroyed. */
    public boolean load(final boolean fail, final Result result) {
        if (destroyed) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    result.report(fail);
                }
            }
        });
        return true;
    }

    /** Replaces the view's content with a coloured label of the given height in dp. */
    public void show(String text, int color, int height) {
        TextView content = new TextView(view.getContext());
        content.setText(text);
        content.setTextColor(Color.WHITE);
        content.setBackgroundColor(color);
        content.setGravity(Gravity.CENTER);
        view.removeAllViews();
        view.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * view.getResources().getDisplayMetrics().density)));
    }

    public void destroy() {
        destroyed = true;
        view.removeAllViews();
    }

    public interface Result {
        /** Runs on the main looper for a load not followed by destroy(). */
        void report(boolean fail);
    }
}
