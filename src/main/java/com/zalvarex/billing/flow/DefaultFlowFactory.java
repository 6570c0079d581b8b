/*
 * Builds the banner AdProvider that matches a placement's concrete config type, for
 * PurchaseFlowController to drive. Each supported config class maps to one banner implementation.
 * The created provider gets the factory's test-mode flag before it is returned, and an unknown
 * placement type yields null.
 */
package com.zalvarex.billing.flow;

import com.zalvarex.ads.mopub.MoPubAdUnit;
import com.zalvarex.ads.mopub.MoPubBannerAd;
import com.zalvarex.ads.rotation.provider.AdEventListener;
import com.zalvarex.ads.rotation.provider.AdProvider;
import com.zalvarex.ads.tappx.SingleAdUnit;
import com.zalvarex.ads.tappx.TappxBannerAd;
import com.zalvarex.f.f.admob.AdMobBanner;
import com.zalvarex.f.f.admob.AdMobConfig;
import com.zalvarex.f.f.amazon.AmazonBanner;
import com.zalvarex.f.f.amazon.AmazonConfig;
import com.zalvarex.f.f.facebook.FacebookBanner;
import com.zalvarex.f.f.facebook.FacebookConfig;
import com.zalvarex.f.f.inneractive.InneractiveBanner;
import com.zalvarex.f.f.inneractive.InneractiveConfig;
import com.zalvarex.f.f.millennial.MillennialBanner;
import com.zalvarex.f.f.millennial.MillennialConfig;
import com.zalvarex.placement.model.StandardAdPlacement;

public class DefaultFlowFactory implements FlowFactory {

    /**
     * Copied onto every provider this factory creates, so one factory serves either test or live
     * ads, never a mix.
     */
    private final boolean testMode;

    public DefaultFlowFactory(boolean testMode) {
        this.testMode = testMode;
    }

    @Override
    public AdProvider create(StandardAdPlacement adPlacement, AdEventListener listener) {
        // The instanceof checks run in order and the first match wins, so a placement that is an
        // instance of more than one config type gets the earlier branch's banner.
        AdProvider provider = null;
        if (adPlacement instanceof AdMobConfig) {
            provider = new AdMobBanner((AdMobConfig)adPlacement);
        } else if (adPlacement instanceof AmazonConfig) {
            provider = new AmazonBanner((AmazonConfig)adPlacement);
        } else if (adPlacement instanceof FacebookConfig) {
            provider = new FacebookBanner((FacebookConfig)adPlacement);
        } else if (adPlacement instanceof MoPubAdUnit) {
            provider = new MoPubBannerAd((MoPubAdUnit)adPlacement);
        } else if (adPlacement instanceof MillennialConfig) {
            provider = new MillennialBanner((MillennialConfig)adPlacement);
        } else if (adPlacement instanceof InneractiveConfig) {
            provider = new InneractiveBanner((InneractiveConfig)adPlacement);
        } else if (adPlacement instanceof SingleAdUnit) {
            provider = new TappxBannerAd((SingleAdUnit)adPlacement);
        }
        // Null means no branch matched; PurchaseFlowController reports that to its caller as a
        // developer error.
        if (provider != null) {
            provider.setTestMode(testMode);
        }
        return provider;
    }
}
