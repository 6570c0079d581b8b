/*
 * Holds the fixed data of a comment plus a mutable vote status. The vote counts and the voted flag
 * live in the VoteCounter fields that the constructor fills.
 */
package com.zalvarex.ohmygif.comments;

import com.zalvarex.ohmygif.VoteCounter;

/**
 * One comment on a GIF. The vote status records this session's vote: 0 up, 1 down, -1 none.
 */
public class Comment extends VoteCounter {

	private final long id;
	private final long gifId;
	private final String author;
	private final String text;
	private final long date;
	/**
	 * This is independent of voted: the constructor takes voted from its argument but always
	 * leaves this at -1 until setVoteStatus is called.
	 */
	private int voteStatus = -1;

	public Comment(long commentId, long gifId, String username, String text, boolean voted, long votes, long positives, long timestampSec) {
		this.id = commentId;
		this.gifId = gifId;
		this.author = username;
		this.text = text;
		this.voted = voted;
		this.votes = votes;
		this.positives = positives;
		this.date = timestampSec;
	}

	public long getId() {
		return id;
	}

	public long getGifId() {
		return gifId;
	}

	public String getAuthor() {
		return author;
	}

	public String getText() {
		return text;
	}

	/**
	 * In seconds since the epoch.
	 */
	public long getDate() {
		return date;
	}

	public int getVoteStatus() {
		return voteStatus;
	}

	public void setVoteStatus(int voteStatus) {
		this.voteStatus = voteStatus;
	}
}
