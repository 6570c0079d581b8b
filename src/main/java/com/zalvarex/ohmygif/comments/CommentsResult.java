/*
 * Wraps the loaded list. getComments returns null exactly when isError is true, so check isError
 * before using the list.
 */
package com.zalvarex.ohmygif.comments;

import java.util.ArrayList;

/**
 * The comments of one GIF; a null list means the load failed.
 */
public class CommentsResult {

	private final ArrayList<Comment> comments;

	public CommentsResult(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public boolean isError() {
		return comments == null;
	}
}
