package com.zalvarex.billing.flow;

/**
 * Activity lifecycle callbacks that a flow forwards to what it manages.
 */
public interface FlowLifecycle {
    void onStart();
    void onStop();
    void onDestroy();

    void onResume();
    void onPause();

    void onRestart();
}
