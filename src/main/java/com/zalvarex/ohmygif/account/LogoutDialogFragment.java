/*
 * Asks the user to confirm logging out. A yes runs AccountService.logout on a background task
 * behind a progress indicator, then dismisses the dialog and tells a LogoutListener host; a no
 * just dismisses.
 */
package com.zalvarex.ohmygif.account;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zalvarex.common.async.AsyncTaskBase;
import com.zalvarex.ohmygif.TaskExecutor;
import com.zalvarex.ohmygif.account.AccountService.AccountServiceProvider;
import com.zalvarex.ohmygif.ui.ActionDialog;
import com.zalvarex.ohmygiffree.R;

public class LogoutDialogFragment extends ActionDialog {

	private AccountService accountService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched in onCreate because LogoutTask uses it off the main thread.
		accountService = AccountServiceProvider.getInstance(getActivity());
	}

	@Override
	protected String getTitle() {
		return getString(R.string.login_logout);
	}

	@Override
	protected String getMessage() {
		return getString(R.string.logout_confirmation_message);
	}

	@Override
	protected int getPositiveTextId() {
		return R.string.yes;
	}

	@Override
	protected int getNegativeTextId() {
		return R.string.no;
	}

	@Override
	protected void onPositiveClicked(final View v) {
		new LogoutTask().executeOnExecutor(TaskExecutor.getShortPool());
	}

	@Override
	protected void onNegativeClicked(final View v) {
		// Any exception thrown by dismiss is caught and ignored.
		try {
			dismiss();
		} catch (Exception e) {
		}
	}

	private final class LogoutTask extends AsyncTaskBase<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
		}

		@Override
		protected Void doInBackground(final Void... p) {
			accountService.logout();
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			// Progress is hidden and the dialog dismissed before the host is told; the host is
			// told even if dismiss threw.
			hideProgress();
			try {
				dismiss();
			} catch (Exception e) {
			}
			
			// onLogout reaches the host only when getActivity still returns a LogoutListener.
			FragmentActivity activity = getActivity();
			if (activity instanceof LogoutListener) {
				((LogoutListener) activity).onLogout();
			}
		}
	}
	
	public interface LogoutListener {
		public void onLogout();
	}
}
