/*
 * A StatusItem for comment posting; the JSON constructor leaves parsing to StatusItem.
 */
package com.zalvarex.ohmygif.comments;

import com.zalvarex.ohmygif.storage.StatusItem;

public class PostCommentResult extends StatusItem {

	public PostCommentResult() {
	}

	public PostCommentResult(String json) {
		super(json);
	}
}
