/*
 * Provides a base dialog fragment that subclasses fill in with a title, a message, button text ids
 * and click handlers. onCreateView inflates the layout and wraps it in a view holder.
 * onViewCreated then fills the title and message, and either wires or removes each button. The
 * holder lives from view creation to view destruction. The progress methods use it to swap the
 * buttons for a progress view and to restore them.
 */
package com.zalvarex.ohmygif.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvarex.view.binding.ViewBinder;
import com.zalvarex.ohmygiffree.R;

public abstract class ActionDialog extends DialogFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so showProgress and hideProgress check it
     * for null and do nothing once the view is gone.
     */
    private DialogViewHolder holder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before the dialog is built, so the platform title bar is dropped and
        // the layout's own title view is used with the app dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        holder = new DialogViewHolder(rootView);
        return rootView;
    }

    /**
     * Subclasses may override this, but the layout should contain the two button views and the
     * progress view, because these are used without null checks.
     */
    protected int getLayoutId() {
        return R.layout.basic_dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle();
        setMessage();

        // A text id of 0 means no button, so the button is removed with GONE and takes no space.
        if (hasPositiveButton()) {
            holder.positiveButton.setText(getPositiveTextId());
            holder.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionDialog.this.onPositiveClicked(v);
                }
            });
        } else {
            holder.positiveButton.setVisibility(View.GONE);
        }
        if (hasNegativeButton()) {
            holder.negativeButton.setText(getNegativeTextId());
            holder.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionDialog.this.onNegativeClicked(v);
                }
            });
        } else {
            holder.negativeButton.setVisibility(View.GONE);
        }
    }

    protected abstract String getTitle();

    protected abstract String getMessage();

    protected abstract int getPositiveTextId();

    protected abstract int getNegativeTextId();

    protected abstract void onPositiveClicked(View buttonView);

    protected abstract void onNegativeClicked(View buttonView);

    private boolean hasPositiveButton() {
        // Resource ids are never 0, so 0 works as the no-button marker.
        return getPositiveTextId() != 0;
    }

    private boolean hasNegativeButton() {
        return getNegativeTextId() != 0;
    }

    private void setTitle() {
        // Title and message views are optional in the layout; a missing one is skipped and
        // getTitle or getMessage is then never called.
        if (holder.titleView != null) {
            holder.titleView.setText(getTitle());
        }
    }

    private void setMessage() {
        if (holder.messageView != null) {
            holder.messageView.setText(getMessage());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        holder = null;
    }

    /**
     * INVISIBLE keeps the buttons' space so the dialog does not change size, and disabling them
     * also blocks clicks while work runs.
     */
    protected void showProgress(boolean disableDialogConfirmation) {
        if (holder != null) {
            holder.progressView.setVisibility(View.VISIBLE);
            if (disableDialogConfirmation) {
                holder.positiveButton.setVisibility(View.INVISIBLE);
                holder.negativeButton.setVisibility(View.INVISIBLE);
                holder.positiveButton.setEnabled(false);
                holder.negativeButton.setEnabled(false);
            }
        }
    }

    protected void hideProgress() {
        if (holder != null) {
            holder.progressView.setVisibility(View.GONE);
            // Only buttons with a nonzero text id are restored, so a button removed in
            // onViewCreated stays hidden.
            if (hasPositiveButton()) {
                holder.positiveButton.setVisibility(View.VISIBLE);
                holder.positiveButton.setEnabled(true);
            }
            if (hasNegativeButton()) {
                holder.negativeButton.setVisibility(View.VISIBLE);
                holder.negativeButton.setEnabled(true);
            }
        }
    }

    /**
     * Looks up the dialog's views by id; titleView and messageView may be null for layouts that
     * lack them.
     */
    private static final class DialogViewHolder extends ViewBinder {

        private TextView positiveButton;
        private TextView negativeButton;
        private TextView titleView;
        private TextView messageView;
        private View progressView;

        public DialogViewHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void bindView(View rootView) {
            positiveButton = (TextView) rootView.findViewById(R.id.button_positive);
            negativeButton = (TextView) rootView.findViewById(R.id.button_negative);
            titleView = (TextView) rootView.findViewById(R.id.title);
            messageView = (TextView) rootView.findViewById(R.id.message);
            progressView = rootView.findViewById(R.id.progress_wait);
        }
    }
}
