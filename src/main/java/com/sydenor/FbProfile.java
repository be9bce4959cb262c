/*
 * Holds a friend's id, name and picture URL as public fields that are set once, in the
 * constructor.
 */
package com.sydenor;

/**
 * A friend queued while the picture is fetched.
 */
public class FbProfile {
	public final String Id;
	public final String Name;
	public final String UrlPicture;
	
	public FbProfile(String id, String name, String urlPicture) {
		Id = id;
		Name = name;
		UrlPicture = urlPicture;
	}
}
