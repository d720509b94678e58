// Stand-in for the Unity engine's player (not available here): logs the message it would send
// to a scene object.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Only logs; Unity delivers the message to the scene object.
        Log.i("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
    }
}
