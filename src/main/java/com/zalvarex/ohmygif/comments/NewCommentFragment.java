/*
 * Collects a comment for one image and posts it with the signed-in user's id, password and device
 * language. sendComment checks the text and the session, and SendCommentTask posts the comment and
 * reports the outcome. The host activity hears of success only if it implements
 * NewCommentListener. views is cleared in onDestroyView, so the post callback checks both views
 * and the activity before touching the UI.
 */
package com.zalvarex.ohmygif.comments;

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

import com.ralledor.ohmygif.ui.LoginUI;
import com.zalvarex.common.async.AsyncTaskBase;
import com.zalvarex.ohmygif.SessionData;
import com.zalvarex.ohmygif.TaskExecutor;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.account.AccountService.AccountServiceProvider;
import com.zalvarex.ohmygif.storage.OhMyGifApi;
import com.zalvarex.ohmygiffree.R;
import com.zalvarex.stats.StatsManager;
import com.zalvarex.view.binding.ViewBinder;

import java.util.Locale;

/**
 * Form for writing a comment on one GIF. The comment is sent on the short task pool, and the send
 * button stays disabled until it finishes.
 */
public class NewCommentFragment extends Fragment {

	private static final String ARG_IMAGE_ID = "new_comment_image_id";

	private long imageId;
	private AccountService accountService;
	private NewCommentViews views;

	/**
	 * Always create the fragment here, because onCreate reads the image id from these arguments.
	 */
	public static NewCommentFragment newInstance(long imageId) {
		NewCommentFragment fragment = new NewCommentFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_IMAGE_ID, imageId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		accountService = AccountServiceProvider.getInstance(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageId = getArguments().getLong(ARG_IMAGE_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.new_comment_fragment, container, false);
		views = new NewCommentViews(root);
		return root;
	}

	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);
		views.sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		views = null;
	}

	/**
	 * Blank text is ignored. Logged-out users are sent to login first.
	 */
	private void sendComment() {
		// The text is trimmed first, so whitespace-only input such as "   " counts as blank, and
		// the trimmed text is what gets sent.
		final String text = views.commentInput.getText().toString().trim();

		if (text.length() != 0) {
			if (accountService.getSession().isLoggedIn()) {
				new SendCommentTask(text).executeOnExecutor(TaskExecutor.getShortPool());
			} else {
				startActivity(new Intent(getActivity(), LoginUI.class));
			}
		}
	}

	private final class SendCommentTask extends AsyncTaskBase<Void, Void, PostCommentResult> {
		private final String text;

		public SendCommentTask(String text) {
			this.text = text;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabling the button stops a second tap from posting a duplicate while this request
			// is running.
			views.sendButton.setEnabled(false);
			views.progressView.setVisibility(View.VISIBLE);
		}

		@Override
		protected PostCommentResult doInBackground(Void... params) {
			SessionData session = accountService.getSession();
			// getISO3Language gives a three-letter code, for example "spa" for Spanish, which is
			// sent along with the comment.
			PostCommentResult result = OhMyGifApi.sendComment(session.getUserId(), session.getUserPassword(), imageId, text,
					Locale.getDefault().getISO3Language());
			if (result.isOk()) {
				// Counted in the background, and only after a successful post.
				StatsManager.getInstance().updateStat(400, 1, true, true, false);
			}
			return result;
		}

		@Override
		protected void onPostExecute(PostCommentResult result) {
			super.onPostExecute(result);
			FragmentActivity activity = getActivity();
			// The result is dropped if the view was destroyed or the fragment detached while
			// posting; this is the only place where the button is enabled again.
			if (views != null && activity != null) {
				views.sendButton.setEnabled(true);
				views.progressView.setVisibility(View.GONE);
				if (result.isOk()) {
					Toast.makeText(activity, R.string.comments_comment_sent, Toast.LENGTH_SHORT).show();
					// An activity that doesn't implement the listener gets only the toast.
					if (activity instanceof NewCommentListener) {
						((NewCommentListener) activity).onCommentSent();
					}
				} else if (result.isNotLogged()) {
					Toast.makeText(activity, R.string.vote_error_authenticating, Toast.LENGTH_LONG).show();
				} else if (result.isBlocked()) {
					Toast.makeText(activity, R.string.comments_error_cant_comment, Toast.LENGTH_LONG).show();
				} else {
					// Unrecognized statuses show the raw status in parentheses: status 12 gives
					// the default error text followed by " (12)".
					Toast.makeText(activity, getString(R.string.comment_default_error) + " (" + result.getStatus() + ")", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	public interface NewCommentListener {
		void onCommentSent();
	}

	/**
	 * The fields are assigned only in bindView.
	 */
	private static final class NewCommentViews extends ViewBinder {
		EditText commentInput;
		View sendButton;
		View progressView;

		public NewCommentViews(View root) {
			super(root);
		}

		@Override
		public void bindView(View root) {
			commentInput = (EditText) root.findViewById(R.id.comments_input);
			sendButton = root.findViewById(R.id.comments_send_button);
			progressView = root.findViewById(R.id.comments_send_progress);
		}
	}
}
