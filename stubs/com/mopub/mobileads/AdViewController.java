// Stand-in for the MoPub SDK's ad view controller: the local banner has fixed dimensions, so there is nothing to honour.
package com.mopub.mobileads;

import android.view.View;

public class AdViewController {

    public static void setShouldHonorServerDimensions(View view) {
    }
}
