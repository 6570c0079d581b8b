/*
 * Turns an Inneractive banner into a rotation provider. load initializes the SDK once, then
 * creates a view and records it as pending before requesting an ad. Each load callback compares
 * its view with pendingAdView, so only the view from the current request reports a result, and it
 * reports at most once. Callbacks from replaced or destroyed views are dropped. Clicks are not
 * filtered this way. A default (house) banner counts as no fill.
 */
package com.zalvarex.f.f.inneractive;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.inneractive.api.ads.sdk.InneractiveMediationName;
import com.zalvarex.ads.rotation.provider.AdErrorCode;
import com.zalvarex.ads.rotation.provider.BaseAdProvider;

public class InneractiveBanner extends BaseAdProvider<InneractiveConfig> {

    private InneractiveAdView adView;
    /**
     * This is the view whose result is still awaited. It is cleared as soon as one outcome is
     * reported or the provider is destroyed, so duplicate or late callbacks find no match.
     */
    private InneractiveAdView pendingAdView;
    private InneractiveAdView.InneractiveBannerAdListener bannerListener = new InneractiveAdView.InneractiveBannerAdListener() {
        @Override
        public void inneractiveBannerLoaded(InneractiveAdView bannerAd) {
            if(pendingAdView == bannerAd) {
                pendingAdView = null;
                notifyLoaded();
            } //otherwise it is another banner that doesn't interest us anymore.
        }

        @Override
        public void inneractiveDefaultBannerLoaded(InneractiveAdView view) {
            if(pendingAdView == view) {
                pendingAdView = null;
                notifyFailed(AdErrorCode.NO_FILL);
            } //otherwise it is another banner that doesn't interest us anymore.
        }

        @Override
        public void inneractiveBannerFailed(InneractiveAdView bannerAd, InneractiveErrorCode errorCode) {
            if (pendingAdView == bannerAd) {
                pendingAdView = null;
                // Only NO_FILL keeps its own meaning; every other Inneractive error becomes
                // DEFAULT_ERROR.
                switch (errorCode) {
                    case NO_FILL:
                        notifyFailed(AdErrorCode.NO_FILL);
                        break;
                    default:
                        notifyFailed(AdErrorCode.DEFAULT_ERROR);
                }
            } //otherwise it is another banner that doesn't interest us anymore.
        }

        @Override
        public void inneractiveBannerExpanded(InneractiveAdView bannerAd) {

        }

        @Override
        public void inneractiveBannerCollapsed(InneractiveAdView bannerAd) {

        }

        @Override
        public void inneractiveBannerResized(InneractiveAdView bannerAd) {

        }

        @Override
        public void inneractiveBannerClicked(InneractiveAdView bannerAd) {
            notifyClicked();
        }

        @Override
        public void inneractiveAdWillOpenExternalApp(InneractiveAdView bannerAd) {

        }

        @Override
        public void inneractiveInternalBrowserDismissed(InneractiveAdView bannerAd) {

        }
    };

    public InneractiveBanner(InneractiveConfig adUnit) {
        super(adUnit);
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    protected void load(Activity activity) {
        String appId = getAdUnit().getUnitId();

        // Only the first call in the process initializes the SDK, so a different app id in a later
        // load does not reach the global config.
        InneractiveInitializer.initialize(activity, appId);

        adView = new InneractiveAdView(activity, appId, InneractiveAdView.AdType.Banner);
        adView.setBannerAdListener(bannerListener);
        adView.setMediationName(InneractiveMediationName.MOPUB);
        adView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // This is set before loadAd so that a callback fired during loadAd already matches the new
        // view.
        pendingAdView = adView;
        adView.loadAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first, so any callback arriving during or after destroy is ignored.
        pendingAdView = null;
        if(adView != null) {
            adView.destroy();
            adView.setBannerAdListener(null);
            adView = null;
        }
    }

}
