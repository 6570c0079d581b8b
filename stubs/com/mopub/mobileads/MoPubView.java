// Stand-in for the MoPub SDK's banner view: loads a plain local view; no network.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout {

    private static boolean failing;

    private BannerAdListener listener;
    private String adUnitId;
    private boolean autorefresh = true;
    private boolean testing;
    private boolean destroyed;

    public MoPubView(Context context) {
        super(context);
    }

    /** Test switch: while set, every load reports NO_FILL. */
    public static void setFailing(boolean fail) {
        failing = fail;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        autorefresh = enabled;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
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
                    content.setText("MoPub " + adUnitId);
                    content.setTextColor(Color.WHITE);
                    content.setBackgroundColor(0xFF3F51B5);
                    content.setGravity(Gravity.CENTER);
                    removeAllViews();
                    addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
                }
                if (listener != null) {
                    if (fail) {
                        listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                    } else {
                        listener.onBannerLoaded(MoPubView.this);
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

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
