/*
 * Declares the account operations the app uses and supplies one shared implementation through
 * AccountServiceProvider.
 */
package com.zalvarex.ohmygif.account;

import android.content.Context;

import com.zalvarex.ohmygif.SessionData;

public interface AccountService {

	public SessionData getSession();

	public LoginResult login(String username, String password);

	public PasswordRecoveryResponse recoverPassword(String email);

	public RegisterResponse register(String email, String username, String password);

	public PasswordChangeResult changePassword(String password, String newPassword);

	public boolean logout();

	public boolean isLoggedIn();

	public static class AccountServiceProvider {
		private static AccountService instance;

		/**
		 * The first caller's context builds the AccountServiceImpl; contexts passed later are
		 * ignored and the same instance is returned.
		 */
		public static synchronized AccountService getInstance(Context context) {
			if (instance == null) {
				instance = new AccountServiceImpl(context);
			}
			return instance;
		}
	}

}
