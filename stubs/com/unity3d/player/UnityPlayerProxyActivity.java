package com.unity3d.player;

/** Stand-in for Unity's activity, which the notification opens; the game has the real one. */
public class UnityPlayerProxyActivity extends android.app.Activity {
}
