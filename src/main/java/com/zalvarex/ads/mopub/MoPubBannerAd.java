/*
 * Loads one MoPub banner for a MoPubAdUnit and reports its outcome through the BaseAdProvider
 * notify methods. Each load builds a new MoPubView with auto-refresh off. It attaches the shared
 * listener and picks the small or the large ad unit id from the screen width in dp. The listener
 * translates MoPub callbacks into loaded, failed or clicked events. onDestroy detaches the
 * listener and destroys the current view.
 */
package com.zalvarex.ads.mopub;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.zalvarex.ads.rotation.provider.AdErrorCode;
import com.zalvarex.ads.rotation.provider.BaseAdProvider;

/**
 * Implementation of an AdProvider using banners from the MoPub Ad Network
 * <p/>
 */
public class MoPubBannerAd extends BaseAdProvider<MoPubAdUnit> {

    private MoPubView mopubView;

    /**
     * A single listener instance is reused for every view this provider creates.
     */
    private MoPubView.BannerAdListener bannerListener = new MoPubView.BannerAdListener() {
        @Override
        public void onBannerLoaded(MoPubView banner) {
            notifyLoaded();
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            // MoPub codes are collapsed into the rotation's error set. For example,
            // NETWORK_NO_FILL becomes NO_FILL, NETWORK_TIMEOUT becomes NETWORK_ERROR, and any
            // unlisted code becomes DEFAULT_ERROR.
            switch (errorCode) {
                case NO_FILL:
                case NETWORK_NO_FILL:
                    notifyFailed(AdErrorCode.NO_FILL);
                    break;

                case NETWORK_INVALID_STATE:
                case NETWORK_TIMEOUT:
                    notifyFailed(AdErrorCode.NETWORK_ERROR);
                    break;

                default:
                    notifyFailed(AdErrorCode.DEFAULT_ERROR);
                    break;
            }
        }

        @Override
        public void onBannerClicked(MoPubView banner) {
            notifyClicked();
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {
            // Expanding the banner is reported as a click, the same as onBannerClicked.
            notifyClicked();
        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {
        }
    };

    public MoPubBannerAd(MoPubAdUnit adUnit) {
        super(adUnit);
    }

    @Override
    protected void load(Activity activity) {
        mopubView = new MoPubView(activity);
        // With auto-refresh off, a new ad appears only when load is called again.
        mopubView.setAutorefreshEnabled(false);
        mopubView.setBannerAdListener(bannerListener);

        // Screens wider than 728dp get the large ad unit
        String adUnitId = (getScreenWidthDp(activity) > 728) ?
                getAdUnit().getLargeAdUnitId() : getAdUnit().getSmallAdUnitId();

        mopubView.setAdUnitId(adUnitId);
        // Test mode follows the provider's flag at load time.
        mopubView.setTesting(isTestMode());
        mopubView.loadAd();
    }

    @Override
    public View getView() {
        // Returns null until load has run.
        return mopubView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onDestroy can run before any load, so the view may still be null.
        if (mopubView != null) {
            // The listener is detached before destroy, so this view sends no further events to
            // this provider.
            mopubView.setBannerAdListener(null);
            mopubView.destroy();
        }
    }
}
