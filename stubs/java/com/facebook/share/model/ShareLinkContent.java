/*
 * Stand-in for the Facebook SDK 4.x, a sign-in service served only as AARs bound to Facebook's
 * servers: a link to share, kept as the extras the share dialog sends.
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public class ShareLinkContent {
	public final Bundle extras;
	
	ShareLinkContent(Bundle extras) {
		this.extras = extras;
	}
	
	public static class Builder {
		private final Bundle extras = new Bundle();
		
		public Builder setContentTitle(String contentTitle) {
			extras.putString("title", contentTitle);
			return this;
		}
		
		public Builder setContentDescription(String contentDescription) {
			extras.putString("description", contentDescription);
			return this;
		}
		
		public Builder setContentUrl(Uri contentUrl) {
			// A null Uri throws here, while the SDK's builder just stores it.
			extras.putString("url", contentUrl.toString());
			return this;
		}
		
		public Builder setImageUrl(Uri imageUrl) {
			extras.putString("image", imageUrl.toString());
			return this;
		}
		
		public ShareLinkContent build() {
			return new ShareLinkContent(new Bundle(extras));
		}
	}
}
