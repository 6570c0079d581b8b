/*
 * Renders comment rows with the author, the date, a signed and colored score, and up and down vote
 * buttons, reusing rows through a holder kept in the view's tag. Comments scoring below the
 * threshold show placeholder text, and a tap toggles between it and the real text. Vote buttons
 * are hidden when the comment has already been voted on or was written by the logged-in user;
 * otherwise they forward the comment to the CommentVoteListener. A vote status of 0 or 1 animates
 * and locks the matching button. The session is read from the AccountService for every bound row.
 */
package com.zalvarex.ohmygif.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralledor.ohmygif.App;
import com.zalvarex.ohmygif.SessionData;
import com.zalvarex.ohmygif.VoteCounter;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.comments.Comment;
import com.zalvarex.ohmygiffree.R;
import com.zalvarex.view.binding.ViewBinder;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommentAdapter extends ArrayAdapter<Comment> {

	private final CommentVoteListener listener;
	/**
	 * Short date and time in the device's default locale, created once per adapter.
	 */
	final DateFormat dateFormat;
	/**
	 * Scores strictly below this are hidden: -201 is hidden, -200 is shown.
	 */
	private final int hiddenThreshold = -200;

	public CommentAdapter(Context context, List<Comment> comments, CommentVoteListener listener) {
		super(context, 0, comments);
		this.dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
		this.listener = listener;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.comment_row, parent, false);
			holder = new CommentViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		bindView(convertView, holder, position);

		return convertView;
	}

	private void bindView(View view, final CommentViewHolder holder, int position) {

		final Comment comment = getItem(position);

		StringBuilder score = new StringBuilder();
		// Zero and positive scores get an explicit plus, so 0 shows +0 and 5 shows +5; negative
		// scores keep their own minus.
		if (comment.getScore() >= 0) {
			score.append("+");
		}
		score.append(comment.getScore());

		// The stored date is treated as seconds and multiplied by 1000L, so the product is a long
		// millisecond value as Date expects; a stored 1 maps to one second after the epoch.
		holder.date.setText(dateFormat.format(new Date(comment.getDate() * 1000L)));
		holder.rating.setText(score);
		holder.rating.setTextColor(getVoteColor(comment.getScore()));
		holder.user.setText(comment.getAuthor() + ":");

		if (comment.getScore() < hiddenThreshold) {
			holder.text.setText(getContext().getString(R.string.comment_commentary_hidden));
			holder.text.setTextColor(VoteCounter.COLOR_NEUTRAL);
			view.setClickable(true);
			// A fresh listener is set on every bind, so its collapsed flag starts true and a
			// recycled row always begins with the text hidden.
			view.setOnClickListener(new View.OnClickListener() {

				/**
				 * Use this flag to know the current status of visibility of each assigned view.
				 */
				boolean collapsed = true;

				@Override
				public void onClick(View v) {
					if (collapsed) {
						holder.text.setText(comment.getText());
					} else {
						holder.text.setText(getContext().getString(R.string.comment_commentary_hidden));
					}

					collapsed = !collapsed;
				}
			});
		} else {
			view.setClickable(false);
			holder.text.setText(comment.getText());
			// Restores the layout's original colors, since a recycled row may still have the
			// neutral color from a hidden comment.
			holder.text.setTextColor(holder.textColors);
		}

		AccountService accountService = AccountService.AccountServiceProvider.getInstance(App.getAppContext());
		SessionData session = accountService.getSession();
		// The author check compares the session's email with the author name, ignoring case, and
		// runs only when the user is logged in.
		if (comment.getVoted() || (session.isLoggedIn() && session.getUserEmail().equalsIgnoreCase(comment.getAuthor()))) {
			holder.upvoteButton.clearAnimation();
			holder.downvoteButton.clearAnimation();
			holder.upvoteButton.setClickable(false);
			holder.upvoteButton.setVisibility(View.INVISIBLE);
			holder.downvoteButton.setClickable(false);
			holder.downvoteButton.setVisibility(View.INVISIBLE);
		} else {
			holder.upvoteButton.setClickable(true);
			holder.upvoteButton.setVisibility(View.VISIBLE);
			holder.downvoteButton.setClickable(true);
			holder.downvoteButton.setVisibility(View.VISIBLE);

			holder.upvoteButton.clearAnimation();
			// The listeners capture this bind's comment, so a recycled button always votes on the
			// comment currently shown.
			holder.upvoteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onUpvote(comment);
					}
				}
			});
			holder.downvoteButton.clearAnimation();
			holder.downvoteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onDownvote(comment);
					}
				}
			});
		}

		Animation myFadeInAnimation = AnimationUtils.loadAnimation(App.getAppContext(), R.anim.partial_fade_in);

		// Status 0 fades in and locks the up button, and status 1 does the same for the down
		// button; any other status clears both animations and makes both buttons clickable again.
		switch (comment.getVoteStatus()) {
			case 0:
				holder.upvoteButton.startAnimation(myFadeInAnimation);
				holder.upvoteButton.setClickable(false);
				break;
			case 1:
				holder.downvoteButton.startAnimation(myFadeInAnimation);
				holder.downvoteButton.setClickable(false);
				break;
			default:
				holder.upvoteButton.clearAnimation();
				holder.upvoteButton.setClickable(true);
				holder.downvoteButton.clearAnimation();
				holder.downvoteButton.setClickable(true);
				break;
		}

		// Returning false reports the long press as not handled.
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
	}

	/**
	 * Positive, negative and zero scores each map to their own color resource.
	 */
	private int getVoteColor(int score) {
		if (score > 0) {
			return getContext().getResources().getColor(R.color.comments_votes_positive);
		} else if (score < 0) {
			return getContext().getResources().getColor(R.color.comments_votes_negative);
		} else {
			return getContext().getResources().getColor(R.color.comments_votes_neutral);
		}
	}

	static class CommentViewHolder extends ViewBinder {

		public TextView rating;
		public TextView user;
		public TextView text;
		public ColorStateList textColors;
		public TextView date;
		public ImageButton upvoteButton;
		public ImageButton downvoteButton;

		public CommentViewHolder(View rootView) {
			super(rootView);
		}

		@Override
		public void bindView(View rootView) {
			rating = (TextView) rootView.findViewById(R.id.comment_rating);
			user = (TextView) rootView.findViewById(R.id.comment_user);
			text = (TextView) rootView.findViewById(R.id.comment_comment);
			// Captured before any bind changes the color, so the hidden-comment styling can be
			// undone.
			textColors = text.getTextColors();
			date = (TextView) rootView.findViewById(R.id.comment_date);
			upvoteButton = (ImageButton) rootView.findViewById(R.id.comment_positive_button);
			downvoteButton = (ImageButton) rootView.findViewById(R.id.comment_negative_button);
		}
	}

	public interface CommentVoteListener {

		void onUpvote(Comment comment);

		void onDownvote(Comment comment);
	}




}
