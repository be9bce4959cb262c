/*
 * Stand-in for the Facebook SDK 4.x, a sign-in service served only as AARs bound to Facebook's
 * servers: a login starts Facebook's app for a result with the permissions asked; success makes a token for "/me" current.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookActivityRequest;
import com.facebook.GraphRequest;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager extends FacebookActivityRequest<LoginResult> {
	private static final LoginManager instance = new LoginManager();
	
	private LoginManager() {
		super("com.facebook.LOGIN", null);
	}
	
	public static LoginManager getInstance() {
		return instance;
	}
	
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions, false);
	}
	
	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions, true);
	}
	
	private void logIn(Activity activity, Collection<String> permissions, boolean publish) {
		Bundle extras = new Bundle();
		extras.putStringArrayList("permissions", new ArrayList<String>(permissions));
		extras.putBoolean("publish", publish);
		start(activity, extras);
	}
	
	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
	
	protected LoginResult getResult(Intent data) {
		// The token is built from "/me" whatever the returned intent holds, with no permissions on
		// it; the SDK makes it from the login's result.
		AccessToken accessToken = new AccessToken(GraphRequest.get("/me").optString("id"));
		AccessToken.setCurrentAccessToken(accessToken);
		return new LoginResult(accessToken);
	}
}
