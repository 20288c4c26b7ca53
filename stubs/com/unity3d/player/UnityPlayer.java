// Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which the Unity engine supplies at
// run time. It holds only the members the plugin uses and is kept out of the plugin jar.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /**
     * The player's activity, handed over by whoever plays Unity's part.
     */
    public static Activity currentActivity;

    /**
     * Unity would call methodName on the scene's GameObject; the stand-in writes the call to the log.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        android.util.Log.i("Unity", gameObject + "." + methodName + "(\"" + message + "\")");
    }
}
