package com.zalvarex.billing.result;

import com.zalvarex.billing.model.Inventory;

/**
 * Status that can also carry an Inventory, which stays null unless passed in or set.
 */
public class PayloadStatus extends Status {
    private Inventory payload;

    public PayloadStatus(int code) {
        super(code);
    }

    public PayloadStatus(int code, Inventory payload) {
        this(code);
        this.payload = payload;
    }

    public Inventory getPayload() {
        return payload;
    }

    public void setPayload(Inventory payload) {
        this.payload = payload;
    }
}
