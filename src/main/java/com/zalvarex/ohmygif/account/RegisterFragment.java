/*
 * Collects a username, a password and an email, with the password and email each entered twice,
 * validates them locally and submits a registration request from a background task. Validation
 * stops at the first failing rule, which sets an error on the offending field and sometimes clears
 * it; only input that passes every rule is sent. The task disables the register button while it
 * runs. When the result arrives, and the fragment still has its view and activity, it re-enables
 * the button and either notifies a RegisterListener host or shows the matching error.
 */
package com.zalvarex.ohmygif.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvarex.common.async.AsyncTaskBase;
import com.zalvarex.common.text.EmailValidator;
import com.zalvarex.ohmygif.TaskExecutor;
import com.zalvarex.ohmygiffree.R;
import com.zalvarex.view.binding.ViewBinder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterFragment extends Fragment {

    private RegisterViews views;
    private AccountService accountManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Obtained at attach time so it is available before any view is created.
        accountManager = AccountService.AccountServiceProvider.getInstance(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_activity, container, false);
        views = new RegisterViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        views.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });
    }

    private void submitRegistration() {
        String username = views.usernameInput.getText().toString();
        String password = views.passwordInput.getText().toString();
        String passwordRepeated = views.repeatPasswordInput.getText().toString();
        String email = views.emailInput.getText().toString();
        String emailRepeated = views.repeatEmailInput.getText().toString();

        // If the username, password or email is empty, the method returns without feedback. The
        // repeated fields need no empty check of their own, because an empty copy fails the
        // equality tests below.
        if (username.length() != 0 && password.length() != 0 && email.length() != 0) {
            if (!password.equals(passwordRepeated)) {
                // Only the repeated field is cleared, leaving the first entry for the user to
                // retype against.
                views.repeatPasswordInput.setText(null);
                views.repeatPasswordInput.setError(getString(R.string.register_different_passwords));
            } else if (!email.equals(emailRepeated)) {
                views.repeatEmailInput.setText(null);
                views.repeatEmailInput.setError(getString(R.string.register_error_emails_dont_match));
            } else if (password.equalsIgnoreCase(username)) {
                views.passwordInput.setText(null);
                views.repeatPasswordInput.setText(null);
                views.passwordInput.setError(getString(R.string.register_same_user_password));
            } else if (!isUsernameValid(username)) {
                views.usernameInput.setError(getString(R.string.register_incorrect_username));
            } else if (!isPasswordLongEnough(password)) {
                views.passwordInput.setError(getString(R.string.register_short_password));
            } else if (!EmailValidator.isValidEmail(email)) {
                views.emailInput.setError(getString(R.string.register_incorrect_email_format));
            } else {
                RegisterTask task = new RegisterTask(username, password, email);
                task.executeOnExecutor(TaskExecutor.getShortPool());
            }
        }
    }

    private boolean isPasswordLongEnough(String password) {
        // Counts characters only: 'abcd' (4) fails and 'abcde' (5) passes; no other character
        // rules apply.
        return password.length() >= 5;
    }

    private boolean isUsernameValid(String username) {
        // matches requires the whole name to fit the pattern, so it must be at least three
        // letters, digits, dots, underscores or hyphens and nothing else: john.doe passes, while
        // jo and "john doe" fail. The pattern is compiled on every call.
        Pattern pattern = Pattern.compile("[a-zA-Z0-9._-]{3,}");
        Matcher matcher = pattern.matcher(username);
        return matcher.matches();
    }


    private final class RegisterTask extends AsyncTaskBase<Void, Void, RegisterResponse> {

        private final String username;
        private final String password;
        private final String email;

        public RegisterTask(String username, String password, String email) {
            this.username = username;
            this.password = password;
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stays disabled until onPostExecute, and is re-enabled there only if the view and
            // activity still exist.
            views.registerButton.setEnabled(false);
        }

        @Override
        protected RegisterResponse doInBackground(Void... voids) {
            // Arguments go in email, username, password order, unlike the constructor.
            return accountManager.register(email, username, password);
        }

        @Override
        protected void onPostExecute(RegisterResponse result) {
            super.onPostExecute(result);

            Activity context = getActivity();
            // getActivity is null once the fragment is detached. In that case, or when there is no
            // view holder, the result is dropped and nothing is shown.
            if (views != null && context != null) {
                views.registerButton.setEnabled(true);

                // The first match among the status checks wins; on success the host is told only
                // if it implements RegisterListener.
                if (result.isOk()) {
                    if (context instanceof RegisterListener) {
                        ((RegisterListener) context).onRegistered();
                    }
                } else if (result.isUsernameTaken()) {
                    views.usernameInput.setError(context.getString(R.string.register_existing_username));
                } else if (result.isEmailTaken()) {
                    views.emailInput.setError(context.getString(R.string.register_existing_mail));
                } else if (result.isMailSendFailed()) {
                    (new AlertDialog.Builder(context))
                            .setPositiveButton(R.string.ok, null)
                            .setTitle(R.string.register)
                            .setMessage(R.string.register_error_sending_mail)
                            .show();
                } else if (result.isPasswordTooShort()) {
                    views.passwordInput.setError(getString(R.string.register_short_password));
                } else {
                    // Unhandled statuses show the server-connection message with the raw status
                    // appended, so status 3 gives the message followed by " (3)".
                    Toast.makeText(context, getString(R.string.register_server_connection_error) + " (" + result.getStatus() + ")", Toast.LENGTH_LONG).show();
                }
            }

        }

    }


    public static interface RegisterListener {

        void onRegistered();
    }

    private static final class RegisterViews extends ViewBinder {

        EditText usernameInput;
        EditText emailInput;
        EditText repeatEmailInput;
        EditText passwordInput;
        EditText repeatPasswordInput;
        View registerButton;

        public RegisterViews(View rootView) {
            super(rootView);
        }

        @Override
        public void bindView(View rootView) {
            usernameInput = (EditText) rootView.findViewById(R.id.input_username);
            passwordInput = (EditText) rootView.findViewById(R.id.input_password);
            repeatPasswordInput = (EditText) rootView.findViewById(R.id.input_repeat_password);
            emailInput = (EditText) rootView.findViewById(R.id.input_email);
            repeatEmailInput = (EditText) rootView.findViewById(R.id.input_repeat_email);
            registerButton = rootView.findViewById(R.id.button_register);
        }
    }
}
