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

    private final boolean testMode;

    public DefaultFlowFactory(boolean testMode) {
        this.testMode = testMode;
    }

    @Override
    public AdProvider create(StandardAdPlacement adPlacement, AdEventListener listener) {
        AdProvider flow = null;
        if (adPlacement instanceof AdMobConfig) {
            flow = new AdMobBanner((AdMobConfig)adPlacement);
        } else if (adPlacement instanceof AmazonConfig) {
            flow = new AmazonBanner((AmazonConfig)adPlacement);
        } else if (adPlacement instanceof FacebookConfig) {
            flow = new FacebookBanner((FacebookConfig)adPlacement);
        } else if (adPlacement instanceof MoPubAdUnit) {
            flow = new MoPubBannerAd((MoPubAdUnit)adPlacement);
        } else if (adPlacement instanceof MillennialConfig) {
            flow = new MillennialBanner((MillennialConfig)adPlacement);
        } else if (adPlacement instanceof InneractiveConfig) {
            flow = new InneractiveBanner((InneractiveConfig)adPlacement);
        } else if (adPlacement instanceof SingleAdUnit) {
            flow = new TappxBannerAd((SingleAdUnit)adPlacement);
        }
        if (flow != null) {
            flow.setTestMode(testMode);
        }
        return flow;
    }
}
