package org.galvivo.foundation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.galvivo.foundation.dialogs.ShareDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part under Robolectric: starts Foundation on a Unity thread with the player's
 * activity, calls a few jobs as Unity's scripts would and prints what comes back.
 * Not part of the test suite: run it by name (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationExample {
    @Test
    public void run() throws Exception {
        // UnityHost.start() makes the resumed activity Unity's current one and starts Foundation
        // on the Unity thread, so every call below finds it bound.
        Activity activity = UnityHost.start();
        System.out.println("started: " + Foundation.isStarted() + ", from Unity's player: " + Foundation.isUnityPlayer());

        // A message to a GameObject reaches Unity's player.
        UnityHost.onUnity(() -> {
            // Under Robolectric, messages to Unity's player land in the "Unity" log tag, which the
            // loop below prints.
            Foundation.unitySendMessage("GameManager", "OnReady", "hello");
            return null;
        });
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity got: " + item.msg);
        }

        // A permission request; the user allows it in the system's dialog.
        final String camera = "android.permission.CAMERA";
        UnityHost.onUnity(() -> {
            Foundation.requestPermissions(new String[]{camera}, (UnityMessageHandler) UnityHost::deliver);
            return null;
        });
        // 0 is PackageManager.PERMISSION_GRANTED. take() then waits for the JSON that the handler
        // delivers on the Unity thread.
        UnityHost.answerPermissions(new String[]{camera}, new int[]{0});
        System.out.println("permissions: " + UnityHost.take());

        // A text share; the user picks an app in the chooser.
        ShadowActivity shadowActivity = shadowOf(activity);
        UnityHost.onUnity(() -> {
            ShareDialog.shareText("Share with", "I scored 42", UnityHost::deliver);
            return null;
        });
        // The chooser is started for a result, and its EXTRA_INTENT carries the shared text.
        Intent chooser = shadowActivity.getNextStartedActivityForResult().intent;
        System.out.println("chooser shows: " + chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // RESULT_OK from the chooser becomes SHARE_DIALOG_RESULT_OK.
        shadowActivity.receiveResult(chooser, Activity.RESULT_OK, null);
        System.out.println("share result: " + UnityHost.take() + " (SHARE_DIALOG_RESULT_OK is " + ShareDialog.SHARE_DIALOG_RESULT_OK + ")");
    }
}
