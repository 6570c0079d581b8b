/*
 * Lists a GIF's comments and lets the user vote on them, report one or open the new-comment
 * screen. The image id comes from the fragment arguments and the views are bound in onCreateView;
 * every load goes through LoadCommentsTask, which swaps in a new adapter on success. Votes and
 * reports check the session first and send logged-out users to LoginUI. views and adapter are
 * cleared in onDestroyView, and the task callbacks test them before touching the UI.
 */
package com.zalvarex.ohmygif.comments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralledor.ohmygif.App;
import com.ralledor.ohmygif.ui.LoginUI;
import com.ralledor.ohmygif.ui.NewCommentUI;
import com.zalvarex.common.async.AsyncTaskBase;
import com.zalvarex.ohmygif.ReportDialog;
import com.zalvarex.ohmygif.SessionData;
import com.zalvarex.ohmygif.TaskExecutor;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.account.AccountService.AccountServiceProvider;
import com.zalvarex.ohmygif.adapter.CommentAdapter;
import com.zalvarex.ohmygif.storage.OhMyGifApi;
import com.zalvarex.ohmygiffree.R;
import com.zalvarex.stats.StatsManager;
import com.zalvarex.view.binding.ViewBinder;

/**
 * Comments of one GIF. They load on the short task pool when the view is created, on retry and
 * after a new comment is sent. A long press on a comment offers to report it.
 */
public class CommentsFragment extends Fragment implements CommentAdapter.CommentVoteListener {

	private static final String ARG_IMAGE_ID = "comments_image_id";
	private static final String REPORT_DIALOG_TAG = "comments_report_dialog";
	/**
	 * Matched in onActivityResult so that a RESULT_OK from the new-comment screen triggers a
	 * reload.
	 */
	private static final int REQUEST_NEW_COMMENT = 1;
	private static final int MENU_REPORT = 1;
	/**
	 * The range asked of the server: positions 1 to 100, newest first.
	 */
	private static final int FIRST_COMMENT = 1;
	private static final int LAST_COMMENT = 100;

	private long imageId;
	private AccountService accountService;
	private CommentsViews views;
	private CommentAdapter adapter;

