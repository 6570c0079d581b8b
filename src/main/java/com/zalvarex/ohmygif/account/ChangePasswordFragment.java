/*
 * Shows a change-password form, checks the three inputs locally, and sends a valid change through
 * the shared AccountService on a background task. On success it notifies a ChangePasswordListener
 * host. Otherwise it marks the old-password field or shows a toast with the status.
 */
package com.zalvarex.ohmygif.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvarex.common.async.AsyncTaskBase;
import com.zalvarex.view.binding.ViewBinder;
import com.zalvarex.ohmygif.TaskExecutor;
import com.zalvarex.ohmygif.account.AccountService.AccountServiceProvider;
import com.zalvarex.ohmygiffree.R;

public class ChangePasswordFragment extends Fragment {

	private ChangePasswordViews views;
	private AccountService accountService;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The service is fetched at attach time so ChangePasswordTask can use it in the
		// background.
		accountService = AccountServiceProvider.getInstance(activity);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.change_password_activity, container, false);
		views = new ChangePasswordViews(root);
		return root;
	}

	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);
		views.submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPassword();
			}
		});
	}


	private void submitPassword() {
		final String oldPassword = views.oldPasswordInput.getText().toString();
		final String newPassword = views.newPasswordInput.getText().toString();
		final String repeatPassword = views.repeatPasswordInput.getText().toString();

		// An empty old or new password does nothing. The checks run in order and only the first
		// failure is shown: old equals new ignoring case ("Secret" and "secret" are rejected),
		// then new differs from repeat, then new is shorter than five characters.
		if (oldPassword.length() != 0 && newPassword.length() != 0) {
			if (oldPassword.equalsIgnoreCase(newPassword)) {
				views.newPasswordInput.setError(getString(R.string.register_different_passwords));
			} else if (!newPassword.equals(repeatPassword)) {
				views.repeatPasswordInput.setError(getString(R.string.register_different_passwords));
			} else if (!isValidPassword(newPassword)) {
				views.newPasswordInput.setError(getString(R.string.register_short_password));
			} else {
				new ChangePasswordTask(oldPassword, newPassword).executeOnExecutor(TaskExecutor.getShortPool());
			}
		}
	}

	private boolean isValidPassword(final String password) {
		// Five characters is the minimum: "abcd" fails and "abcde" passes.
		return password.length() >= 5;
	}

	private final class ChangePasswordTask extends AsyncTaskBase<Void, Void, PasswordChangeResult> {
		private final String oldPassword;
		private final String newPassword;

		public ChangePasswordTask(final String oldPassword, final String newPassword) {
			this.oldPassword = oldPassword;
			this.newPassword = newPassword;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The button stays disabled while the request runs, so one tap sends one change.
			views.submitButton.setEnabled(false);
		}

		@Override
		protected PasswordChangeResult doInBackground(final Void... v) {
			return accountService.changePassword(oldPassword, newPassword);
		}

		@Override
		protected void onPostExecute(final PasswordChangeResult result) {
			super.onPostExecute(result);
			FragmentActivity activity = getActivity();
			// The result is applied only while the fragment still has its views and an activity;
			// otherwise the button is not re-enabled and nothing is shown.
			if (views != null && activity != null) {
				views.submitButton.setEnabled(true);
				if (result.isOk()) {
					Toast.makeText(activity, R.string.login_password_changed, Toast.LENGTH_SHORT).show();
					// The host is told only when it implements ChangePasswordListener; otherwise
					// the toast is the only feedback.
					if (activity instanceof ChangePasswordListener) {
						((ChangePasswordListener) activity).onPasswordChanged();
					}
				} else if (result.isWrongPassword()) {
					// A status of 5, reported by isWrongPassword, puts the error on the
					// old-password field.
					views.oldPasswordInput.setError(getString(R.string.login_wrong_pass));
				} else if (result.isMaintenance()) {
					// Maintenance, which AccountServiceImpl returns when offline, shows the
					// not-connected text; both toasts append the status.
					Toast.makeText(activity, getString(R.string.not_connected_to_internet) + " (" + result.getStatus() + ")", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(activity, getString(R.string.register_server_connection_error) + " (" + result.getStatus() + ")", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	public interface ChangePasswordListener {
		public void onPasswordChanged();
	}

	/**
	 * Holds the form's three inputs and its submit button, filled in by bindView from the inflated
	 * layout.
	 */
	private static final class ChangePasswordViews extends ViewBinder {
		EditText oldPasswordInput, newPasswordInput, repeatPasswordInput;
		View submitButton;

		public ChangePasswordViews(final View root) {
			super(root);
		}

		@Override
		public void bindView(final View root) {
			oldPasswordInput = (EditText) root.findViewById(R.id.input_old_password);
			newPasswordInput = (EditText) root.findViewById(R.id.input_new_password);
			repeatPasswordInput = (EditText) root.findViewById(R.id.input_repeat_password);
			submitButton = root.findViewById(R.id.button_send);
		}
	}
}
