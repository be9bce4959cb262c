/*
 * Stand-in for the Facebook SDK 4.x, a sign-in service served only as AARs bound to Facebook's
 * servers: the request dialog starts Facebook's app for a result with the request; the result's extras give its id and recipients.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivityRequest;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends FacebookActivityRequest<GameRequestDialog.Result> {
	public static class Result {
		private final String requestId;
		private final List<String> requestRecipients;
		
		Result(String requestId, List<String> requestRecipients) {
			this.requestId = requestId;
			this.requestRecipients = requestRecipients;
		}
		
		public String getRequestId() {
			return requestId;
		}
		
		public List<String> getRequestRecipients() {
			return requestRecipients;
		}
	}
	
	public GameRequestDialog(Activity activity) {
		super("com.facebook.GAME_REQUEST", activity);
	}
	
	public void show(GameRequestContent content) {
		start(activity, content.extras);
	}
	
	protected Result getResult(Intent data) {
		ArrayList<String> recipients = data.getStringArrayListExtra("to");
		return new Result(data.getStringExtra("request"), recipients == null ? new ArrayList<String>() : recipients);
	}
}
