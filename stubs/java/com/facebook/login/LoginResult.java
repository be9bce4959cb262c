/*
 * Stand-in for the Facebook SDK 4.x, a sign-in service served only as AARs bound to Facebook's
 * servers: a login's outcome.
 */
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Lacks the SDK's getAccessToken().
 */
public class LoginResult {
	private final AccessToken accessToken;
	
	LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}
}
