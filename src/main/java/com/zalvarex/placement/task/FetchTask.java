/*
 * Runs an AdRequester's request on a background executor and posts its outcome to a main-thread
 * executor. execute stores the placement id and the listener in fields and then posts this task;
 * run reads those fields. Because the request state lives in fields, a second execute before the
 * first run overwrites the first request's id and listener.
 */
package com.zalvarex.placement.task;

import com.zalvarex.common.error.GeckoException;
import com.zalvarex.common.executor.RunnableExecutor;
import com.zalvarex.common.task.Task;
import com.zalvarex.ads.listener.AdLoadListener;
import com.zalvarex.placement.model.AdResponse;
import com.zalvarex.f.e.b.ads.AdRequester;

public class FetchTask implements Task {

    private final RunnableExecutor mainExecutor;
    private final RunnableExecutor executor;
    private final AdRequester source;
    private String placementId;
    private AdLoadListener listener;
    /**
     * Posting both outcomes through mainExecutor means the listener runs on that executor,
     * whatever thread the requester calls back on.
     */
    private AdLoadListener resultRelay = new AdLoadListener() {
        @Override
        public void onSuccess(final AdResponse response) {
            mainExecutor.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(response);
                }
            });
        }

        @Override
        public void onFailure(final GeckoException exception) {
            mainExecutor.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(exception);
                }
            });
        }
    };

    public FetchTask(RunnableExecutor executor, RunnableExecutor mainExecutor, AdRequester source) {
        this.executor = executor;
        this.mainExecutor = mainExecutor;
        this.source = source;
    }

    public void execute(String placementId, AdLoadListener listener) {
        this.placementId = placementId;
        this.listener = listener;
        // The fields are set before posting, so run always sees the values from the latest
        // execute.
        executor.post(this);
    }

    @Override
    public void run() {
        source.requestAd(placementId, resultRelay);
    }
}
