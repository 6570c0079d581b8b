/*
 * Wraps a status response from a password recovery request and maps its numeric status codes onto
 * the cases the recovery dialog checks.
 */
package com.zalvarex.ohmygif.account;

import com.zalvarex.ohmygif.storage.StatusItem;

public class PasswordRecoveryResponse extends StatusItem {

    public PasswordRecoveryResponse() {
    }

    public PasswordRecoveryResponse(String json) {
        super(json);
    }

    public boolean isUserNotFound() {
        return status == 24 || status == 26;
    }

    public boolean isInvalidEmail() {
        return status == 8;
    }
}
