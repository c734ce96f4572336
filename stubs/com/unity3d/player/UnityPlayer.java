// Unity 엔진 대역(stand-in): 게임 스크립트로 보내는 메시지를 TAG 로 로그에 남겨, 실행이나 테스트가 읽을 수 있게 한다.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "UnityPlayer";

	public static void UnitySendMessage(String gameObject, String method, String message) {
		// This only writes gameObject.method: message to the log, unlike Unity, which delivers the
		// message to that method on the named GameObject in the running game.
		Log.i(TAG, gameObject + "." + method + ": " + message);
	}
}
