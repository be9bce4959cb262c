/*
 * Stand-in for the native (C++) engine: the native callbacks of com.sydenor.NativeInterface,
 * registered as a Robolectric shadow in robolectric.properties.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each shadowed callback passes its name and arguments to Engine.record, so a test can read them
 * back from Engine.calls(). A picture byte array is logged only by its length, and a recipient
 * array through Arrays.toString. Both onLoadRequestsItem overloads record under the same name and
 * are told apart only by how many arguments follow. getPictureSize returns whatever a test last
 * set in Engine.pictureSize, which is zero after Engine.reset().
 */
@Implements(value = com.sydenor.NativeInterface.class, isInAndroidSdk = false)
public class ShadowSydenorNativeInterface {
	@Implementation
	protected static int getPictureSize() {
		return Engine.pictureSize;
	}
	
	@Implementation
	protected static void onLoginSuccess(boolean restored, String userId, String userName, byte[] picture, int width, int height) {
		Engine.record("onLoginSuccess", restored, userId, userName, picture, width, height);
	}
	
	@Implementation
	protected static void onLoginCancel() {
		Engine.record("onLoginCancel");
	}
	
	@Implementation
	protected static void onLoginFail(String message) {
		Engine.record("onLoginFail", message);
	}
	
	@Implementation
	protected static void onLogoutSuccess() {
		Engine.record("onLogoutSuccess");
	}
	
	@Implementation
	protected static void onLoadFriendsItem(String userId, String userName, byte[] picture, int width, int height) {
		Engine.record("onLoadFriendsItem", userId, userName, picture, width, height);
	}
	
	@Implementation
	protected static void onLoadFriendsSuccess() {
		Engine.record("onLoadFriendsSuccess");
	}
	
	@Implementation
	protected static void onLoadFriendsFail(String message) {
		Engine.record("onLoadFriendsFail", message);
	}
	
	@Implementation
	protected static void onFeedDialogSuccess() {
		Engine.record("onFeedDialogSuccess");
	}
	
	@Implementation
	protected static void onFeedDialogCancel() {
		Engine.record("onFeedDialogCancel");
	}
	
	@Implementation
	protected static void onFeedDialogFail(String message) {
		Engine.record("onFeedDialogFail", message);
	}
	
	@Implementation
	protected static void onInviteDialogSuccess(String request, String[] toList) {
		Engine.record("onInviteDialogSuccess", request, toList);
	}
	
	@Implementation
	protected static void onInviteDialogCancel() {
		Engine.record("onInviteDialogCancel");
	}
	
	@Implementation
	protected static void onInviteDialogFail(String message) {
		Engine.record("onInviteDialogFail", message);
	}
	
	@Implementation
	protected static void onRequestDialogSuccess(String request, String[] toList) {
		Engine.record("onRequestDialogSuccess", request, toList);
	}
	
	@Implementation
	protected static void onRequestDialogCancel() {
		Engine.record("onRequestDialogCancel");
	}
	
	@Implementation
	protected static void onRequestDialogFail(String message) {
		Engine.record("onRequestDialogFail", message);
	}
	
	@Implementation
	protected static void onLoadRequestsItem(String requestId, String fromId, String fromName, String message, String data) {
		Engine.record("onLoadRequestsItem", requestId, fromId, fromName, message, data);
	}
	
	@Implementation
	protected static void onLoadRequestsItem(String requestId, String fromId, String fromName, String message, String data, int actionType, String objectId, String objectTitle) {
		Engine.record("onLoadRequestsItem", requestId, fromId, fromName, message, data, actionType, objectId, objectTitle);
	}
	
	@Implementation
	protected static void onLoadRequestsSuccess() {
		Engine.record("onLoadRequestsSuccess");
	}
	
	@Implementation
	protected static void onLoadRequestsFail(String message) {
		Engine.record("onLoadRequestsFail", message);
	}
	
	@Implementation
	protected static void onDeleteRequestSuccess(String requestId) {
		Engine.record("onDeleteRequestSuccess", requestId);
	}
	
	@Implementation
	protected static void onDeleteRequestFail(String requestId, String message) {
		Engine.record("onDeleteRequestFail", requestId, message);
	}
	
	@Implementation
	protected static void onSendScoreSuccess(int score) {
		Engine.record("onSendScoreSuccess", score);
	}
	
	@Implementation
	protected static void onSendScoreFail(String message) {
		Engine.record("onSendScoreFail", message);
	}
	
	@Implementation
	protected static void onLoadScoresItem(String userId, String userName, int score) {
		Engine.record("onLoadScoresItem", userId, userName, score);
	}
	
	@Implementation
	protected static void onLoadScoresSuccess() {
		Engine.record("onLoadScoresSuccess");
	}
	
	@Implementation
	protected static void onLoadScoresFail(String message) {
		Engine.record("onLoadScoresFail", message);
	}
}
