/*
 * Turns a Millennial Media MMAdView into a rotation provider. load initializes the SDK, creates
 * the view with the shared listener, and picks one of three banner sizes from the screen width. It
 * then sets the unit id, a fresh request and the SDK's default view id before calling getAd. The
 * listener maps completion, failure and single tap to notifyLoaded, notifyFailed and
 * notifyClicked. onDestroy only detaches the listener.
 */
package com.zalvarex.f.f.millennial;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.mopub.mobileads.AdViewController;
import com.zalvarex.ads.rotation.provider.AdErrorCode;
import com.zalvarex.ads.rotation.provider.BaseAdProvider;

public class MillennialBanner extends BaseAdProvider<MillennialConfig> {

    private MMAdView adView;
    private RequestListener requestListener = new RequestListener() {
        @Override
        public void MMAdOverlayLaunched(MMAd mmAd) {}

        @Override
        public void MMAdOverlayClosed(MMAd mmAd) {}

        @Override
        public void MMAdRequestIsCaching(MMAd mmAd) {}

        @Override
        public void requestCompleted(MMAd mmAd) {
            notifyLoaded();
        }

        @Override
        public void requestFailed(MMAd mmAd, MMException e) {
            // Only error code 14 is reported as NO_FILL; every other code becomes DEFAULT_ERROR.
            switch(e.getCode()) {
                case 14:
                    notifyFailed(AdErrorCode.NO_FILL);
                    break;
                default:
                    notifyFailed(AdErrorCode.DEFAULT_ERROR);
            }
        }

        @Override
        public void onSingleTap(MMAd mmAd) {
            notifyClicked();
        }
    };

    public MillennialBanner(MillennialConfig adUnit) {
        super(adUnit);
    }

    @Override
    protected void load(Activity activity) {
        MMSDK.initialize(activity);
        adView = new MMAdView(activity);
        adView.setListener(requestListener);

        // Every branch below overwrites these starting values. For example, a 800dp screen gets
        // 728x90, a 600dp screen gets 480x60, and a 360dp screen gets 320x50.
        int width = 480;
        int height = 60;
        if( isScreenWiderThan(activity, 728) ) {
            width = 728;
            height = 90;
        } else if( isScreenWiderThan(activity, 480) ){
            width = 480;
            height = 60;
        } else {
            width = 320;
            height = 50;
        }
        adView.setApid(getAdUnit().getUnitId());
        adView.setWidth(width);
        adView.setHeight(height);
        adView.setMMRequest(new MMRequest());
        adView.setId(MMSDK.getDefaultAdId());
        AdViewController.setShouldHonorServerDimensions(adView);

        adView.getAd();
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adView != null) {
            adView.setListener(null);
        }
    }
    /**
     * Converts the dp width to pixels with the display density and compares it with the screen's
     * pixel width; an equal width counts as wider. For example, at density 2, 480dp becomes 960px,
     * so a 1080px-wide screen passes.
     */
    protected boolean isScreenWiderThan(final Context context, final int width) {
        int widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics());
        return context.getResources().getDisplayMetrics().widthPixels >= widthPx;
    }
}
