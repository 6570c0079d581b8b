/*
 * Adds one banner ad to the activity's footer container and passes the activity's lifecycle
 * callbacks on to that banner. The banner is created on the first onStart of each instance. It is
 * skipped entirely while the trial is expired. Later callbacks forward to it only if it was
 * created.
 */
package com.ralledor.ohmygif.ui;

import android.view.View;
import android.view.ViewGroup;

import com.zalvarex.billing.flow.FlowLifecycle;
import com.zalvarex.ohmygif.AppHelper;
import com.zalvarex.ohmygif.ads.AdWaterfallConfig;
import com.zalvarex.ohmygiffree.R;
import com.pelrano.ads.BannerContainer;

public class BannerAdUI
        extends BaseUI
{
    private FlowLifecycle adView;

    private void attachBanner()
    {
        // The null check keeps the banner from being added twice across repeated starts. When the
        // trial has expired, adView stays null, so every forwarding method below does nothing.
        if (this.adView == null && !AppHelper.isTrialExpired())
        {
            BannerContainer adView = AdWaterfallConfig.getInstance(this).createBanner(this, getAdSlot());
            adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            View adSlot = findViewById(R.id.foot);
            ((ViewGroup) adSlot).addView(adView);
            this.adView = adView;
            if (this.adView != null)
            {
                // On a first attach, the banner gets onResume here, before onStart calls its
                // onStart.
                this.adView.onResume();
            }
        }
    }

    private String getAdSlot()
    {
        return "9";
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        attachBanner();
        if (this.adView != null)
        {
            this.adView.onStart();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (this.adView != null)
        {
            this.adView.onResume();
        }
    }

    @Override
    protected void onPause()
    {
        // The banner is paused, stopped or destroyed before the activity's own super call runs,
        // the reverse of the start-up order.
        if (this.adView != null)
        {
            this.adView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        if (this.adView != null)
        {
            this.adView.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        if (this.adView != null)
        {
            this.adView.onDestroy();
        }
        super.onDestroy();
    }
}
