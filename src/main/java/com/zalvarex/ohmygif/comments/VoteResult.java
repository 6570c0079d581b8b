/*
 * Status of a comment rating. Only the already-voted check is added here; the other checks are
 * inherited from StatusItem.
 */
package com.zalvarex.ohmygif.comments;

import com.zalvarex.ohmygif.storage.StatusItem;

/**
 * Comment rating statuses: 18 already voted, 47 not allowed to vote.
 */
public class VoteResult extends StatusItem {

	public VoteResult() {
	}

	public boolean isAlreadyVoted() {
		return status == 18;
	}
}
