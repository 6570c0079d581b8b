// Stand-in for the Inneractive SDK's banner view: loads a plain local view; no network.
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.adstub.LocalAd;

public class InneractiveAdView extends FrameLayout {

    private static boolean failing;

    private final String appId;
    private final AdType adType;
    private InneractiveBannerAdListener listener;
    private InneractiveMediationName mediationName;
    private final LocalAd ad = new LocalAd(this);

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
        ad.load(failing, new LocalAd.Result() {
            @Override
            public void report(boolean fail) {
                if (!fail) {
                    ad.show("Inneractive " + appId, 0xFF6A1B9A, 50);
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
        ad.destroy();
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
