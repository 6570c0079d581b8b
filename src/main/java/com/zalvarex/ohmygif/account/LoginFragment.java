/*
 * Shows a login form whose submit runs AccountService.login on a background task, with a progress
 * view in place of the button. Register opens RegisterUI for a result. Forgot-password and a
 * successful login are passed to the host activity when it implements LoginListener. The views
 * holder is dropped in onDestroyView, so the task checks it before touching any widget.
 */
package com.zalvarex.ohmygif.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.ralledor.ohmygif.App;
import com.ralledor.ohmygif.ui.RegisterUI;
import com.zalvarex.common.async.AsyncTaskBase;
import com.zalvarex.view.binding.ViewBinder;
import com.zalvarex.ohmygif.TaskExecutor;
import com.zalvarex.ohmygif.account.AccountService.AccountServiceProvider;
import com.zalvarex.ohmygiffree.R;

public class LoginFragment extends Fragment {

	private LoginViews views;
	private AccountService accountService;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		accountService = AccountServiceProvider.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.login_activity, container, false);
		views = new LoginViews(root);
		return root;
	}

	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);
		views.loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitLogin();
			}
		});
		views.registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started from the fragment with request code 1, so the result is delivered
				// through the fragment.
				startActivityForResult(new Intent(v.getContext(), RegisterUI.class), 1);
			}
		});
		views.forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				if (activity instanceof LoginListener) {
					((LoginListener) activity).onForgotPassword();
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that a LoginTask finishing after the view is gone skips its widget updates.
		views = null;
	}

	private void submitLogin() {
		final String username = views.usernameInput.getText().toString();
		final String password = views.passwordInput.getText().toString();

		// Leaving either field empty does nothing and shows no error.
		if (username.length() != 0 && password.length() != 0) {
			new LoginTask(username, password).executeOnExecutor(TaskExecutor.getShortPool());
		}
	}

	private final class LoginTask extends AsyncTaskBase<Void, Void, LoginResult> {
		private final String username;
		private final String password;

		public LoginTask(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The button is hidden and made unclickable while the request runs, so this form has
			// only one login in flight.
			views.loginButton.setVisibility(View.INVISIBLE);
			views.loginButton.setClickable(false);
			views.progressView.setVisibility(View.VISIBLE);
		}

		@Override
		protected LoginResult doInBackground(final Void... p) {
			return accountService.login(username, password);
		}

		@Override
		protected void onPostExecute(final LoginResult result) {
			super.onPostExecute(result);
			// Views may be null if the view was destroyed during the request; the result is still
			// handled below.
			if (views != null) {
				views.loginButton.setVisibility(View.VISIBLE);
				views.loginButton.setClickable(true);
				views.progressView.setVisibility(View.GONE);
			}

			if (result.isOk()) {
				Activity activity = getActivity();
				// The welcome toast and onLoginSuccess happen only when the host is a
				// LoginListener; a null activity after detach also fails the instanceof test.
				if (activity instanceof LoginListener) {
					Toast.makeText(activity, activity.getString(R.string.login_welcome) + " " + username, Toast.LENGTH_SHORT).show();
					((LoginListener) activity).onLoginSuccess();
				}
			} else if (result.isNotLogged()) {
				if (views != null) {
					// A not-logged result marks only the password field.
					views.passwordInput.setError(getString(R.string.login_wrong_auth));
				}
			} else if (result.isMaintenance()) {
				// These toasts use the application context, so they still show after the fragment
				// has left its activity. A maintenance result is reported here as a server
				// connection error.
				Toast.makeText(App.getAppContext(), R.string.register_server_connection_error, Toast.LENGTH_SHORT).show();
			} else {
				// Any other result shows the generic error text with the status appended.
				Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.comment_default_error) + " (" + result.getStatus() + ")", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public interface LoginListener {
		public void onLoginSuccess();
		public void onForgotPassword();
	}

	private static final class LoginViews extends ViewBinder {
		EditText usernameInput, passwordInput;
		View loginButton, forgotPasswordButton, registerButton, progressView;

		public LoginViews(final View root) {
			super(root);
		}

		@Override
		public void bindView(final View root) {
			usernameInput = (EditText) root.findViewById(R.id.input_username);
			passwordInput = (EditText) root.findViewById(R.id.input_password);
			loginButton = root.findViewById(R.id.button_login);
			forgotPasswordButton = root.findViewById(R.id.button_forgot_password);
			registerButton = root.findViewById(R.id.button_register);
			progressView = root.findViewById(R.id.progress_login);
		}
	}
}
