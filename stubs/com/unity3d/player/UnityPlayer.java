/*
 * Stand-in for the Unity engine's player (the engine is not rebuilt here):
 * UnitySendMessage logs the message it would send to the game's scripts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static Activity currentActivity;

	/**
	 * This stub only logs, while Unity calls the method on the named GameObject.
	 */
	public static void UnitySendMessage(String gameObject, String method, String arg) {
		Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + method + ", \"" + arg + "\")");
	}
}
