/*
 * Turns an Amazon AdLayout banner into a rotation provider. load sets the process-wide
 * AdRegistration options (test mode, app key from the unit id, logging off), then picks a banner
 * size from the screen width. It then creates the layout with the shared listener and starts the
 * request. The listener maps load, failure and expand callbacks to notifyLoaded, notifyFailed and
 * notifyClicked. onDestroy releases the layout and clears the reference so getView returns null
 * afterwards.
 */
package com.zalvarex.f.f.amazon;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.zalvarex.ads.rotation.provider.AdErrorCode;
import com.zalvarex.ads.rotation.provider.BaseAdProvider;

public class AmazonBanner extends BaseAdProvider<AmazonConfig> {

    private AdLayout adLayout;
    private AdListener adListener = new AdListener() {

        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            notifyLoaded();
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError adError) {
            // The SDK's error enum is reduced to the provider's three codes; anything other than
            // no fill or network error is reported as DEFAULT_ERROR.
            switch(adError.getCode()) {
                case NO_FILL:
                    notifyFailed(AdErrorCode.NO_FILL);
                    break;
                case NETWORK_ERROR:
                    notifyFailed(AdErrorCode.NETWORK_ERROR);
                    break;
                default:
                    notifyFailed(AdErrorCode.DEFAULT_ERROR);
            }

        }

        @Override
        public void onAdExpanded(Ad ad) {
            notifyClicked();
        }

        @Override
        public void onAdCollapsed(Ad ad) {
        }

        @Override
        public void onAdDismissed(Ad ad) {

        }
    };

    public AmazonBanner(AmazonConfig adUnit) {
        super(adUnit);
    }

    @Override
    public View getView() {
        return adLayout;
    }

    @Override
    protected void load(Activity activity) {
        // Test ads are requested only while isTestMode() returns true.
        AdRegistration.enableTesting(isTestMode());
        try {
            // The configured unit id is used as the application key for the whole AdRegistration.
            AdRegistration.setAppKey(getAdUnit().getUnitId());
        } catch(Exception e) {
            // ignored
        }
        AdRegistration.enableLogging(false);
        // The size depends only on the screen width in dp, so rotation changes the size only on
        // the next load.
        AdSize adSize = selectAdSize(activity);
        adLayout = new AdLayout(activity, adSize);
        // The layout takes the full parent width, and its height follows the chosen ad size.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        adLayout.setLayoutParams(lp);
        adLayout.setListener(adListener);
        adLayout.loadAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adLayout != null) {
            adLayout.destroy();
            adLayout.setListener(null);
        }
        adLayout = null;
    }

    /**
     * Thresholds are checked from widest down and the first match wins, so each width falls in
     * exactly one band. For example, 800dp gives 728x90, 600dp gives 600x90, 360dp gives 320x50,
     * and anything below 320dp gives 300x50.
     */
    private AdSize selectAdSize(Context context) {
        int screenWidthDp = getScreenWidthDp(context);
        if (screenWidthDp >= 1024) {
            return AdSize.SIZE_1024x50;
        } else if (screenWidthDp >= 728) {
            return AdSize.SIZE_728x90;
        } else if (screenWidthDp>= 600) {
            return AdSize.SIZE_600x90;
        } else if (screenWidthDp>= 320) {
            return AdSize.SIZE_320x50;
        } else {
            return AdSize.SIZE_300x50;
        }
    }
}
