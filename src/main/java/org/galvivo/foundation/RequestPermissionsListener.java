package org.galvivo.foundation;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;

/**
 * Hands the result of one permissions request to its handler, then removes itself.
 */
public final class RequestPermissionsListener implements ActivityLifecycleListener {
    /**
     * The request code of the permissions request to answer.
     */
    private final int requestCode;

    /**
     * The handler to receive the result.
     */
    private final RequestPermissionsHandler handler;

    /**
     * handler may be null. The result is then dropped, but the listener still removes itself.
     */
    public RequestPermissionsListener(int requestCode, @Nullable RequestPermissionsHandler handler) {
        this.requestCode = requestCode;
        this.handler = handler;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results of other requests go to their own listeners.
        if (requestCode != this.requestCode) return;

        // Any result other than PERMISSION_GRANTED counts as denied. For example, results [0, -1]
        // give statuses [GRANTED, DENIED].
        int[] permissionsStatus = new int[grantResults.length];
        for (int i = 0; i < grantResults.length; ++i) {
            permissionsStatus[i] = (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    ? Foundation.PERMISSION_STATE_GRANTED
                    : Foundation.PERMISSION_STATE_DENIED;
        }

        if (handler != null) {
            handler.onComplete(permissions, grantResults, permissionsStatus);
        }

        // Removal after the first matching result means a repeated result with the same code
        // reaches no one.
        Foundation.removeActivityLifecycleListener(this);
    }

    @Override
    public void onCreate() { }

    @Override
    public void onStart() { }

    @Override
    public void onResume() { }

    @Override
    public void onPause() { }

    @Override
    public void onStop() { }

    @Override
    public void onDestroy() { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
}
