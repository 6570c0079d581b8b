/*
 * Turns an Audience Network banner inside a CenteredAdView into a rotation provider. load creates
 * the view with a 90-high size on tablets and a 50-high size otherwise, then turns off auto
 * refresh and requests an ad. Listener callbacks become the base class's loaded, failed and
 * clicked notifications. onDestroy detaches and destroys the view.
 */
package com.zalvarex.f.f.facebook;

import android.app.Activity;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.pelrano.ads.CenteredAdView;
import com.zalvarex.ads.rotation.provider.AdErrorCode;
import com.zalvarex.ads.rotation.provider.BaseAdProvider;

public class FacebookBanner extends BaseAdProvider<FacebookConfig> {
    private CenteredAdView adView;
    private AdListener adListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            // NO_FILL is matched by equality against the SDK constant; every other error becomes
            // DEFAULT_ERROR.
            if(AdError.NO_FILL.equals(adError)) {
                notifyFailed(AdErrorCode.NO_FILL);
            } else {
                notifyFailed(AdErrorCode.DEFAULT_ERROR);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            notifyLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            notifyClicked();
        }
    };

    public FacebookBanner(FacebookConfig adUnit) {
        super(adUnit);
    }

    @Override
    protected void load(Activity activity) {
        if(isTestMode()) {
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        }
        adView = new CenteredAdView(activity, getAdUnit().getUnitId(), isTablet(activity)? AdSize.BANNER_HEIGHT_90: AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(adListener);
        // With auto refresh off, the view shows only the ad from this load and fetches no new ones
        // on its own.
        adView.disableAutoRefresh();
        adView.loadAd();
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adView != null) {
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
    }
}
