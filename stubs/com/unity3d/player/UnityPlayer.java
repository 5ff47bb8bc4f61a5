/*
 * Stand-in for the Unity engine's UnityPlayer: only the two members that the plug-in reaches by
 * reflection. Unity itself is not rebuilt; this file stays out of the plug-in's jar.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    /** The game's activity; the host sets it. */
    public static Activity currentActivity;

    /** Logs the message that Unity would deliver to the named GameObject. */
    public static void UnitySendMessage(String gameObject, String method, String argument) {
        Log.i(TAG, gameObject + "." + method + "(" + argument + ")");
    }
}
