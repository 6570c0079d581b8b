// Stand-in for the Amazon Mobile Ads SDK's banner view: loads a plain local view; no network.
package com.amazon.device.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.adstub.LocalAd;

public class AdLayout extends FrameLayout implements Ad {

    private static boolean failing;

    private final AdSize adSize;
    private AdListener listener;
    private final LocalAd ad = new LocalAd(this);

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
        return ad.load(failing, new LocalAd.Result() {
            @Override
            public void report(boolean fail) {
                if (!fail) {
                    ad.show("Amazon " + AdRegistration.getAppKey(), 0xFF455A64, adSize.getHeight());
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
    }

    public void destroy() {
        ad.destroy();
        listener = null;
    }
}
