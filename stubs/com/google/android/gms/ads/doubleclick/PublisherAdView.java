// Stand-in for the Google Mobile Ads SDK's publisher banner view (used through Tappx): the banner view's local load.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdView;

public class PublisherAdView extends AdView {

    public PublisherAdView(Context context) {
        super(context);
    }
}
