/*
 * Implements account operations over OhMyGifApi, checking connectivity first and returning a
 * result marked as maintenance when offline. Login and password changes keep the user id, email
 * and password in a SessionData that is created on first use. isLoggedIn later uses those stored
 * values to log in again.
 */
package com.zalvarex.ohmygif.account;

import android.content.Context;

import com.zalvarex.network.NetworkUtils;
import com.zalvarex.common.locale.LocaleUtils;
import com.zalvarex.common.text.EmailValidator;
import com.zalvarex.ohmygif.AppHelper;
import com.zalvarex.ohmygif.SessionData;
import com.zalvarex.ohmygif.storage.OhMyGifApi;

class AccountServiceImpl implements AccountService {

	private final Context context;
	private SessionData session;

	public AccountServiceImpl(final Context context) {
		// Only the application context is kept, so the singleton does not hold on to an activity.
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	@Override
	public synchronized SessionData getSession() {
		if (session == null) {
			session = new SessionData();
		}
		return session;
	}


	@Override
	public LoginResult login(final String username, String password) {
		// The password is normalized here, before performLogin; isLoggedIn calls performLogin
		// directly with the password already stored.
		password = EmailValidator.normalize(password);
		return performLogin(username, password);
	}

	public LoginResult performLogin(String username, String password) {
		LoginResult result;
		if (NetworkUtils.isOnline(getContext())) {
			result = OhMyGifApi.login(username, password);
			SessionData session = getSession();
			// A successful login stores the username as the session email, stores the password,
			// and then syncs. A not-logged result clears the logged-in flag, and a finished result
			// opens the main menu.
			if (result.isOk()) {
				session.setLoggedIn(true);
				session.setUserId(result.getUserId());
				session.setUserEmail(username);
				session.setUserPassword(password);
				session.syncAll(true);
			} else if (result.isNotLogged()) {
				session.setLoggedIn(false);
			} else if (result.isFinished()) {
				AppHelper.openMainMenu();
			}
		} else {
			result = new LoginResult();
			result.setMaintenance();
		}
		return result;
	}

	@Override
	public PasswordRecoveryResponse recoverPassword(String email) {
		PasswordRecoveryResponse result;
		if (NetworkUtils.isOnline(getContext())) {
			result = OhMyGifApi.forgotPassword(email, LocaleUtils.getLanguageFlag());
		} else {
			result = new PasswordRecoveryResponse();
			result.setMaintenance();
		}

		return result;
	}

	@Override
	public RegisterResponse register(String email, String username, String password) {
		RegisterResponse result;
		if (NetworkUtils.isOnline(getContext())) {
			// Only the password is normalized; the username and email go to the server as typed.
			result = OhMyGifApi.register(username, EmailValidator.normalize(password), email, LocaleUtils.getLanguageFlag());
		} else {
			result = new RegisterResponse();
			result.setMaintenance();
		}

		return result;
	}


	@Override
	public PasswordChangeResult changePassword(String oldPassword, String newPassword) {
		oldPassword = EmailValidator.normalize(oldPassword);
		newPassword = EmailValidator.normalize(newPassword);

		PasswordChangeResult result;

		if (NetworkUtils.isOnline(getContext())) {
			result = OhMyGifApi.changePassword(getSession().getUserEmail(), oldPassword, newPassword);
			// The stored password is updated only on success, so isLoggedIn keeps logging in with
			// the password the server accepted.
			if (result.isOk()) {
				getSession().setUserPassword(newPassword);
			}
		} else {
			result = new PasswordChangeResult();
			result.setMaintenance();
		}

		return result;
	}


	@Override
	public boolean logout() {
		// Syncs while the session is still flagged as logged in, then clears the flag; the method
		// always returns true.
		getSession().syncAll(true);
		getSession().setLoggedIn(false);
		return true;
	}


	@Override
	public boolean isLoggedIn() {
		SessionData session = getSession();
		// A session flagged as logged in still costs a full performLogin round trip, which also
		// syncs again on success; a session not flagged skips the network entirely.
		return session.isLoggedIn() && performLogin(session.getUserEmail(), session.getUserPassword()).isOk();
	}
}
