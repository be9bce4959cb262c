/*
 * Stand-in for the Facebook SDK 4.x, a sign-in service served only as AARs bound to Facebook's
 * servers: what starts Facebook's app for a result, with its own request code, and makes the result of what comes back.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class FacebookActivityRequest<RESULT> {
	private static int nextRequestCode = 0xface;
	
	private final int requestCode;
	private final String action;
	/** The activity a dialog shows over; a login is given one at each call. */
	protected final Activity activity;
	
	protected FacebookActivityRequest(String action, Activity activity) {
		synchronized (FacebookActivityRequest.class) {
			requestCode = nextRequestCode++;
		}
		this.action = action;
		this.activity = activity;
	}
	
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
		callbackManager.registerCallback(requestCode, callback, this);
	}
	
	protected void start(Activity activity, Bundle extras) {
		activity.startActivityForResult(new Intent(action).putExtras(extras), requestCode);
	}
	
	protected abstract RESULT getResult(Intent data);
}
