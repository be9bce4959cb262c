/*
 * Stand-in for the Facebook SDK 4.x, a sign-in service served only as AARs bound to Facebook's
 * servers: a game request, kept as the extras the request dialog sends.
 */
package com.facebook.share.model;

import android.os.Bundle;

public class GameRequestContent {
	public enum Filters { APP_USERS, APP_NON_USERS }
	
	public enum ActionType { SEND, ASKFOR, TURN }
	
	/**
	 * The SDK's class keeps no public Bundle and offers getters such as getMessage() instead.
	 */
	public final Bundle extras;
	
	GameRequestContent(Bundle extras) {
		this.extras = extras;
	}
	
	public static class Builder {
		private final Bundle extras = new Bundle();
		
		public Builder setTitle(String title) {
			extras.putString("title", title);
			return this;
		}
		
		public Builder setMessage(String message) {
			extras.putString("message", message);
			return this;
		}
		
		public Builder setData(String data) {
			extras.putString("data", data);
			return this;
		}
		
		public Builder setObjectId(String objectId) {
			extras.putString("object_id", objectId);
			return this;
		}
		
		public Builder setTo(String to) {
			extras.putString("to", to);
			return this;
		}
		
		public Builder setFilters(Filters filters) {
			extras.putString("filters", filters.name());
			return this;
		}
		
		public Builder setActionType(ActionType actionType) {
			extras.putString("action_type", actionType.name());
			return this;
		}
		
		public GameRequestContent build() {
			return new GameRequestContent(new Bundle(extras));
		}
	}
}
