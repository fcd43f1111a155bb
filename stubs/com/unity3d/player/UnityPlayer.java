// Stand-in for the Unity engine's player, not the engine: it draws nothing, and each message to
// Unity's scripts is written to the log under one tag, so runs and tests can read them.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.Surface;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public UnityPlayer(Context context) {
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + ": " + message);
    }

    public void displayChanged(int display, Surface surface) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void quit() {
    }
}
