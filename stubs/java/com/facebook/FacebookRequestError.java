/*
 * Stand-in for the Facebook SDK 4.x, a sign-in service served only as AARs bound to Facebook's
 * servers: the error a graph request answers with.
 */
package com.facebook;

public class FacebookRequestError {
	private final String errorMessage;
	
	public FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
}
