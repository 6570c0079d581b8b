/*
 * Maps the status code inherited from ApiStatus to checks: 5 or 13 means not logged in, 23
 * outdated, 47 blocked, and 30 finished.
 */
package com.zalvarex.ohmygif.storage;

import com.zalvarex.api.ApiStatus;

public class StatusItem extends ApiStatus {

    public StatusItem() {
    }

    public StatusItem(String json) {
        // The parent constructor parses the JSON.
        super(json);
    }

    @Override
    public boolean isNotLogged() {
        return status == 5 || status == 13;
    }

    @Override
    public boolean isOutdated() {
        return status == 23;
    }

    @Override
    public boolean isBlocked() {
        return status == 47;
    }

    public boolean isFinished() {
        return status == 30;
    }
}