	/**
	 * Always create the fragment here, because onCreate reads the image id from the arguments this
	 * method sets.
	 */
	public static Fragment newInstance(long imageId) {
		CommentsFragment fragment = new CommentsFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_IMAGE_ID, imageId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// Fetched on attach so that the vote path, the report item and both tasks can read the
		// current session.
		accountService = AccountServiceProvider.getInstance(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageId = getArguments().getLong(ARG_IMAGE_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.comments_fragment, container, false);
		views = new CommentsViews(root);
		return root;
	}

	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);
		// ListView shows emptyView whenever the adapter is missing or has no rows, which covers
		// the time before the first load finishes.
		views.list.setEmptyView(views.emptyView);
		// Lets a long press on a row open the menu built in onCreateContextMenu.
		registerForContextMenu(views.list);
		views.newCommentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(NewCommentUI.createIntent(v.getContext(), imageId), REQUEST_NEW_COMMENT);
			}
		});
		views.retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadComments();
			}
		});
		// views is already bound here, which LoadCommentsTask.onPreExecute relies on.
		loadComments();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that late task callbacks find null and leave the destroyed views alone; the
		// next onCreateView binds them again.
		views = null;
		adapter = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The views check skips the reload when the result arrives after the view is gone, because
		// LoadCommentsTask.onPreExecute touches views without checking them.
		if (requestCode == REQUEST_NEW_COMMENT && resultCode == Activity.RESULT_OK && views != null) {
			loadComments();
		}
	}

	private void loadComments() {
		// executeOnExecutor runs onPreExecute at once on the calling thread, so this method may
		// only be called while views is bound.
		new LoadCommentsTask().executeOnExecutor(TaskExecutor.getShortPool());
	}

	@Override
	public void onUpvote(Comment comment) {
		vote(comment, 1);
	}

	@Override
	public void onDownvote(Comment comment) {
		vote(comment, 0);
	}

	/**
	 * vote is 1 for a positive vote and 0 for a negative one. Logged-out users are sent to login.
	 */
	private void vote(Comment comment, int vote) {
		// The session is checked here because VoteTask sends the stored user id and password
		// without checking the login again.
		if (accountService.getSession().isLoggedIn()) {
			new VoteTask(comment, vote).executeOnExecutor(TaskExecutor.getShortPool());
		} else {
			startActivity(new Intent(getActivity(), LoginUI.class));
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(Menu.NONE, MENU_REPORT, Menu.NONE, R.string.menu_report);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// All three checks must pass: the report item id, an adapter to look the row up in, and
		// menu info that carries the row position. Otherwise the superclass handles the item.
		if (item.getItemId() == MENU_REPORT && adapter != null && item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
			Comment comment = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
			if (accountService.getSession().isLoggedIn()) {
				ReportDialog.newInstance(comment.getId(), 2).show(getFragmentManager(), REPORT_DIALOG_TAG);
			} else {
				startActivity(new Intent(getActivity(), LoginUI.class));
			}
			// true in both branches, so the selection is consumed even when the user is sent to
			// log in.
			return true;
		}
		return super.onContextItemSelected(item);
	}

	private final class LoadCommentsTask extends AsyncTaskBase<Void, Void, CommentsResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The message and retry button are hidden while loading; onPostExecute always shows
			// the message again.
			views.progressView.setVisibility(View.VISIBLE);
			views.messageView.setVisibility(View.GONE);
			views.retryButton.setVisibility(View.GONE);
		}

		@Override
		protected CommentsResult doInBackground(Void... params) {
			SessionData session = accountService.getSession();
			// Logged-out loads send SessionData.DEFAULT_ID as the user id.
			long userId = session.isLoggedIn() ? session.getUserId() : SessionData.DEFAULT_ID;
			return OhMyGifApi.getComments(userId, imageId, FIRST_COMMENT, LAST_COMMENT);
		}

		@Override
		protected void onPostExecute(CommentsResult result) {
			super.onPostExecute(result);
			// views is null when the view was destroyed during the load, and the result is then
			// dropped.
			if (views != null) {
				views.progressView.setVisibility(View.GONE);
				views.messageView.setVisibility(View.VISIBLE);
				if (result.isError()) {
					views.messageView.setText(R.string.comments_error_loading);
					views.retryButton.setVisibility(View.VISIBLE);
					// On failure the old adapter stays in place, so comments from an earlier load
					// remain listed; the toast appears only when such rows exist.
					if (adapter != null && !adapter.isEmpty()) {
						Toast.makeText(App.getAppContext(), R.string.comments_error_loading, Toast.LENGTH_SHORT).show();
					}
				} else {
					views.messageView.setText(R.string.comments_empty);
					// Each successful load builds a new adapter with this fragment as its vote
					// listener, replacing any earlier one.
					adapter = new CommentAdapter(views.list.getContext(), result.getComments(), CommentsFragment.this);
					views.list.setAdapter(adapter);
				}
			}
		}
	}

	private final class VoteTask extends AsyncTaskBase<Void, Void, VoteResult> {
		private final Comment comment;
		private final int vote;

		public VoteTask(Comment comment, int vote) {
			this.comment = comment;
			this.vote = vote;
		}

		@Override
		protected VoteResult doInBackground(Void... params) {
			SessionData session = accountService.getSession();
			VoteResult result = OhMyGifApi.rateComment(session.getUserId(), session.getUserPassword(), comment.getId(), vote);
			if (result.isOk()) {
				// Recorded on the background thread, and only for a vote the server accepted.
				StatsManager.getInstance().updateStat(700, 1, true, true, false);
			}
			return result;
		}

		@Override
		protected void onPostExecute(VoteResult result) {
			super.onPostExecute(result);
			if (result.isOk()) {
				// Maps the request to Comment's convention: vote 1 gives status 0 (up), and vote 0
				// gives status 1 (down).
				comment.setVoteStatus(vote == 1 ? 0 : 1);
				if (vote == 1) {
					comment.votePositive();
				} else {
					comment.voteNegative();
				}
			} else if (result.isAlreadyVoted()) {
				// Marks the comment as voted locally to match the server's answer.
				comment.setVoted(true);
				// Toasts use the application context because this callback has no check that the
				// fragment is still attached.
				Toast.makeText(App.getAppContext(), R.string.comments_already_voted, Toast.LENGTH_SHORT).show();
			} else if (result.isBlocked()) {
				Toast.makeText(App.getAppContext(), R.string.comment_error_you_cant_vote, Toast.LENGTH_SHORT).show();
			} else if (result.isNotLogged()) {
				Toast.makeText(App.getAppContext(), R.string.vote_error_authenticating, Toast.LENGTH_SHORT).show();
			} else {
				// The status checks run in order, and a status that matches none of them gets the
				// generic message.
				Toast.makeText(App.getAppContext(), R.string.vote_unknown_error, Toast.LENGTH_SHORT).show();
			}
			// Runs for every outcome so the row redraws, and is skipped only when the adapter was
			// torn down with the view.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The fields are assigned only in bindView and have package access, so the fragment reads them
	 * directly.
	 */
	private static final class CommentsViews extends ViewBinder {
		ListView list;
		View emptyView;
		View progressView;
		TextView messageView;
		View retryButton;
		View newCommentButton;

		public CommentsViews(View root) {
			super(root);
		}

		@Override
		public void bindView(View root) {
			list = (ListView) root.findViewById(android.R.id.list);
			emptyView = root.findViewById(android.R.id.empty);
			progressView = root.findViewById(R.id.comments_progress);
			messageView = (TextView) root.findViewById(R.id.comments_message);
			retryButton = root.findViewById(R.id.comments_retry_button);
			newCommentButton = root.findViewById(R.id.comments_new_comment_button);
		}
	}
}
