/*
 * Stand-in for the Facebook SDK 4.x, a sign-in service served only as AARs bound to Facebook's
 * servers: the signed-in user's token; a login makes one for "/me" current.
 */
package com.facebook;

public class AccessToken {
	private static volatile AccessToken current = null;
	
	private final String userId;
	
	public AccessToken(String userId) {
		this.userId = userId;
	}
	
	public static AccessToken getCurrentAccessToken() {
		return current;
	}
	
	/**
	 * Only sets a field; the SDK also caches the token and broadcasts the change.
	 */
	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}
}
