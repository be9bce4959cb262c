/*
 * Stand-in for the Facebook SDK 4.x, a sign-in service served only as AARs bound to Facebook's
 * servers: how a login or dialog reports its outcome.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);
	
	void onCancel();
	
	void onError(FacebookException error);
}
