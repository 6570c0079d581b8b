// Stand-in for the Tappx SDK's banner helper: shows a local publisher banner in the given layout; no network.
package com.tappx;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class TAPPXAdBanner {

    public static PublisherAdView ConfigureAndShowInLinearLayout(Activity activity, LinearLayout layout, PublisherAdView adView,
            String adUnitId, int position, boolean showAtStart, AdListener listener, Object reference) {
        if (adView == null) {
            adView = new PublisherAdView(activity);
        }
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(listener);
        layout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }
}
