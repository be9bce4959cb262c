/*
 * Stand-in for the Facebook SDK 4.x, a sign-in service served only as AARs bound to Facebook's
 * servers: graph requests, answered on the main looper from an in-memory graph of JSON objects by
 * path that tests and the run seed with put().
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
	private static final Map<String, JSONObject> graph = new HashMap<String, JSONObject>();
	
	public interface Callback {
		void onCompleted(GraphResponse response);
	}
	
	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}
	
	private final AccessToken accessToken;
	private final String graphPath;
	private final String method;
	private final JSONObject graphObject;
	private final Callback callback;
	private Bundle parameters = new Bundle();
	
	GraphRequest(AccessToken accessToken, String graphPath, String method, JSONObject graphObject, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.method = method;
		this.graphObject = graphObject;
		this.callback = callback;
	}
	
	public static synchronized void put(String graphPath, JSONObject object) {
		graph.put(graphPath, object);
	}
	
	public static synchronized JSONObject get(String graphPath) {
		return graph.get(graphPath);
	}
	
	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
		return new GraphRequest(accessToken, graphPath, "GET", null, callback);
	}
	
	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, "/me/friends", "GET", null, new Callback() {
			public void onCompleted(GraphResponse response) {
				JSONObject object = response.getJSONObject();
				callback.onCompleted(object == null ? null : object.optJSONArray("data"), response);
			}
		});
	}
	
	public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject, Callback callback) {
		return new GraphRequest(accessToken, graphPath, "POST", graphObject, callback);
	}
	
	public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id, Callback callback) {
		return new GraphRequest(accessToken, id, "DELETE", null, callback);
	}
	
	/**
	 * Stored but never read by execute(), so the fields or limits asked for do not change the
	 * answer, unlike the Graph API.
	 */
	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * Runs execute() on the main looper and returns nothing; the SDK runs the request on a
	 * background task and returns a GraphRequestAsyncTask.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				GraphResponse response = execute();
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}
	
	/**
	 * GET answers the object at the path; POST appends the posted fields, with "user" from "/me",
	 * to the path's "data"; DELETE removes the object with the path's id from every "data".
	 */
	private GraphResponse execute() {
		synchronized (GraphRequest.class) {
			try {
				if (accessToken == null) {
					return error("An access token is required");
				}
				if (method.equals("DELETE")) {
					String id = graphPath.substring(1);
					boolean found = false;
					for (JSONObject object : graph.values()) {
						JSONArray data = object.optJSONArray("data");
						for (int i = data == null ? -1 : data.length() - 1; i >= 0; --i) {
							if (id.equals(data.getJSONObject(i).optString("id"))) {
								data.remove(i);
								found = true;
							}
						}
					}
					return found ? new GraphResponse(new JSONObject().put("success", true), null) : error("Unknown object " + id);
				}
				JSONObject object = graph.get(graphPath);
				if (object == null) {
					return error("Unknown path " + graphPath);
				}
				if (method.equals("POST")) {
					JSONObject entry = new JSONObject(graphObject.toString()).put("user", graph.get("/me"));
					object.getJSONArray("data").put(entry);
					return new GraphResponse(new JSONObject().put("success", true), null);
				}
				return new GraphResponse(new JSONObject(object.toString()), null);
			} catch (JSONException e) {
				return error(e.toString());
			}
		}
	}
	
	private static GraphResponse error(String message) {
		return new GraphResponse(null, new FacebookRequestError(message));
	}
}
