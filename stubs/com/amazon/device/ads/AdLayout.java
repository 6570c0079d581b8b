// Stand-in for the Amazon Mobile Ads SDK's banner view: loads a plain local view; no network.
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdLayout extends FrameLayout implements Ad {

    private static boolean failing;

    private final AdSize adSize;
    private AdListener listener;
    private boolean destroyed;

    public AdLayout(Context context, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    /** Test switch: while set, every load reports ErrorCode.NO_FILL. */
    public static void setFailing(boolean fail) {
        failing = fail;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        if (destroyed) {
            return false;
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
                    content.setText("Amazon " + AdRegistration.getAppKey());
                    content.setTextColor(Color.WHITE);
                    content.setBackgroundColor(0xFF455A64);
                    content.setGravity(Gravity.CENTER);
                    removeAllViews();
                    addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (adSize.getHeight() * getResources().getDisplayMetrics().density)));
                }
                if (listener != null) {
                    if (fail) {
                        listener.onAdFailedToLoad(AdLayout.this, new AdError(AdError.ErrorCode.NO_FILL));
                    } else {
                        listener.onAdLoaded(AdLayout.this, new AdProperties());
                    }
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
