package com.privara.model.topic;

/**
 * Told by CommentAdapter that the reply at a list position was deleted.
 */
public interface CommentCallback {
	void onCommentDeleted(int position);
}
