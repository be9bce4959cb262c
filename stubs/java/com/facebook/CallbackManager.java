/*
 * Stand-in for the Facebook SDK 4.x, a sign-in service served only as AARs bound to Facebook's
 * servers: hands an activity result to the FacebookCallback registered for its request.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
	
	private interface Handler {
		void onActivityResult(int resultCode, Intent data);
	}
	
	private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
	
	/**
	 * An "error" extra calls onError, RESULT_OK onSuccess with the request's result, anything
	 * else onCancel.
	 */
	<RESULT> void registerCallback(int requestCode, final FacebookCallback<RESULT> callback, final FacebookActivityRequest<RESULT> request) {
		handlers.put(requestCode, new Handler() {
			public void onActivityResult(int resultCode, Intent data) {
				if (data != null && data.hasExtra("error")) {
					callback.onError(new FacebookException(data.getStringExtra("error")));
				} else if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(request.getResult(data));
				} else {
					callback.onCancel();
				}
			}
		});
	}
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a handler for this request code is tried; the SDK's CallbackManager then falls back
		// to statically registered callbacks.
		Handler handler = handlers.get(requestCode);
		if (handler == null) {
			return false;
		}
		handler.onActivityResult(resultCode, data);
		return true;
	}
}
