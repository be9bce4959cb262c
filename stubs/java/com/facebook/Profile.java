/*
 * Stand-in for the Facebook SDK 4.x, a sign-in service served only as AARs bound to Facebook's
 * servers: the signed-in user's profile, made from the graph's "/me".
 */
package com.facebook;

import android.net.Uri;

import org.json.JSONObject;

public class Profile {
	private static volatile Profile current = null;
	
	private final String id;
	private final String name;
	private final String pictureUrl;
	
	Profile(String id, String name, String pictureUrl) {
		this.id = id;
		this.name = name;
		this.pictureUrl = pictureUrl;
	}
	
	public static Profile getCurrentProfile() {
		return current;
	}
	
	public static void setCurrentProfile(Profile profile) {
		current = profile;
	}
	
	/**
	 * Makes the current profile from "/me" while a token is current.
	 */
	public static void fetchProfileForCurrentAccessToken() {
		// Reads "/me" at once; the SDK fetches the profile by an asynchronous graph request and
		// sets it when that returns.
		JSONObject me = GraphRequest.get("/me");
		if (AccessToken.getCurrentAccessToken() == null || me == null) {
			return;
		}
		JSONObject picture = me.optJSONObject("picture");
		String url = picture == null ? null : picture.optJSONObject("data").optString("url");
		setCurrentProfile(new Profile(me.optString("id"), me.optString("name"), url));
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public Uri getProfilePictureUri(int width, int height) {
		return Uri.parse(pictureUrl).buildUpon().appendQueryParameter("width", "" + width).appendQueryParameter("height", "" + height).build();
	}
}
