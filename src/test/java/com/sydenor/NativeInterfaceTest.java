/*
 * Robolectric tests of the Facebook plug-in's NativeInterface. GraphRequest answers from fixed
 * JSON per path, a local HTTP server serves profile pictures, and Engine records each call the
 * plug-in makes into the engine as text. Dialogs and login are answered through answer, which
 * plays a result to the activity the plug-in started. Each test starts from a reset Engine, with
 * no token, profile or cached dialogs, and with pictures that decode only when they are real
 * images.
 */
package com.sydenor;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.sun.net.httpserver.HttpServer;

import engine.Engine;
import engine.Wait;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class NativeInterfaceTest {
	private com.valbero.Activity activity;
	private HttpServer server;
	/** Picture downloads wait for it; broken.png is no image. */
	private CountDownLatch gate = new CountDownLatch(0);
	/**
	 * Counts picture requests, including ones still waiting on the gate.
	 */
	private final AtomicInteger downloads = new AtomicInteger();
	private String pictures;
	
	@Before
	public void setUp() throws Exception {
		Engine.reset();
		NativeInterface.shareDialog = null;
		// Cleared so no dialog from an earlier test's activity carries over.
		NativeInterface.inviteDialog = NativeInterface.requestDialog = null;
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
		// With invalid image data refused, the three bytes of broken.png fail to decode, while the
		// logo decodes.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		byte[] logo = Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			downloads.incrementAndGet();
			try { gate.await(); } catch (InterruptedException e) { }
			// Every path except /broken.png gets the logo.
			byte[] body = exchange.getRequestURI().getPath().equals("/broken.png") ? new byte[] { 1, 2, 3 } : logo;
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		pictures = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		String picture = "picture:{data:{url:'" + pictures + "picture.png'}}";
		// Ann is the signed-in user. Friends 2 (Bob), 3 (no name) and 4 (Dee, broken picture)
		// cover each case.
		GraphRequest.put("/me", new JSONObject("{id:'1', name:'Ann', " + picture + "}"));
		GraphRequest.put("/me/friends", new JSONObject("{data:[{id:'2', name:'Bob', " + picture + "}, {id:'3', " + picture + "},"
				+ " {id:'4', name:'Dee', picture:{data:{url:'" + pictures + "broken.png'}}}]}"));
		// r1 and r3 carry an action type and an object while r2 has neither, so both item
		// overloads are used.
		GraphRequest.put("/me/apprequests", new JSONObject("{data:[{id:'r1', from:{id:'2', name:'Bob'}, message:'Hi', data:'d1', action_type:'askfor', object:{id:'o1', title:'Life'}},"
				+ " {id:'r2', from:{id:'3', name:'Cy'}, message:'Play', data:'d2'},"
				+ " {id:'r3', from:{id:'2', name:'Bob'}, message:'Go', data:'d3', action_type:'turn', object:{id:'o2', title:'Move'}}]}"));
		GraphRequest.put("/me/scores", new JSONObject("{data:[{user:{id:'3', name:'Cy'}, score:'lots'}]}"));
		activity = Robolectric.buildActivity(com.valbero.Activity.class).setup().get();
	}
	
	@After
	public void tearDown() {
		server.stop(0);
	}
	
	/** Facebook's app: answers what the plug-in started last, and tells what that was. */
	private Intent answer(int resultCode, Intent result) {
		// Takes the next activity started for result, so calls must be answered in the order the
		// plug-in started them.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(started.intent, resultCode, result);
		return started.intent;
	}
	
	/** Shows the dialog once for each success given, then for a cancel and an error. */
	private Intent answerEach(Runnable show, Intent... successes) {
		List<Intent> started = new ArrayList<Intent>();
		for (Intent success : successes) {
			show.run();
			started.add(answer(RESULT_OK, success));
		}
		// After the successes come one cancel and then an OK result carrying an error, which is
		// expected to count as a failure.
		show.run();
		answer(RESULT_CANCELED, new Intent());
		show.run();
		answer(RESULT_OK, new Intent().putExtra("error", "offline"));
		// Only the first success's intent is returned, for checking what the dialog was asked to
		// show.
		return started.get(0);
	}
	
	private static void signIn() {
		AccessToken.setCurrentAccessToken(new AccessToken("1"));
	}
	
	@Test
	public void loginAsksReadThenPublishThenReportsTheProfileWithItsPicture() {
		// With 48-pixel pictures the bitmap comes back as 48 × 48 × 4 = 9216 bytes.
		Engine.pictureSize = 48;
		assertTrue(NativeInterface.login(new String[] { "public_profile" }, new String[] { "publish_actions" }));
		// Read permissions are asked for first, then publish permissions in a second request.
		assertEquals(List.of("public_profile"), answer(RESULT_OK, new Intent()).getStringArrayListExtra("permissions"));
		assertEquals(List.of("publish_actions"), answer(RESULT_OK, new Intent()).getStringArrayListExtra("permissions"));
		assertEquals("onLoginSuccess(false, 1, Ann, byte[9216], 48, 48)", Wait.forCall("onLoginSuccess"));
	}
	
	@Test
	public void cancelledOrFailedLoginIsReported() {
		NativeInterface.login(new String[] { "public_profile" }, new String[0]);
		answer(RESULT_CANCELED, new Intent());
		NativeInterface.login(new String[] { "public_profile" }, new String[0]);
		answer(RESULT_OK, new Intent().putExtra("error", "denied"));
		// A cancelled result reports onLoginCancel, an error extra reports onLoginFail with its
		// text, and neither leaves a token.
		assertEquals(List.of("onLoginCancel()", "onLoginFail(denied)"), Engine.calls());
		assertNull(AccessToken.getCurrentAccessToken());
	}
	
	@Test
	public void restoreLoginNeedsACurrentToken() throws Exception {
		// Without a current token, nothing is started and false comes back.
		assertFalse(NativeInterface.restoreLogin());
		signIn();
		assertTrue(NativeInterface.restoreLogin());
		assertEquals("onLoginSuccess(true, 1, Ann, null, 0, 0)", Wait.forCall("onLoginSuccess"));
		Engine.reset();
		Engine.pictureSize = 48;
		// A picture that fails to decode doesn't fail the restore: it is reported as null with
		// size 0 × 0.
		GraphRequest.put("/me", new JSONObject("{id:'1', name:'Ann', picture:{data:{url:'" + pictures + "broken.png'}}}"));
		assertTrue(NativeInterface.restoreLogin());
		assertEquals("onLoginSuccess(true, 1, Ann, null, 0, 0)", Wait.forCall("onLoginSuccess"));
	}
	
	@Test
	public void logoutClearsTheToken() {
		signIn();
		assertTrue(NativeInterface.logout());
		assertNull(AccessToken.getCurrentAccessToken());
		assertEquals(List.of("onLogoutSuccess()"), Engine.calls());
	}
	
	@Test
	public void loadFriendsReportsNamedFriendsWithoutAndWithPictures() {
		// Signed out, loadFriends returns false at once.
		assertFalse(NativeInterface.loadFriends());
		signIn();
		assertTrue(NativeInterface.loadFriends());
		// pictureSize is 0 here, so items come without pictures; friend 3 has no name and is left
		// out.
		Wait.forCall("onLoadFriendsSuccess");
		Engine.pictureSize = 48;
		// At 48 pixels Dee drops out too, because her picture doesn't decode; five calls in all
		// cover both loads.
		assertTrue(NativeInterface.loadFriends());
		Wait.until(() -> Engine.calls().size() == 5);
		assertEquals(List.of("onLoadFriendsItem(2, Bob, null, 0, 0)", "onLoadFriendsItem(4, Dee, null, 0, 0)", "onLoadFriendsSuccess()",
				"onLoadFriendsItem(2, Bob, byte[9216], 48, 48)", "onLoadFriendsSuccess()"), Engine.calls());
	}
	
	@Test
	public void friendsLoadedAgainWhilePicturesDownloadAreReportedForEachLoad() {
		signIn();
		Engine.pictureSize = 48;
		// Holding the gate keeps the first picture download pending while the friends are loaded a
		// second time.
		gate = new CountDownLatch(1);
		NativeInterface.loadFriends();
		Wait.until(() -> downloads.get() == 1);
		NativeInterface.loadFriends();
		// Idles so the second load's main-thread work has run before the gate opens.
		shadowOf(Looper.getMainLooper()).idle();
		gate.countDown();
		Wait.until(() -> Engine.calls().size() == 4);
		List<String> calls = Engine.calls();
		// Sorted because the two loads' reports may interleave in any order; each load still
		// reports Bob and its own success.
		Collections.sort(calls);
		assertEquals(List.of("onLoadFriendsItem(2, Bob, byte[9216], 48, 48)", "onLoadFriendsItem(2, Bob, byte[9216], 48, 48)", "onLoadFriendsSuccess()", "onLoadFriendsSuccess()"), calls);
	}
	
	@Test
	public void feedDialogSharesTheLinkAndReportsEachOutcome() {
		// One success, then a cancel and an error, each mapped to its own callback.
		Intent share = answerEach(() -> NativeInterface.showFeedDialog("Caption", "Text", "https://example.org/game", "https://example.org/p.png"), new Intent());
		assertEquals("Caption", share.getStringExtra("title"));
		assertEquals("https://example.org/game", share.getStringExtra("url"));
		assertEquals(List.of("onFeedDialogSuccess()", "onFeedDialogCancel()", "onFeedDialogFail(offline)"), Engine.calls());
	}
	
	@Test
	public void inviteDialogAsksNonUsersAndTakesNoRecipientsForACancel() {
		// The second success has no request id and is reported as a cancel, so the cancel callback
		// appears twice.
		Intent invite = answerEach(() -> NativeInterface.showInviteDialog("Join", "Play with me", "d"),
				new Intent().putExtra("request", "q1").putStringArrayListExtra("to", new ArrayList<String>(List.of("2", "3"))), new Intent());
		// Invites go only to people who don't use the app.
		assertEquals("APP_NON_USERS", invite.getStringExtra("filters"));
		assertEquals(List.of("onInviteDialogSuccess(q1, [2, 3])", "onInviteDialogCancel()", "onInviteDialogCancel()", "onInviteDialogFail(offline)"), Engine.calls());
	}
	
	@Test
	public void requestDialogGoesToItsRecipientOrToUsers() {
		// Action type 1 with recipient 2 goes to that person as ASKFOR; the second success,
		// without a request id, again counts as a cancel.
		Intent request = answerEach(() -> NativeInterface.showRequestDialog("Life", "Need one", "d", "o1", 1, "2"),
				new Intent().putExtra("request", "q2").putStringArrayListExtra("to", new ArrayList<String>(List.of("2"))), new Intent());
		assertEquals("2", request.getStringExtra("to"));
		assertEquals("ASKFOR", request.getStringExtra("action_type"));
		assertEquals(List.of("onRequestDialogSuccess(q2, [2])", "onRequestDialogCancel()", "onRequestDialogCancel()", "onRequestDialogFail(offline)"), Engine.calls());
		// Type 0 with no recipient goes to app users as SEND, and type 2 is sent as TURN.
		NativeInterface.showRequestDialog("Life", "Have one", "d", "o1", 0, "");
		request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("APP_USERS", request.getStringExtra("filters"));
		assertEquals("SEND", request.getStringExtra("action_type"));
		NativeInterface.showRequestDialog("Life", "Your turn", "d", "o1", 2, "3");
		assertEquals("TURN", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("action_type"));
	}
	
	@Test
	public void loadRequestsReportsEachThroughItsOverload() {
		signIn();
		assertTrue(NativeInterface.loadRequests());
		Wait.forCall("onLoadRequestsSuccess");
		// r1 and r3 report their action types as 1 and 2 with object id and title; r2 uses the
		// shorter overload.
		assertEquals(List.of("onLoadRequestsItem(r1, 2, Bob, Hi, d1, 1, o1, Life)", "onLoadRequestsItem(r2, 3, Cy, Play, d2)", "onLoadRequestsItem(r3, 2, Bob, Go, d3, 2, o2, Move)",
				"onLoadRequestsSuccess()"), Engine.calls());
	}
	
	@Test
	public void deletedRequestIsGoneAndAnUnknownOneFails() {
		signIn();
		assertTrue(NativeInterface.deleteRequest("r1"));
		// Deleting r1 again fails with GraphRequest's unknown-object message, and the later load
		// no longer lists r1.
		NativeInterface.deleteRequest("r1");
		Wait.forCall("onDeleteRequestFail");
		NativeInterface.loadRequests();
		Wait.forCall("onLoadRequestsSuccess");
		assertEquals(List.of("onDeleteRequestSuccess(r1)", "onDeleteRequestFail(r1, Unknown object r1)", "onLoadRequestsItem(r2, 3, Cy, Play, d2)",
				"onLoadRequestsItem(r3, 2, Bob, Go, d3, 2, o2, Move)", "onLoadRequestsSuccess()"), Engine.calls());
	}
	
	@Test
	public void sentScoreIsLoadedBackAndAnEntryWithoutAScoreSkipped() {
		signIn();
		// The sent score is loaded back as Ann's 42, and Cy's entry with score 'lots' is not
		// reported.
		assertTrue(NativeInterface.sendScore(42));
		Wait.forCall("onSendScoreSuccess");
		assertTrue(NativeInterface.loadScores("me"));
		Wait.forCall("onLoadScoresSuccess");
		assertEquals(List.of("onSendScoreSuccess(42)", "onLoadScoresItem(1, Ann, 42)", "onLoadScoresSuccess()"), Engine.calls());
	}
	
	@Test
	public void scoresFailForAnUnknownUserOrAChangedToken() {
		signIn();
		// A path with no entry fails, and its message is passed on as the failure text.
		NativeInterface.loadScores("nobody");
		assertEquals("onLoadScoresFail(Unknown path /nobody/scores)", Wait.forCall("onLoadScoresFail"));
		Engine.reset();
		// A new token set while this load is still pending makes it fail as expired.
		NativeInterface.loadScores("me");
		signIn();
		assertEquals("onLoadScoresFail(AccessToken expired!)", Wait.forCall("onLoadScoresFail"));
	}
}
