// Stand-in for the MoPub SDK's banner view: loads a plain local view; no network.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import com.adstub.LocalAd;

public class MoPubView extends FrameLayout {

    private static boolean failing;

    private BannerAdListener listener;
    private String adUnitId;
    private boolean autorefresh = true;
    private boolean testing;
    private final LocalAd ad = new LocalAd(this);

    public MoPubView(Context context) {
        super(context);
    }

    /** Test switch: while set, every load reports NO_FILL. */
    public static void setFailing(boolean fail) {
        failing = fail;
    }

    /**
     * The flag is only stored: this stub never reloads, unlike MoPub's view, which refreshes the
     * banner on a timer while autorefresh is enabled.
     */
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

    /**
     * No network request is made, unlike in MoPub. LocalAd decides the outcome, and every failure
     * is reported as NO_FILL.
     */
    public void loadAd() {
        ad.load(failing, new LocalAd.Result() {
            @Override
            public void report(boolean fail) {
                if (!fail) {
                    ad.show("MoPub " + adUnitId, 0xFF3F51B5, 50);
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
        ad.destroy();
        listener = null;
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
