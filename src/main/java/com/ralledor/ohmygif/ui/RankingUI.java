/*
 * Hosts a RankingFragment as the whole content; the tag lookup stops a second copy being added
 * when the activity is recreated with the fragment already restored.
 */
package com.ralledor.ohmygif.ui;

import android.os.Bundle;

import com.zalvarex.ohmygif.ranking.RankingFragment;

public class RankingUI extends BaseUI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportFragmentManager().findFragmentByTag("OliK8jnayHsdgaij2JSd") == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new RankingFragment(),
                    "OliK8jnayHsdgaij2JSd").commit();
        }
    }

}
