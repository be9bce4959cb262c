/*
 * Stand-in for the Facebook SDK 4.x, a sign-in service served only as AARs bound to Facebook's
 * servers: what a share reports.
 */
package com.facebook.share;

public interface Sharer {
	/**
	 * Lacks the SDK's getPostId().
	 */
	class Result {
		private final String postId;
		
		public Result(String postId) {
			this.postId = postId;
		}
	}
}
