// Stand-in for the Google Mobile Ads SDK's banner view: loads a plain local view; no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.adstub.LocalAd;

public class AdView extends FrameLayout {

    private static boolean failing;

    private AdListener listener;
    private String adUnitId;
    private AdSize adSize = AdSize.SMART_BANNER;
    private final LocalAd ad = new LocalAd(this);

    public AdView(Context context) {
        super(context);
    }

    /** Test switch: while set, every load reports ERROR_CODE_NO_FILL. */
    public static void setFailing(boolean fail) {
        failing = fail;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored and an unset unit ID goes unchecked, unlike the Google SDK, which
     * throws when loadAd runs without one.
     */
    public void loadAd(AdRequest request) {
        ad.load(failing, new LocalAd.Result() {
            @Override
            public void report(boolean fail) {
                if (!fail) {
                    ad.show("AdMob " + adUnitId, 0xFF2E7D32, adSize.getHeight());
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
        ad.destroy();
        listener = null;
    }
}
