// Stand-in for the Millennial Media SDK's banner view: loads a plain local view; no network.
package com.millennialmedia.android;

import android.content.Context;
import android.widget.FrameLayout;

import com.adstub.LocalAd;

public class MMAdView extends FrameLayout implements MMAd {

    private static boolean failing;

    private RequestListener listener;
    private String apid;
    private int width = 320;
    private int height = 50;
    private MMRequest request;
    private final LocalAd ad = new LocalAd(this);

    public MMAdView(Context context) {
        super(context);
    }

    /** Test switch: while set, every request fails with MMException code 14 (no fill). */
    public static void setFailing(boolean fail) {
        failing = fail;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMMRequest(MMRequest request) {
        this.request = request;
    }

    public void getAd() {
        ad.load(failing, new LocalAd.Result() {
            @Override
            public void report(boolean fail) {
                if (!fail) {
                    ad.show("Millennial " + apid, 0xFFC62828, height);
                }
                if (listener != null) {
                    if (fail) {
                        listener.requestFailed(MMAdView.this, new MMException(14));
                    } else {
                        listener.requestCompleted(MMAdView.this);
                    }
                }
            }
        });
    }
}
