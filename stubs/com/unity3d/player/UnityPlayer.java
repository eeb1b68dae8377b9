// Stand-in for the Unity engine's UnityPlayer, which the game brings; not the engine. It holds the
// current activity and writes each message meant for the game to Android's log under "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String obj, String method, String message) {
        Log.i("Unity", obj + "." + method + "(" + message + ")");
    }
}
