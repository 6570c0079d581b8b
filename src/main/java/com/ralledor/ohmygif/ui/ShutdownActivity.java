/*
 * Shows a fixed layout whose close control only finishes this activity. Callers build the
 * launching intent through createIntent, which stores the given tab as an int extra under KEY_TAB.
 */
package com.ralledor.ohmygif.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvarex.ohmygiffree.R;

/**
 * Terminal screen shown once the server reports that the service has ended.
 */
public class ShutdownActivity extends BaseUI {

    private static final String KEY_TAB = "shutdown_tab";

    public static Intent createIntent(Context context, int tab) {
        Intent intent = new Intent(context, ShutdownActivity.class);
        intent.putExtra(KEY_TAB, tab);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shutdown_activity);

        // finish only removes this screen, so the activity beneath it in the back stack comes back
        // into view.
        findViewById(R.id.shutdown_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
