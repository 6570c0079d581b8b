/*
 * Extends the shared status item with checks that map status codes 7, 9, 10 and 11 to the
 * registration failures RegisterFragment reports on its fields or in a dialog.
 */
package com.zalvarex.ohmygif.account;

import com.zalvarex.ohmygif.storage.StatusItem;

public class RegisterResponse extends StatusItem {

    public RegisterResponse() {
    }

    public RegisterResponse(String json) {
        super(json);
    }

    public boolean isUsernameTaken() {
        return status == 9;
    }

    public boolean isEmailTaken() {
        return status == 10;
    }

    public boolean isMailSendFailed() {
        return status == 11;
    }

    public boolean isPasswordTooShort() {
        return status == 7;
    }
}
