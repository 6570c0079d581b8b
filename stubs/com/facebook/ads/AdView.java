// Stand-in for the Facebook Audience Network SDK's banner view: loads a plain local view; no network.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.adstub.LocalAd;

public class AdView extends RelativeLayout implements Ad {

    private static boolean failing;

    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    /**
     * Nothing here ever reloads, so this flag has no effect, unlike the Audience Network SDK,
     * whose banners refresh on their own until refresh is disabled.
     */
    private boolean autoRefresh = true;
    private final LocalAd ad = new LocalAd(this);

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
        ad.load(failing, new LocalAd.Result() {
            @Override
            public void report(boolean fail) {
                if (!fail) {
                    ad.show("Facebook " + placementId, 0xFF1565C0, adSize.getHeight());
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
        ad.destroy();
        listener = null;
    }
}
