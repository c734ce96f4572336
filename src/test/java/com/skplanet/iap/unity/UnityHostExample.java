/*
 * Makes once each the calls a game script makes, against a MainActivity started by Robolectric. It
 * prints the return values, the messages that reached the game and the last toast. Inputs come
 * from the appid, pid, method and cancel system properties, which default to empty text and 0.
 */
package com.skplanet.iap.unity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 게임 스크립트 쪽 예제: MainActivity 를 띄우고 게임이 하는 호출을 한 번씩 한다. -Dappid -Dpid -Dmethod -Dcancel */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() {
		String appid = System.getProperty("appid", "");
		String pid = System.getProperty("pid", "");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.test();
		System.out.println("onestorepayrequest: " + MainActivity.onestorepayrequest(appid, pid));
		System.out.println("CommandRequest: " + activity.CommandRequest(appid, pid,
				System.getProperty("method", ""), Integer.parseInt(System.getProperty("cancel", "0"))));
		// sent() idles the main looper first, so messages from posted results appear in this list.
		for (String msg : MainActivityTest.sent()) {
			System.out.println("game got " + msg);
		}
		System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
	}
}
