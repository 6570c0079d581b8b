package com.zalvarex.common.async;

import android.os.AsyncTask;

/**
 * Common base of the app's background tasks.
 */
public abstract class AsyncTaskBase<P, G, R> extends AsyncTask<P, G, R> {
}
