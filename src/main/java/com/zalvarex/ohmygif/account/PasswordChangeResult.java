/*
 * Wraps a password-change status and treats status 5 as a wrong current password.
 */
package com.zalvarex.ohmygif.account;

import com.zalvarex.ohmygif.storage.StatusItem;

public class PasswordChangeResult extends StatusItem {

	public PasswordChangeResult() {

	}

	public PasswordChangeResult(String response) {
		super(response);
	}

	public boolean isWrongPassword() {
		return status == 5;
	}
}
