// Unity 엔진 대역(stand-in): 엔진은 다시 만들지 않는다. 게임 액티비티의 바탕이 되는 평범한 Activity.
package com.unity3d.player;

import android.app.Activity;

/**
 * An empty body, unlike Unity's, which creates the engine's player view.
 */
public class UnityPlayerActivity extends Activity {
}
