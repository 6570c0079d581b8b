/*
 * Turns a Google Mobile Ads banner into a rotation provider. load builds a new AdView for the
 * configured unit, attaches the one shared listener, and requests an ad. The listener converts SDK
 * callbacks into the base class's notifyLoaded, notifyFailed and notifyClicked. The lifecycle
 * hooks resume, pause and destroy whichever view the last load created. Each hook checks for null
 * because it may run before load or after onDestroy.
 */
package com.zalvarex.f.f.admob;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalvarex.ads.rotation.provider.AdErrorCode;
import com.zalvarex.ads.rotation.provider.BaseAdProvider;

public class AdMobBanner extends BaseAdProvider<AdMobConfig> {
    AdView adView;
    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            notifyLoaded();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            AdErrorCode error;
            // The SDK reports failures as integer codes, so only network error and no fill keep
            // their own meaning; any other code, including unknown ones, becomes DEFAULT_ERROR.
            switch(errorCode) {
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    error = AdErrorCode.NETWORK_ERROR;
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    error = AdErrorCode.NO_FILL;
                    break;
                default:
                    error = AdErrorCode.DEFAULT_ERROR;
            }
            notifyFailed(error);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            notifyClicked();
        }
    };

    public AdMobBanner(AdMobConfig adUnit) {
        super(adUnit);
    }

    @Override
    protected void load(Activity activity) {
        adView = new AdView(activity);
        adView.setAdUnitId(getAdUnit().getUnitId());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(adListener);
        // Only building and sending the request is guarded. If the ads classes are missing at
        // runtime, the NoClassDefFoundError becomes a NO_FILL failure instead of an uncaught
        // error.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch(NoClassDefFoundError e) {
            notifyFailed(AdErrorCode.NO_FILL);
        }
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adView != null) {
            // The listener is detached before destroy so no later SDK callback calls the notify
            // methods on a torn-down provider.
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
    }
}
