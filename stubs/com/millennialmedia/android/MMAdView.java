// Stand-in for the Millennial Media SDK's banner view: loads a plain local view; no network.
package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MMAdView extends FrameLayout implements MMAd {

    private static boolean failing;

    private RequestListener listener;
    private String apid;
    private int width = 320;
    private int height = 50;
    private MMRequest request;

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
        final boolean fail = failing;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!fail) {
                    TextView content = new TextView(getContext());
                    content.setText("Millennial " + apid);
                    content.setTextColor(Color.WHITE);
                    content.setBackgroundColor(0xFFC62828);
                    content.setGravity(Gravity.CENTER);
                    removeAllViews();
                    addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (height * getResources().getDisplayMetrics().density)));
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
