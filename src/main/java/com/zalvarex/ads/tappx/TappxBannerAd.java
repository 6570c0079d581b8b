/*
 * Loads a Tappx banner into a vertical LinearLayout and reports its outcome through
 * BaseAdProvider. load creates the container and hands it to TAPPXAdBanner, which returns the
 * PublisherAdView it configured with the unit id and adListener. The listener maps ad SDK error
 * codes onto AdErrorCode and counts an opened ad as a click. Start and stop resume and pause the
 * view, and destroy detaches the listener and clears both fields.
 */
package com.zalvarex.ads.tappx;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalvarex.ads.rotation.provider.AdErrorCode;
import com.zalvarex.ads.rotation.provider.BaseAdProvider;
import com.tappx.TAPPXAdBanner;

/**
 * Implementation of an AdProvider using banners from the Tappx Ad Network
 * <p/>
 */
public class TappxBannerAd extends BaseAdProvider<SingleAdUnit> {

    private LinearLayout container;
    private PublisherAdView adView;

    public TappxBannerAd(SingleAdUnit adUnit) {
        super(adUnit);
    }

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
            switch (errorCode) {
                // Only no-fill and network errors keep their meaning. Any other code, such as
                // ERROR_CODE_INVALID_REQUEST, becomes DEFAULT_ERROR.
                case AdRequest.ERROR_CODE_NO_FILL:
                    error = AdErrorCode.NO_FILL;
                    break;

                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    error = AdErrorCode.NETWORK_ERROR;
                    break;

                default:
                    error = AdErrorCode.DEFAULT_ERROR;
            }
            notifyFailed(error);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Opening the ad is reported as a click, which also cancels the load timeout.
            notifyClicked();
        }
    };

    @Override
    protected void load(Activity activity) {
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);

        // The current adView field is passed in, which is null on the first load, and the returned
        // view replaces it.
        adView = TAPPXAdBanner.ConfigureAndShowInLinearLayout(
                activity,   // Activity parent
                container,  // LinearLayout where to show it
                adView,     // This will be the variable to store it
                getAdUnit().getAdUnitId(),       // String with your DFP Ad Unit ID
                0,
                false,
                adListener,
                null);
    }

    @Override
    public View getView() {
        // Null before load and after onDestroy.
        return container;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart or onStop can run before load or after destroy, when adView is null.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The container is cleared only when a view was created, because both are set together in
        // load.
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
            container.removeAllViews();
            container = null;
        }
    }

}
