package com.zalvarex.billing.result;

import com.zalvarex.billing.model.Purchase;

/**
 * Status holding a Purchase target; isActive is true only for code 7.
 */
public class ActionStatus extends Status {

    private Purchase target;

    public ActionStatus(int code) {
        super(code);
    }

    public boolean isActive() {
        return getCode() == 7;
    }

    public void setTarget(Purchase target) {
        this.target = target;
    }

}
