/*
 * Shows a dialog that takes an email address, checks its format locally and, if it is valid, sends
 * a password recovery request from a background task. While the task runs, the send button is
 * disabled and swapped for a progress view. When it ends they are restored and the response
 * decides the outcome: a toast and dismissal on success, an error on the email field for the
 * not-found and invalid-email statuses, and a toast otherwise. The views field is set in
 * onCreateView and cleared in onDestroyView, so the task's completion checks it before touching
 * any view.
 */
package com.zalvarex.ohmygif.account;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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

public class RecoverPasswordDialog extends DialogFragment {

    private RecoverPasswordViews views;
    private AccountService accountManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialog);

        // Looked up once per fragment instance through the provider, using the hosting activity.
        accountManager = AccountService.AccountServiceProvider.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recover_password_dialog, container, false);
        views = new RecoverPasswordViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        views.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRecoveryEmail();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped here so that a task finishing after the view is gone can detect this through the
        // null check in onPostExecute.
        views = null;
    }

    private void sendRecoveryEmail() {
        String email = views.emailInput.getText().toString();
        // Invalid addresses are flagged on the input field and never reach the server.
        if (!EmailValidator.isValidEmail(email)) {
            views.emailInput.setError(getString(R.string.register_incorrect_email_format));
        } else {
            RecoverPasswordTask recoverPasswordTask = new RecoverPasswordTask(email);
            recoverPasswordTask.executeOnExecutor(TaskExecutor.getShortPool());
        }
    }

    private final class RecoverPasswordTask extends AsyncTaskBase<Void, Void, PasswordRecoveryResponse> {

        private final String email;
        /**
         * Application context captured while the view still exists, so the toasts in onPostExecute
         * can still be shown after views has been cleared.
         */
        private Context context;

        public RecoverPasswordTask(String email) {
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context = views.sendButton.getContext().getApplicationContext();
            views.sendButton.setEnabled(false);
            views.progressView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the button's space in the layout while the progress
            // view shows.
            views.sendButton.setVisibility(View.INVISIBLE);
        }

        @Override
        protected PasswordRecoveryResponse doInBackground(Void... voids) {
            return accountManager.recoverPassword(email);
        }

        @Override
        protected void onPostExecute(PasswordRecoveryResponse result) {
            super.onPostExecute(result);
            if (views != null) {
                views.sendButton.setEnabled(true);
                views.progressView.setVisibility(View.GONE);
                views.sendButton.setVisibility(View.VISIBLE);
            }

            // The checks run in this order and the first match wins. For example, status 26 with
            // isOk false matches isUserNotFound, which puts the not-found error on the email field
            // and leaves the dialog open.
            if (result.isOk()) {
                Toast.makeText(context, R.string.pass_recovery_mail_sent, Toast.LENGTH_LONG).show();
                // Exceptions thrown by dismiss are swallowed, so a failed dismissal leaves the
                // dialog in place without crashing the app.
                try {
                    dismiss();
                } catch (Exception ignored) {}
            } else if (result.isUserNotFound()) {
                if (views != null) {
                    views.emailInput.setError(getString(R.string.pass_recovery_mail_not_found));
                }
            } else if (result.isInvalidEmail()) {
                if (views != null) {
                    views.emailInput.setError(getString(R.string.register_incorrect_email_format));
                }
            } else if (result.isMaintenance()) {
                Toast.makeText(context, R.string.not_connected_to_internet, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, R.string.comment_default_error, Toast.LENGTH_LONG).show();
            }

        }

    }

    private static final class RecoverPasswordViews extends ViewBinder {

        private EditText emailInput;
        private View sendButton;
        private View progressView;

        public RecoverPasswordViews(View rootView) {
            super(rootView);
        }

        @Override
        public void bindView(View rootView) {
            emailInput = (EditText) rootView.findViewById(R.id.input_email);
            sendButton = rootView.findViewById(R.id.button_send);
            progressView = rootView.findViewById(R.id.progress_sending);
        }
    }

}
