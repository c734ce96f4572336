/*
 * Runs MainActivity under Robolectric and checks its return codes, toasts and the messages it
 * sends to the game. Messages are read back from the log lines that UnityPlayer writes under its
 * TAG. The static IapPlugin.PAID set and the iap.confirm.url property pick each scenario: whether
 * the product counts as paid, and where receipts are confirmed. Background tasks are made to run
 * inline, and sent() drains the main looper before reading the log. Together these make every
 * reply visible before the assertions.
 */
package com.skplanet.iap.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dodo.ConfirmServer;
import com.skplanet.dodo.IapPlugin;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.net.ServerSocket;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs AsyncTask background work on the calling thread, so a request, including any HTTP
		// confirm call, has finished before the test goes on; the results posted back wait for
		// sent() to idle the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void reset() {
		// PAID and the system property outlive a single test, so they are reset here; otherwise a
		// product marked paid or a server URL would carry into later tests.
		IapPlugin.PAID.clear();
		System.clearProperty("iap.confirm.url");
	}

	/** 게임에 보낸 메시지들 */
	static List<String> sent() {
		// Idling first runs work already posted to the main thread, so messages sent from posted
		// results are logged before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void launchAsksPortraitAndTestCallReachesGame() {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		MainActivity.test();
		// The log line has the form gameObject.method: message, so this expects exactly one
		// message to the onestore object's onestorepurchasecomplete method, carrying testcall.
		assertEquals(List.of("onestore.onestorepurchasecomplete: testcall"), sent());
	}

	@Test
	public void unpaidPurchaseShowsToast() {
		// The call returns 0 even though the plugin answers not paid; sent() is called only to
		// flush the main looper so that the toast is shown before it is checked.
		assertEquals(0, MainActivity.onestorepayrequest("app", "coin100"));
		sent();
		assertEquals("Failed to request to purchase a item", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void purchaseRequestErrors() {
		assertEquals(-1, MainActivity.onestorepayrequest("app", ""));
		// A missing activity must also give -1.
		MainActivity.mActivity = null;
		assertEquals(-1, MainActivity.onestorepayrequest("app", "coin100"));
	}

	@Test
	public void paidPurchaseIsConfirmedByServer() throws Exception {
		HttpServer server = ConfirmServer.start();
		try {
			// The server listens on a port picked by the system, so the URL is built from the port
			// it actually got.
			System.setProperty("iap.confirm.url",
					"http://127.0.0.1:" + server.getAddress().getPort() + "/digitalsignconfirm.iap");
			// Once the product is in PAID, the plugin issues a txid and a matching receipt, which
			// ConfirmServer accepts with status 0; the test expects the game to receive that same
			// 0.
			IapPlugin.PAID.add("coin100");
			assertEquals(0, MainActivity.onestorepayrequest("app", "coin100"));
			assertEquals(List.of("onestore.onestorepurchasecomplete: 0"), sent());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void unreachableConfirmServerAnswersMinusOne() throws Exception {
		int port;
		// Port 0 gets a free loopback port, and closing the socket when try ends leaves nothing
		// listening there, so the confirm request fails and the game is expected to get -1.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		System.setProperty("iap.confirm.url", "http://127.0.0.1:" + port + "/digitalsignconfirm.iap");
		IapPlugin.PAID.add("coin100");
		MainActivity.onestorepayrequest("app", "coin100");
		assertEquals(List.of("onestore.onestorepurchasecomplete: -1"), sent());
	}

	@Test
	public void commandAnswersGame() {
		// An unpaid product makes the plugin answer code 9002, so the single message must contain
		// the request text after From: and Response.toString() after To:.
		assertEquals(0, activity.CommandRequest("app", "coin100", "request_purchase_history", 0));
		List<String> msgs = sent();
		assertEquals(1, msgs.size());
		assertTrue(msgs.get(0), msgs.get(0).startsWith("onestore.CommandComplete: onResponse() \nFrom:{"));
		assertTrue(msgs.get(0), msgs.get(0).contains("\nTo:Response{code:9002"));
	}

	@Test
	public void commandWithoutMethodReportsError() {
		// An empty method makes the plugin call onError with code 9001. The regex uses (?s) so
		// that msg may span lines, and .+ because the error text has spaces.
		assertEquals(-1, activity.CommandRequest("app", "coin100", "", 0));
		List<String> msgs = sent();
		assertEquals(1, msgs.size());
		assertTrue(msgs.get(0), msgs.get(0).matches("(?s)onestore\\.onestorepurchasecomplete: onError\\(\\) identifier:\\S+ code:\\S+ msg:.+"));
	}

	@Test
	public void converterRejectsTextThatIsNotJson() {
		assertNull(ConverterFactory.getConverter().fromJson("not json"));
		assertNull(ConverterFactory.getConverter().fromJson2VerifyReceipt("not json"));
	}
}
