package org.galvivo.foundation;

import android.content.Intent;

/**
 * Callbacks for the Activity lifecycle events dispatched by FoundationFragment.
 */
public interface ActivityLifecycleListener {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * Every listener gets every request code, so each must ignore codes it did not issue.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
