/*
 * Stand-in for the Facebook SDK 4.x, a sign-in service served only as AARs bound to Facebook's
 * servers: the share dialog starts Facebook's app for a result with the link.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivityRequest;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends FacebookActivityRequest<Sharer.Result> {
	public ShareDialog(Activity activity) {
		super("com.facebook.SHARE", activity);
	}
	
	public void show(ShareLinkContent content) {
		start(activity, content.extras);
	}
	
	protected Sharer.Result getResult(Intent data) {
		return new Sharer.Result(data.getStringExtra("post_id"));
	}
}
