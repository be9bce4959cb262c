/*
 * Bridges native code to the Facebook Android SDK: static entry points start login, friend,
 * request, score and dialog operations, and their results are reported back through the native
 * callback methods declared here. init hooks activity lifecycle events so that onCreate
 * initializes the SDK, creates the shared CallbackManager and registers the login callback, and so
 * that activity results are forwarded to that manager, which the login and dialog callbacks rely
 * on. Graph requests are built on the calling thread and executed asynchronously from the UI
 * thread. Their callbacks check for a missing response, an error or a replaced access token, then
 * report items one at a time followed by a single success. Profile and friend pictures are
 * downloaded on worker threads and passed as raw pixel bytes with their width and height.
 */
package com.sydenor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.valbero.Callback;
import com.valbero.Callback1;
import com.valbero.Callback3;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeInterface {
	// Log
	protected static final String LOG_TAG = "cfacebook";
	
	// Last permissions used
	protected static List<String> lastReadPermissions = new ArrayList<String>();
	/**
	 * login fills both permission lists and _login drains one list per call, reads before
	 * publishes, so a login asking for both kinds runs two SDK logins in a row.
	 */
	protected static List<String> lastPublishPermissions = new ArrayList<String>();
	
	/**
	 * This is filled on the request callback thread and read by the picture download thread. A new
	 * list is made at the start of each load, and each download thread clears its own after the
	 * downloads finish.
	 */
	protected static List<FbProfile> queuedFriends = new ArrayList<FbProfile>();
	
	/**
	 * Stays null until the onCreate hook runs. The login callback, the three dialogs and forwarded
	 * activity results all share this one instance.
	 */
	protected static CallbackManager callbackManager = null;
	/**
	 * Each dialog is built on its first show and reused afterwards, so its callback is registered
	 * only once.
	 */
	protected static ShareDialog shareDialog = null;
	protected static GameRequestDialog inviteDialog = null;
	/**
	 * Invites and requests use separate dialog instances, so each result is routed to its own set
	 * of native callbacks.
	 */
	protected static GameRequestDialog requestDialog = null;
	
	/**
	 * Edge length in pixels for requested pictures. A value of zero or less skips every picture
	 * download and removes the picture field from the friends query.
	 */
	public static native int getPictureSize();
	
	// Callbacks
	public static native void onLoginSuccess(boolean restored, String userId, String userName, byte[] picture, int width, int height);
	public static native void onLoginCancel();
	public static native void onLoginFail(String message);
	public static native void onLogoutSuccess();
	/**
	 * picture holds the bitmap's pixels as copied by copyPixelsToBuffer, width*height*4 bytes. It
	 * is null with 0 by 0 when no picture was fetched.
	 */
	public static native void onLoadFriendsItem(String userId, String userName, byte[] picture, int width, int height);
	public static native void onLoadFriendsSuccess();
	public static native void onLoadFriendsFail(String message);
	public static native void onFeedDialogSuccess();
	public static native void onFeedDialogCancel();
	public static native void onFeedDialogFail(String message);
	public static native void onInviteDialogSuccess(String request, String[] toList);
	public static native void onInviteDialogCancel();
	public static native void onInviteDialogFail(String message);
	public static native void onRequestDialogSuccess(String request, String[] toList);
	public static native void onRequestDialogCancel();
	public static native void onRequestDialogFail(String message);
	/**
	 * Used for requests that lack action_type or object. The longer overload carries actionType as
	 * 0 send, 1 ask-for or 2 turn, the same numbering showRequestDialog takes.
	 */
	public static native void onLoadRequestsItem(String requestId, String fromId, String fromName, String message, String data);
	public static native void onLoadRequestsItem(String requestId, String fromId, String fromName, String message, String data, int actionType, String objectId, String objectTitle);
	public static native void onLoadRequestsSuccess();
	public static native void onLoadRequestsFail(String message);
	public static native void onDeleteRequestSuccess(String requestId);
	public static native void onDeleteRequestFail(String requestId, String message);
	public static native void onSendScoreSuccess(int score);
	public static native void onSendScoreFail(String message);
	public static native void onLoadScoresItem(String userId, String userName, int score);
	public static native void onLoadScoresSuccess();
	public static native void onLoadScoresFail(String message);
	
	/**
	 * Registers lifecycle hooks with the activity wrapper and does no SDK work itself; that
	 * happens when the hooks fire.
	 */
	public static void init() {
		// Activity created
		com.valbero.NativeInterface.aprilActivity.registerOnCreate(new Callback1<Void, Bundle>()  {
			// sdkInitialize runs before the CallbackManager is created and the login callback is
			// registered, which ties login results to the manager that activity results are fed
			// into.
			public Void execute(Bundle savedInstanceState) {
				// Static init
				FacebookSdk.sdkInitialize(com.valbero.NativeInterface.activity.getApplicationContext());
				// Callback manager
				callbackManager = CallbackManager.Factory.create();
				// Facebook login callback
				LoginManager.getInstance().registerCallback(callbackManager,
					new FacebookCallback<LoginResult>() {
						// On success, _login(false) starts a second login if publish permissions
						// are still queued and returns true. The profile is loaded only once
						// nothing is queued, so onLoginSuccess comes after the last stage. Passing
						// false keeps the empty-list error out of the log.
						@Override
						public void onSuccess(LoginResult loginResult) {
							// Login was successful, but full permissions might not have been granted
							if (!NativeInterface._login(false)) {
								NativeInterface.loadProfile(false);
							}
						}
		
						@Override
						public void onCancel() {
							NativeInterface.onLoginCancel();
						}
		
						@Override
						public void onError(FacebookException error) {
							NativeInterface.onLoginFail(error.getMessage());
						}
					});
				return null;
			}
		});
		
		// Activity resumed
		com.valbero.NativeInterface.aprilActivity.registerOnResume(new Callback<Void>() {
			public Void execute() {
				// Log app start event
				AppEventsLogger.activateApp(com.valbero.NativeInterface.activity);
				return null;
			}
		});
		
		// Activity paused
		com.valbero.NativeInterface.aprilActivity.registerOnPause(new Callback<Void>() {
			public Void execute() {
				// Log app pause event
				AppEventsLogger.deactivateApp(com.valbero.NativeInterface.activity);
				return null;
			}
		});
		
		// Activity result
		com.valbero.NativeInterface.aprilActivity.registerOnActivityResult(new Callback3<Boolean, Integer, Integer, Intent>() {
			// Results are handed to the CallbackManager only when the activity, the intent and the
			// manager all exist. Every path returns false.
			public Boolean execute(Integer requestCode, Integer resultCode, Intent data) {
				if (com.valbero.NativeInterface.activity != null) {
					if (data != null) {
						if (callbackManager != null) {
							callbackManager.onActivityResult(requestCode, resultCode, data);
							return false;
						}
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * Reads are drained before publishes. Each list is copied before being cleared so the SDK
	 * receives its own list. Returns true when an SDK login was started. readOnly only decides
	 * whether an empty state is logged. Example: with reads [a] and publishes [b], the first call
	 * logs in with [a]. The success callback's call logs in with [b]. The next success finds both
	 * lists empty, returns false, and loadProfile runs.
	 */
	public static boolean _login(boolean readOnly) {
		if (lastReadPermissions.size() > 0) {
			List<String> reads = new ArrayList<String>(lastReadPermissions);
			lastReadPermissions.clear();
			LoginManager.getInstance().logInWithReadPermissions(com.valbero.NativeInterface.activity, reads);
			return true;
		}
		if (lastPublishPermissions.size() > 0) {
			List<String> publishes = new ArrayList<String>(lastPublishPermissions);
			lastPublishPermissions.clear();
			LoginManager.getInstance().logInWithPublishPermissions(com.valbero.NativeInterface.activity, publishes);
			return true;
		}
		if (readOnly) {
			Log.e(LOG_TAG, "No permissions specified!");
		}
		return false;
	}
	
	/**
	 * With a current token, the profile load reports onLoginSuccess with restored=true. Without
	 * one it returns false and fires no callback.
	 */
	public static boolean restoreLogin() {
		if (AccessToken.getCurrentAccessToken() != null) {
			NativeInterface.loadProfile(true);
			return true;
		}
		return false;
	}
	
	/**
	 * Both lists are replaced with resizable copies because Arrays.asList gives a fixed-size list
	 * that _login could not clear. Two empty arrays return false after logging an error, with no
	 * callback.
	 */
	public static boolean login(String[] read, String[] publish) {
		lastReadPermissions = new ArrayList<String>(Arrays.asList(read));
		lastPublishPermissions = new ArrayList<String>(Arrays.asList(publish));
		
		return _login(true);
	}
	
	/**
	 * The profile fetch is started on the UI thread. A worker thread then polls getCurrentProfile
	 * with no pause until it is non-null, and downloads the picture there so the UI thread is not
	 * blocked.
	 */
	public static void loadProfile(final boolean restored) {
		com.valbero.NativeInterface.activity.runOnUiThread(new Runnable() {
			public void run() {
				Profile.fetchProfileForCurrentAccessToken();
				
				new Thread(new Runnable() {
					public void run() {
						// Wait until the profile has been fetched
						Profile profile = Profile.getCurrentProfile();
						while (profile == null) {
							profile = Profile.getCurrentProfile();
						}
						
						// Get user's picture
						int size = getPictureSize();
						// The picture is requested square at size by size. Any failure inside the
						// try is logged and falls through to the picture-less success, so either
						// path ends in one onLoginSuccess.
						if (size > 0) {
							Uri picture = profile.getProfilePictureUri(size, size);
							try {
								// Convert to bitmap
								InputStream stream = new URI(picture.toString()).toURL().openConnection().getInputStream();
								Bitmap bitmap = BitmapFactory.decodeStream(stream);
								stream.close();
								if (bitmap == null) throw new IOException("Picture could not be decoded");
								
								// Convert to byte[]
								ByteBuffer buffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
								// The buffer holds 4 bytes per pixel; for example, a 100 by 100
								// picture gives 40000 bytes, matching the width and height passed
								// alongside it.
								bitmap.copyPixelsToBuffer(buffer);
								
								// Call success
								NativeInterface.onLoginSuccess(restored, profile.getId(), profile.getName(), buffer.array(), bitmap.getWidth(), bitmap.getHeight());
								
								// Returns here so the picture-less success below is not reported a
								// second time.
								return;
							} catch (URISyntaxException e) {
								Log.e(LOG_TAG, e.toString());
							} catch (MalformedURLException e) {
								Log.e(LOG_TAG, e.toString());
							} catch (IOException e) {
								Log.e(LOG_TAG, e.toString());
							}
						}
						// No picture
						NativeInterface.onLoginSuccess(restored, profile.getId(), profile.getName(), null, 0, 0);
					}
				}).start();
			}
		});
	}
	
	/**
	 * Success is reported right after the SDK logout call, with no server round trip, and the
	 * method returns true on every path.
	 */
	public static boolean logout() {
		LoginManager.getInstance().logOut();
		NativeInterface.onLogoutSuccess();
		return true;
	}
	
	/**
	 * Returns false only when no token exists. Otherwise it returns true at once, and results
	 * arrive later through onLoadFriendsItem calls followed by one onLoadFriendsSuccess, or
	 * through one onLoadFriendsFail.
	 */
	public static boolean loadFriends() {
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null) {
			Log.e(LOG_TAG, "AccessToken is NULL!");
			return false;
		}
		
		final int size = getPictureSize();
		
		final GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
			@Override
			public void onCompleted(JSONArray array, GraphResponse response) {
				// Check response
				if (response == null) {
				    NativeInterface.onLoadFriendsFail("No response received!");
				}
				else {
				    FacebookRequestError error = response.getError();
				    
				    if (error != null) {
				        NativeInterface.onLoadFriendsFail(error.getErrorMessage());
				    }
				    else if (accessToken != AccessToken.getCurrentAccessToken()) {
				        // Reached when the current token is no longer the same object captured
				        // when the request was built, for example after a logout or another login,
				        // so results for an older session are dropped.
				        NativeInterface.onLoadFriendsFail("AccessToken expired!");
				    }
				    else {
				    	// Start a new queue, so that a previous load's download thread keeps its own
				    	queuedFriends = new ArrayList<FbProfile>();
				    	
				        // With pictures wanted, friends are only queued here and reported after
				        // their downloads. Without pictures, each friend is reported at once. An
				        // entry missing id, name or picture.data.url is logged and skipped.
				        for (int i = 0; i < array.length(); ++i) {
				            JSONObject friend = array.optJSONObject(i);
				            try {
				            	if (size > 0) {
				            		// Queue friend to fetch picture
				            		queuedFriends.add(new FbProfile(friend.getString("id"), friend.getString("name"), friend.getJSONObject("picture").getJSONObject("data").getString("url")));
				            	}
				            	else {
				            		// Send friend (no picture)
				            		NativeInterface.onLoadFriendsItem(friend.getString("id"), friend.getString("name"), null, 0, 0);
				            	}
				            } catch (JSONException e) {
				                Log.e(LOG_TAG, e.toString());
				            }
				        }
				        
				        // An empty queue means either every friend was already sent without a
				        // picture or none could be queued, so success is reported right away.
				        if (queuedFriends.size() == 0) {
				            NativeInterface.onLoadFriendsSuccess();
				        }
				        else {
				        	// Fetch pictures off the callback thread
				        	final List<FbProfile> friends = queuedFriends;
					        // The worker holds its own reference to this load's list, so a later
					        // load that assigns a new queue does not change what it iterates or
					        // clears. A friend whose picture cannot be fetched or decoded is
					        // logged and left out, and success is still reported after the loop.
					        new Thread(new Runnable() {
					        	public void run() {
							        for (FbProfile fbProfile : friends) {
							        	try {
											// Convert to bitmap
											InputStream stream = new URL(fbProfile.UrlPicture).openConnection().getInputStream();
											Bitmap bitmap = BitmapFactory.decodeStream(stream);
											stream.close();
											if (bitmap == null) throw new IOException("Picture could not be decoded");
											
											// Convert to byte[]
											ByteBuffer buffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
											bitmap.copyPixelsToBuffer(buffer);
											
											// Send friend
											NativeInterface.onLoadFriendsItem(fbProfile.Id, fbProfile.Name, buffer.array(), bitmap.getWidth(), bitmap.getHeight());
										} catch (MalformedURLException e) {
											Log.e(LOG_TAG, e.toString());
										} catch (IOException e) {
											Log.e(LOG_TAG, e.toString());
										}
							        }
							        
							        // Clear queued friends
							        friends.clear();
							        
							        NativeInterface.onLoadFriendsSuccess();
					        	}
					        }).start();
				        }
				    }
				}
			}
		});
		
		Bundle params = new Bundle();
		if (size > 0) {
			// For example, a size of 64 gives "id,name,picture.width(64).height(64)", so each
			// entry carries a picture URL at that size.
			params.putString("fields", "id,name,picture.width(" + size + ").height(" + size + ")");
		} else {
			params.putString("fields", "id,name");
		}
		// The callback reads only the array from this one response, so this limit caps how many
		// friends can be reported.
		params.putString("limit", "5000");
		request.setParameters(params);
		
		// Execute
		com.valbero.NativeInterface.activity.runOnUiThread(new Runnable() {
			// The request runs asynchronously from the UI thread, and its callback does the
			// reporting after this method has already returned true.
			public void run() {
				request.executeAsync();
			}
		});
		
		return true;
	}
	
	/**
	 * link and picture are turned into Uris with Uri.parse. The dialog is bound to the activity
	 * current at its first use, and the method returns true once show has been called.
	 */
	public static boolean showFeedDialog(String caption, String description, String link, String picture) {
		// New link content
		ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
		builder.setContentTitle(caption);
		builder.setContentDescription(description);
		builder.setContentUrl(Uri.parse(link));
		builder.setImageUrl(Uri.parse(picture));
		
		// Create & register the dialog if needed
		if (shareDialog == null) {
			// The callback is registered with whatever CallbackManager exists at this moment, so
			// results depend on init's onCreate hook having run first.
			shareDialog = new ShareDialog(com.valbero.NativeInterface.activity);
			shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					// Dialog has been successful
					NativeInterface.onFeedDialogSuccess();
				}
	
				@Override
				public void onCancel() {
					// Dialog has been canceled
					NativeInterface.onFeedDialogCancel();
				}
	
				@Override
				public void onError(FacebookException error) {
					// Dialog has failed
					NativeInterface.onFeedDialogFail(error.getMessage());
				}
			});
		}
		// Show the dialog
		shareDialog.show(builder.build());
		
		return true;
	}
	
	/**
	 * Filtered to people who do not use the app yet. title, message and data pass straight into
	 * the request content.
	 */
	public static boolean showInviteDialog(String title, String message, String data) {
		// Build the content
		GameRequestContent.Builder builder = new GameRequestContent.Builder();
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setData(data);
		builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
		
		// Create & register the dialog if needed
		if (inviteDialog == null) {
			inviteDialog = new GameRequestDialog(com.valbero.NativeInterface.activity);
			inviteDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
				@Override
				public void onSuccess(GameRequestDialog.Result result) {
					// Dialog has been successful
					List<String> recipients = result.getRequestRecipients();
					// A success with no recipients is reported as a cancel, so the success
					// callback always gets at least one recipient id.
					if (recipients.size() > 0) {
						NativeInterface.onInviteDialogSuccess(result.getRequestId(), recipients.toArray(new String[0]));
					}
					else {
						NativeInterface.onInviteDialogCancel();
					}
				}
	
				@Override
				public void onCancel() {
					// Dialog has been canceled
					NativeInterface.onInviteDialogCancel();
				}
	
				@Override
				public void onError(FacebookException error) {
					// Dialog has failed
					NativeInterface.onInviteDialogFail(error.getMessage());
				}
			});
		}
		// Show the dialog
		inviteDialog.show(builder.build());
				
		return true;
	}
	
	/**
	 * An empty to string shows the friend picker limited to app users; a non-empty one targets
	 * that recipient directly. actionType 0, 1 and 2 map to send, ask-for and turn, and any other
	 * value leaves the action type unset. to must not be null, because equals is called on it.
	 */
	public static boolean showRequestDialog(String title, String message, String data, String objectId, int actionType, String to) {
		// Build the content
		GameRequestContent.Builder builder = new GameRequestContent.Builder();
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setData(data);
		builder.setObjectId(objectId);
		if (!to.equals("")) {
			builder.setTo(to);
		}
		else {
			builder.setFilters(GameRequestContent.Filters.APP_USERS);
		}
		// Action type
		switch (actionType) {
			case 0: {
				builder.setActionType(GameRequestContent.ActionType.SEND);
				break;
			}
			case 1: {
				builder.setActionType(GameRequestContent.ActionType.ASKFOR);
				break;
			}
			case 2: {
				builder.setActionType(GameRequestContent.ActionType.TURN);
				break;
			}
		}
		
		// Create & register the dialog if needed
		if (requestDialog == null) {
			requestDialog = new GameRequestDialog(com.valbero.NativeInterface.activity);
			requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
				@Override
				public void onSuccess(GameRequestDialog.Result result) {
					// Dialog has been successful
					List<String> recipients = result.getRequestRecipients();
					// As with invites, zero recipients are reported as a cancel rather than a
					// success.
					if (recipients.size() > 0) {
						NativeInterface.onRequestDialogSuccess(result.getRequestId(), recipients.toArray(new String[0]));
					}
					else {
						NativeInterface.onRequestDialogCancel();
					}
				}
	
				@Override
				public void onCancel() {
					// Dialog has been canceled
					NativeInterface.onRequestDialogCancel();
				}
	
				@Override
				public void onError(FacebookException error) {
					// Dialog has failed
					NativeInterface.onRequestDialogFail(error.getMessage());
				}
			});
		}
		// Show the dialog
		requestDialog.show(builder.build());
				
		return true;
	}
	
	/**
	 * Lists the current user's app requests. Each one is reported in turn, then a single success;
	 * the same token checks as loadFriends decide failure.
	 */
	public static boolean loadRequests() {
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null) {
			Log.e(LOG_TAG, "AccessToken is NULL!");
			return false;
		}
		
		final GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, "/me/apprequests", new GraphRequest.Callback() {
		    @Override
		    public void onCompleted(GraphResponse response) {
		        // Check response
		        if (response == null) {
		            NativeInterface.onLoadRequestsFail("No response received!");
		        }
		        else {
		            FacebookRequestError error = response.getError();
		            
		            if (error != null) {
		                NativeInterface.onLoadRequestsFail(error.getErrorMessage());
		            }
		            else if (accessToken != AccessToken.getCurrentAccessToken()) {
		                NativeInterface.onLoadRequestsFail("AccessToken expired!");
		            }
		            else {
		            	// Parse data to get requests
		            	try {
		            		// A response without a data array lands in the outer catch and reports
		            		// failure, with no items and no success.
		            		JSONArray requests = response.getJSONObject().getJSONArray("data");
		            		
		            		// Loop through requests
		            		for (int i = 0; i < requests.length(); ++i) {
		            			// Try to parse request
		            			try {
		            				JSONObject request = requests.optJSONObject(i);
		            				
		            				// Fetch send information
		            				JSONObject from = request.getJSONObject("from");
		            				
		            				// The longer callback is used only when both action_type and
		            				// object are present. "send" maps to 0, "turn" to 2, and any
		            				// other string to 1, matching the numbering showRequestDialog
		            				// accepts.
		            				if (request.has("action_type") && request.has("object")) {
		            					// Action type
		            					int actionType = request.getString("action_type").equals("send") ? 0 : request.getString("action_type").equals("turn") ? 2 : 1;
		            					
		            					// Fetch object information
		            					JSONObject object = request.getJSONObject("object");
		            					
		            					NativeInterface.onLoadRequestsItem(
		            							request.getString("id"),
		            							from.getString("id"),
		            							from.getString("name"),
		            							request.getString("message"),
		            							request.getString("data"),
		            							actionType,
		            							object.getString("id"),
		            							object.getString("title"));
		            				}
		            				else {
		            					NativeInterface.onLoadRequestsItem(
		            							request.getString("id"),
		            							from.getString("id"),
		            							from.getString("name"),
		            							request.getString("message"),
		            							request.getString("data"));
		            				}
		            			} catch (JSONException e) {
					                // A malformed entry is logged and skipped; the loop continues
					                // and success is still reported.
					                Log.e(LOG_TAG, e.toString());
		            			}
		            		}
		            		
		            		NativeInterface.onLoadRequestsSuccess();
		            	} catch (JSONException e) {
			                Log.e(LOG_TAG, e.toString());
			                NativeInterface.onLoadRequestsFail(e.toString());
		            	}
		            }
		        }
		    }
		});
		
		Bundle params = new Bundle();
		// action_type and object are requested here, and only entries whose response includes both
		// of them take the longer callback.
		params.putString("fields", "id,from,data,message,action_type,object");
		request.setParameters(params);
		
		// Execute
		com.valbero.NativeInterface.activity.runOnUiThread(new Runnable() {
			public void run() {
				request.executeAsync();
			}
		});
		
		return true;
	}
	
	/**
	 * Deletes by object path "/" + requestId. The id is echoed in both outcome callbacks so the
	 * caller can tell which deletion finished.
	 */
	public static boolean deleteRequest(final String requestId) {
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null) {
			Log.e(LOG_TAG, "AccessToken is NULL!");
			return false;
		}
		
		final GraphRequest request = GraphRequest.newDeleteObjectRequest(accessToken, "/" + requestId, new GraphRequest.Callback() {
		    @Override
		    public void onCompleted(GraphResponse response) {
		        // Check response
		        if (response == null) {
		            NativeInterface.onDeleteRequestFail(requestId, "No response received!");
		        }
		        else {
		            FacebookRequestError error = response.getError();
		            
		            if (error != null) {
		                NativeInterface.onDeleteRequestFail(requestId, error.getErrorMessage());
		            }
		            else if (accessToken != AccessToken.getCurrentAccessToken()) {
		                NativeInterface.onDeleteRequestFail(requestId, "AccessToken expired!");
		            }
		            else {
		            	NativeInterface.onDeleteRequestSuccess(requestId);
		            }
		        }
		    }
		});
		
		// Execute
		com.valbero.NativeInterface.activity.runOnUiThread(new Runnable() {
			public void run() {
				request.executeAsync();
			}
		});
		
		return true;
	}
	
	/**
	 * Posts the score as a JSON body to /me/scores. If building the JSON throws, it returns false
	 * with no callback. On success the same score value is echoed back.
	 */
	public static boolean sendScore(final int score) {
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null) {
			Log.e(LOG_TAG, "AccessToken is NULL!");
			return false;
		}
		
		final JSONObject param = new JSONObject();
		try {
			param.put("score", score);
		} catch (JSONException e) {
            Log.e(LOG_TAG, e.toString());
            return false;
		}
		
		final GraphRequest request = GraphRequest.newPostRequest(accessToken, "/me/scores", param, new GraphRequest.Callback() {
		    @Override
		    public void onCompleted(GraphResponse response) {
		        // Check response
		        if (response == null) {
		            NativeInterface.onSendScoreFail("No response received!");
		        }
		        else {
		            FacebookRequestError error = response.getError();
		            
		            if (error != null) {
		                NativeInterface.onSendScoreFail(error.getErrorMessage());
		            }
		            else if (accessToken != AccessToken.getCurrentAccessToken()) {
		            	NativeInterface.onSendScoreFail("AccessToken expired!");
		            }
		            else {
		            	NativeInterface.onSendScoreSuccess(score);
		            }
		        }
		    }
		});
		
		// Execute
		com.valbero.NativeInterface.activity.runOnUiThread(new Runnable() {
			public void run() {
				request.executeAsync();
			}
		});
		
		return true;
	}
	
	/**
	 * Reads "/" + userId + "/scores"; for example, "me" gives "/me/scores". Each entry reports
	 * user.id, user.name and an integer score. Bad entries are logged and skipped, while a missing
	 * data array reports failure.
	 */
	public static boolean loadScores(final String userId) {
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null) {
			Log.e(LOG_TAG, "AccessToken is NULL!");
			return false;
		}
		
		final GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, "/" + userId + "/scores", new GraphRequest.Callback() {
		    @Override
		    public void onCompleted(GraphResponse response) {
		        // Check response
		    	if (response == null) {
		            NativeInterface.onLoadScoresFail("No response received!");
		        }
		        else {
		            FacebookRequestError error = response.getError();
		            
		            if (error != null) {
		            	NativeInterface.onLoadScoresFail(error.getErrorMessage());
		            }
		            else if (accessToken != AccessToken.getCurrentAccessToken()) {
		            	NativeInterface.onLoadScoresFail("AccessToken expired!");
		            }
		            else {
		            	// Parse data to get scores
		            	try {
		            		JSONArray scores = response.getJSONObject().getJSONArray("data");
		            		
		            		// Loop through scores
		            		for (int i = 0; i < scores.length(); ++i) {
		            			// Try to parse score
		            			try {
		            				JSONObject score = scores.optJSONObject(i);
		            				
		            				// Fetch user information
		            				JSONObject user = score.getJSONObject("user");
		            				
		            				NativeInterface.onLoadScoresItem(user.getString("id"), user.getString("name"), score.getInt("score"));
		            			} catch (JSONException e) {
		            				Log.e(LOG_TAG, e.toString());
		            			}
		            		}
		            		
		            		NativeInterface.onLoadScoresSuccess();
		            	} catch (JSONException e) {
		            		Log.e(LOG_TAG, e.toString());
		            		NativeInterface.onLoadScoresFail(e.toString());
		            	}
		            }
		        }
		    }
		});
		
		// Execute
		com.valbero.NativeInterface.activity.runOnUiThread(new Runnable() {
			public void run() {
				request.executeAsync();
			}
		});
		
		return true;
	}
}
