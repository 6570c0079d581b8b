// Stand-in for the Inneractive SDK's banner view: loads a plain local view; no network.
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class InneractiveAdView extends FrameLayout {

    private static boolean failing;

    private final String appId;
    private final AdType adType;
    private InneractiveBannerAdListener listener;
    private InneractiveMediationName mediationName;
    private boolean destroyed;

    public InneractiveAdView(Context context, String appId, AdType adType) {
        super(context);
        this.appId = appId;
        this.adType = adType;
    }

    /** Test switch: while set, every load reports InneractiveErrorCode.NO_FILL. */
    public static void setFailing(boolean fail) {
        failing = fail;
    }

    public void setBannerAdListener(InneractiveBannerAdListener listener) {
        this.listener = listener;
    }

    public void setMediationName(InneractiveMediationName mediationName) {
        this.mediationName = mediationName;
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
                    content.setText("Inneractive " + appId);
                    content.setTextColor(Color.WHITE);
                    content.setBackgroundColor(0xFF6A1B9A);
                    content.setGravity(Gravity.CENTER);
                    removeAllViews();
                    addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
                }
                if (listener != null) {
                    if (fail) {
                        listener.inneractiveBannerFailed(InneractiveAdView.this, InneractiveErrorCode.NO_FILL);
                    } else {
                        listener.inneractiveBannerLoaded(InneractiveAdView.this);
                    }
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public enum AdType {
        Banner
    }

    public interface InneractiveBannerAdListener {
        void inneractiveBannerLoaded(InneractiveAdView view);

        void inneractiveDefaultBannerLoaded(InneractiveAdView view);

        void inneractiveBannerFailed(InneractiveAdView view, InneractiveErrorCode errorCode);

        void inneractiveBannerExpanded(InneractiveAdView view);

        void inneractiveBannerCollapsed(InneractiveAdView view);

        void inneractiveBannerResized(InneractiveAdView view);

        void inneractiveBannerClicked(InneractiveAdView view);

        void inneractiveAdWillOpenExternalApp(InneractiveAdView view);

        void inneractiveInternalBrowserDismissed(InneractiveAdView view);
    }
}
