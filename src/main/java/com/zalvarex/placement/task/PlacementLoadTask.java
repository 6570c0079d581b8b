/*
 * Outer stage of the load chain: it starts a FetchTask from a background executor and turns each
 * successful response into a RandomAdUnitRotation for the caller. Results therefore make two trips
 * to the main-thread executor, first from FetchTask's relay and then from this one. Like
 * FetchTask, it keeps the placement id and callback in fields set by execute, so overlapping calls
 * share one slot.
 */
package com.zalvarex.placement.task;

import com.zalvarex.common.error.GeckoException;
import com.zalvarex.common.executor.RunnableExecutor;
import com.zalvarex.common.task.Task;
import com.zalvarex.ads.listener.AdLoadCallback;
import com.zalvarex.ads.listener.AdLoadListener;
import com.zalvarex.placement.model.AdResponse;
import com.zalvarex.ads.rotation.provider.RandomAdUnitRotation;

public class PlacementLoadTask implements Task {

    private final RunnableExecutor mainExecutor;
    private final RunnableExecutor executor;
    private final FetchTask source;
    private String placementId;
    private AdLoadCallback listener;
    private AdLoadListener resultRelay = new AdLoadListener() {
        @Override
        public void onSuccess(AdResponse response) {
            // The rotation is built before posting, on the thread that calls this relay, which is
            // FetchTask's main-thread executor.
            final RandomAdUnitRotation item = new RandomAdUnitRotation(response);
            mainExecutor.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(item);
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

    public PlacementLoadTask(RunnableExecutor executor, RunnableExecutor mainExecutor, FetchTask source) {
        this.executor = executor;
        this.mainExecutor = mainExecutor;
        this.source = source;
    }

    public void execute(String placementId, AdLoadCallback listener) {
        this.placementId = placementId;
        this.listener = listener;
        // The fields are written before the post so that run picks up this call's id and callback.
        executor.post(this);
    }

    @Override
    public void run() {
        // run only hands off to FetchTask, which posts again to its own executor to do the
        // request.
        source.execute(placementId, resultRelay);
    }
}
