// Stand-in for the Facebook Audience Network SDK's banner view: loads a plain local view; no network.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {

    private static boolean failing;

    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private boolean autoRefresh = true;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    /** Test switch: while set, every load reports AdError.NO_FILL. */
    public static void setFailing(boolean fail) {
        failing = fail;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void disableAutoRefresh() {
        autoRefresh = false;
    }

    public void loadAd() {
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
                    content.setText("Facebook " + placementId);
                    content.setTextColor(Color.WHITE);
                    content.setBackgroundColor(0xFF1565C0);
                    content.setGravity(Gravity.CENTER);
                    removeAllViews();
                    addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (adSize.getHeight() * getResources().getDisplayMetrics().density)));
                }
                if (listener != null) {
                    if (fail) {
                        listener.onError(AdView.this, AdError.NO_FILL);
                    } else {
                        listener.onAdLoaded(AdView.this);
                    }
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
