// Stand-in for the Google Mobile Ads SDK's publisher banner view (used through Tappx): loads a plain local view; no network.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class PublisherAdView extends FrameLayout {

    private static boolean failing;

    private AdListener listener;
    private String adUnitId;
    private boolean destroyed;

    public PublisherAdView(Context context) {
        super(context);
    }

    /** Test switch: while set, every load reports ERROR_CODE_NO_FILL. */
    public static void setFailing(boolean fail) {
        failing = fail;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        final boolean fail = failing;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (!fail) {
                    TextView content = new TextView(getContext());
                    content.setText("Tappx " + adUnitId);
                    content.setTextColor(Color.WHITE);
                    content.setBackgroundColor(0xFFEF6C00);
                    content.setGravity(Gravity.CENTER);
                    removeAllViews();
                    addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
                }
                if (listener != null) {
                    if (fail) {
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    } else {
                        listener.onAdLoaded();
                    }
                }
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
