// Stand-in for the Google Mobile Ads SDK's publisher banner view (used through Tappx): loads a plain local view; no network.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.adstub.LocalAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class PublisherAdView extends FrameLayout {

    private static boolean failing;

    private AdListener listener;
    private String adUnitId;
    private final LocalAd ad = new LocalAd(this);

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
        ad.load(failing, new LocalAd.Result() {
            @Override
            public void report(boolean fail) {
                if (!fail) {
                    ad.show("Tappx " + adUnitId, 0xFFEF6C00, 50);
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
