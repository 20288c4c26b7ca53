package org.galvivo.foundation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import java.io.File;

/**
 * This class is a facade for the Android platform used by the native plugin.
 */
public final class Foundation {
    /**
     * The encoded application public key.
     */
    private static String encodedApplicationPublicKey;

    /**
     * Authorities of the FileProvider used for the shared folder.
     */
    private static String sharedFileProviderAuthorities;

    /**
     * The permission is not authorized.
     */
    public static final int PERMISSION_STATE_UNAUTHORIZED = 0;

    /**
     * The permission is granted.
     */
    public static final int PERMISSION_STATE_GRANTED = 1;

    /**
     * The permission is denied.
     */
    public static final int PERMISSION_STATE_DENIED = 2;

    /**
     * Set the encoded application public key.
     * @param encodedKey The encoded application public key.
     */
    public static void setEncodedApplicationPublicKey(@Nullable String encodedKey) {
        // Stored as given; decoding happens only in getApplicationPublicKey, so a malformed value
        // fails there, not here.
        encodedApplicationPublicKey = encodedKey;
    }

    /**
     * Get application public key.
     * @return Application public key or null in case is not specified.
     */
    @Nullable
    public static String getApplicationPublicKey() {
         // An application public key is not defined.
        if (encodedApplicationPublicKey == null || encodedApplicationPublicKey.isEmpty()) {
            Log.d("Foundation", "application public key is not specified");
            return null;
        }

        try {
            // The first two characters are a decimal element count, so at most 99 elements; a
            // non-digit prefix throws and ends in the catch below.
            int elementCount = Integer.parseInt(encodedApplicationPublicKey.substring(0, 2));

            int[] indices = new int[elementCount + 1];
            String[] elements = new String[elementCount];

            // Layout: 2-char count, then one 4-char header per element (2-char target index,
            // 2-char length), then the element bodies packed in header order. Bodies start right
            // after the last header.
            int position = 2 + elementCount * 4;
            for (int index = 0; index < elementCount; ++index) {
                // Example: "02"+"0103"+"0002"+"abc"+"de" gives bodies from position 10; header 0
                // puts "abc" in slot 1, header 1 puts "de" in slot 0.
                int elementIndex = 2 + index * 4;
                indices[index] = Integer.parseInt(encodedApplicationPublicKey.substring(elementIndex, 2 + elementIndex));
                int elementSize = Integer.parseInt(encodedApplicationPublicKey.substring(2 + elementIndex, 4 + elementIndex));
                // The target index must be below elementCount, or this throws and null is
                // returned.
                elements[indices[index]] = encodedApplicationPublicKey.substring(position, position + elementSize);
                position += elementSize;
            }

            // Slots are joined in index order, not header order, so the example above gives
            // "deabc". A slot no header filled is appended as the text "null".
            String applicationPublicKey = "";
            for (int index = 0; index < elementCount; ++index) {
                applicationPublicKey += elements[index];
            }

            return applicationPublicKey;
        } catch (Throwable e) {
            Log.e("Foundation", "failed to get the application public key");
            return null;
        }
    }

    /**
     * Initialize all modules and features.
     */
    public static void start() {
        // Falls back to UnityPlayer.currentActivity.
        start(null);
    }

    /**
     * Initialize all modules and features.
     * @param activity A reference Android activity registered within the AndroidManifest.xml.
     */
    public static void start(@Nullable Activity activity) {
        // A second start is a no-op, even with a different activity.
        if (Foundation.isStarted()) return;

        // Getting Unity Main Thread Looper to use for MessageQueue.
        Looper unityThreadLooper = Looper.myLooper();

        // An error was occur during calling the method from the main Unity thread.
        if (unityThreadLooper == null) {
            throw new RuntimeException("Failed to start Foundation module because unity thread Looper is not defined");
        }

        UnityThreadHandler.setLooper(unityThreadLooper);

        // Reset before the lookup so it is true only when the activity came from UnityPlayer; an
        // activity passed in leaves it false and unitySendMessage does nothing.
        unityPlayer = false;

        // In case the main application activity is not defined...
        if (activity == null) {
            // Attempt to init the application using a lookup way. In case it is called
            // from the Unity player.
            try {
                // Reading UnityPlayer can throw when the Unity runtime is absent; that is
                // rethrown, so start fails instead of running half set up.
                activity = UnityPlayer.currentActivity;
                if (activity != null)
                {
                    unityPlayer = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();

                throw new RuntimeException(e);
            }
        }

        // Creating own internal fragment bound to the root activity.
        fragment = new FoundationFragment();
        // Blocks until the fragment is attached on the main thread; a null activity leaves it
        // unattached.
        fragment.bindToActivity(activity);
    }

    /**
     * Get a value indicating whether the facade has been initialized.
     * @return TRUE in case the facade is ready to use. Otherwise, FALSE.
     */
    public static boolean isStarted(){
        // True once the fragment exists, even if it has no activity.
        return fragment != null;
    }

    /**
     * Get a value indicating whether the plugin is launched from the Unity 3D player.
     * @return TRUE in case the modules is created within from the Unity 3D player runtime.
     * Otherwise, FALSE.
     */
    public static boolean isUnityPlayer() {
        return unityPlayer;
    }

    /**
     * Get root activity. This method should return activity instance from which the plugin bootstraps.
     * @return Activity instance.
     */
    public static Activity getRootActivity() {
        // Requires start(); before it this throws. After start with no activity it returns null,
        // and the helpers below that dereference it throw.
        return fragment.getActivity();
    }

    /**
     * Get applicantion package name.
     * @return The applicantion package name.
     */
    public static String getPackageName() {
        return getRootActivity().getPackageName();
    }

    /**
     * Get the application instance.
     * @return Application instance.
     */
    public static Application getApplication() {
        return getRootActivity().getApplication();
    }

    /**
     * Get an application context.
     * @return Application context.
     */
    public static Context getApplicationContext() {
        return getRootActivity().getApplicationContext();
    }

    /**
     * Add callbacks for Activity lifecycle events to the dispatcher.
     * @param listener Listener to be added.
     */
    public static void addActivityLifecycleListener(@NonNull ActivityLifecycleListener listener) {
        fragment.addActivityLifecycleListener(listener);
    }

    /**
     * Add callbacks for Activity lifecycle events to the dispatcher.
     * @param listener Listener to be added.
     * @param retryEvents TRUE in case the listener should receive all active events. For example,
     * if a listener was added during 'onCreate', than it will receive 'onCreate' and 'onStart' events
     * as well.
     */
    public static void addActivityLifecycleListener(@NonNull ActivityLifecycleListener listener, boolean retryEvents) {
        fragment.addActivityLifecycleListener(listener, retryEvents);
    }

    /**
     * Remove callbacks for Activity lifecycle events from the dispatcher.
     * @param listener Listener to be removed.
     */
    public static void removeActivityLifecycleListener(@NonNull ActivityLifecycleListener listener) {
        fragment.removeActivityLifecycleListener(listener);
    }

    /**
     * Remove callbacks for Activity lifecycle events from the dispatcher.
     * @param listener Listener to be removed.
     * @param retryEvents TRUE in case the listener should receive the remaining events. For example,
     * if a listener was removed while started, than it will receive 'onPause', 'onStop' and 'onDestroy'
     * events as well.
     */
    public static void removeActivityLifecycleListener(@NonNull ActivityLifecycleListener listener, boolean retryEvents) {
        fragment.removeActivityLifecycleListener(listener, retryEvents);
    }

    /**
     * This method can be used from non-activity context to start an activity by a given intent.
     * @param intent The Intent of the activity to start.
     */
    public static void startActivity(Intent intent) {
        fragment.startActivity(intent);
    }

    /**
     * This method can be used from non-activity context to start an activity by a given intent.
     * @param intent The Intent of the activity to start.
     * @param bundle Additional options for how the Activity should be started.
     */
    public static void startActivity(Intent intent, Bundle bundle) {
        fragment.startActivity(intent, bundle);
    }

    /**
     * This method can be used from non-activity context to start an activity that we would like to
     * receive a result from.
     * @param intent The intent to start.
     * @param requestCode If >= 0, this code will be returned in onActivityResult() when the activity exits.
     */
    public static void startActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Get an internal request code required to start an activity for a result.
     * @return An internal request code.
     */
    public static int getNextRequestCode() {
        // Codes start at 1024 and grow by one per call.
        return requestCodeCounter++;
    }

    /**
     * Get absolute path to the application specific files directory on the internal filesystem.
     * @return The files directory or null in case failed to get path to internal storage.
     */
    @Nullable
    public static String getInternalStoragePath() {
        Activity activity = Foundation.getRootActivity();
        if (activity == null) {
            return null;
        }

        try {
            return activity.getApplicationContext().getFilesDir().getAbsolutePath();
        } catch (Throwable e) {
            Log.e("Foundation", "Failed to get path to internal storage");
            return null;
        }
    }

    /**
     * Get absolute path to the specific external storage directory.
     * @return The external storage directory or null in case failed to get path to external storage.
     */
    @Nullable
    public static String getExternalStoragePath() {
        // Checks whether an external storage is mounted.
        try {
            // Only a mounted state counts; read-only or removed media return null.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return null;
            }
        } catch (Throwable e) {
            Log.e("Foundation", "Failed to get path to external storage");
            return null;
        }

        // An external file storage is available.
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            // An empty path is treated like a failure.
            if (path != null && path.length() != 0) return path;

            Log.e("Foundation", "Failed to get path to external storage");
            return null;
        } catch (Throwable e) {
            Log.e("Foundation", "Failed to get path to external storage");
            return null;
        }
    }

    /**
     * Open the system settings screen of this application.
     */
    public static void openApplicationSettings() {
        Intent intent = new Intent();
        // Opens this package's entry in the system app details screen.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Get permission access level.
     * @param permission Manifest permission to request.
     * @return The result of checkSelfPermission, or 0 in case Android version is less than Marshmallow.
     */
    public static int checkPermission(String permission) {
        // Do not check a permission in case Android version less than Marshmallow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return PERMISSION_STATE_UNAUTHORIZED;

        // Check a permission.
        return checkSelfPermissionInternal(permission);
    }

    /**
     * Kept separate so the API 23 call is reached only after the version check above.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static int checkSelfPermissionInternal(String permission) {

        // Checked against the application context, so it does not need the activity.
        return Foundation.getApplicationContext().checkSelfPermission(permission);

    }

    /**
     * Get a value which indicates does application should display user rationale for requesting a permission.
     * @param permission A method string for which to return a permission rationale.
     * @return TRUE in case user should be explained why a permission is required.
     */
    public static boolean shouldShowRequestPermissionRationale(String permission) {
        // Do not run a method in case Android version less than Marshmallow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        // Check a permission.
        return shouldShowRequestPermissionRationaleInternal(permission);
    }

    /**
     * Call only on API 23 and above; it calls an activity method added in API 23 without its own
     * check.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean shouldShowRequestPermissionRationaleInternal(String permission) {
         return Foundation.getRootActivity().shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Request a dangerous permission(s). The @see callback is invoked with the user's response
     * which is either 'PackageManager.PERMISSION_GRANTED' or PackageManager.PERMISSION_DENIED.
     * @param permissions Array of permissions being requested.
     * @param handler Callback invoked when the activity has been resumed to return the user’s
     * choices on the permissions.
     */
    public static void requestPermissions(@NonNull String[] permissions, @Nullable RequestPermissionsHandler handler) {
        // Call this method only for android version 6+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The listener is registered before the request so the result cannot arrive with no
            // one listening.
            requestPermissionsInternal(permissions, handler);
            return;
        }

        // Below API 23 there is nothing to ask, and with no handler nothing to report.
        if (handler == null) return;

        // For android versions before marshmallow -> all permissions are granted
        int[] results = new int[permissions.length];
        int[] permissionsStatus = new int[permissions.length];
        for (int i = 0; i < permissions.length; ++i) {
            // The result of permission requesting.
            results[i] = PackageManager.PERMISSION_GRANTED;
            // All permissions for Android versions before marshmallow are granted.
            permissionsStatus[i] = PERMISSION_STATE_GRANTED;
        }

        // Runs synchronously on the caller's thread, unlike the API 23 path, which answers from a
        // fragment callback.
        handler.onComplete(permissions, results, permissionsStatus);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissionsInternal(String[] permissions, RequestPermissionsHandler handler) {
        // A fresh code per request lets the listener tell its own result apart from other
        // requests.
        int requestCode = Foundation.getNextRequestCode();
        Foundation.addActivityLifecycleListener(new RequestPermissionsListener(requestCode, handler));
        fragment.requestPermissions(permissions, requestCode);
    }

    /**
     * Request a dangerous permission(s). The @see callback is invoked with the user's response which is either
     * 'PackageManager.PERMISSION_GRANTED' or PackageManager.PERMISSION_DENIED.
     * @param permissions Array of permissions being requested.
     * @param callback Callback invoked when the activity has been resumed to return the user’s choices on the permissions.
     */
    public static void requestPermissions(@NonNull String[] permissions, @Nullable final UnityMessageHandler callback) {
        requestPermissions(permissions, new RequestPermissionsHandler() {
            @Override
            public void onComplete(String[] permissions, int[] results, int[] permissionsStatus) {
                JsonObject permissionsObject = new JsonObject();
                if (permissions != null && permissions.length > 0) {
                    for (int i = 0; i < permissions.length; ++i) {
                        // Keys are permission names, values the PERMISSION_STATE_* codes; an empty
                        // or null array sends "{}".
                        permissionsObject.addProperty(permissions[i], permissionsStatus[i]);
                    }
                }

                // Posted to the Unity thread because the result arrives on the main thread.
                UnityThreadHandler.post(callback, permissionsObject);
            }
        });
    }

    /**
     * Set authorities of the FileProvider used for the shared folder.
     * @param authorities Authorities of a FileProvider defined in a @{link <provider>} element. Must
     * match the authority component in the URI.
     */
    public static void setSharedFileProviderAuthorities(String authorities) {
        sharedFileProviderAuthorities = authorities;
    }

    @NonNull
    public static File getSharedStorage() {
        // Created under the cache dir, so the system may clear its contents; mkdirs runs on every
        // call and its result is not checked.
        File directory = new File(getApplicationContext().getCacheDir(), "shared");
        directory.mkdirs();
        return directory;
    }

    /**
     * Get path to the shared cache folder.
     * @return Path to the root folder.
     */
    @Nullable
    public static String getSharedStoragePath() {
        return getSharedStorage().getAbsolutePath();
    }

    @NonNull
    public static Uri getUriForSharedFile(File file) {
        // The authorities must match a provider declared in the manifest and set by
        // setSharedFileProviderAuthorities first, and the file must lie under a path that provider
        // shares.
        return FileProvider.getUriForFile(getApplicationContext(), sharedFileProviderAuthorities, file);
    }

    /**
     * Send message to unity.
     * @param gameObject Name of the 'GameObject' in the scene to send the message to.
     * @param methodName The name of a method to send a message to.
     * @param args The message argument to send to the script.
     */
    public static void unitySendMessage(@NonNull String gameObject, @NonNull String methodName, @Nullable String args) {
        // Null becomes "" so the log line and Unity always get a string.
        if (args == null) args = "";
        Log.d("Foundation", "Call '%s.%s(\"%s\")'", gameObject, methodName, args);

        // Outside the Unity player the message is only logged.
        if (!unityPlayer) {
            return;
        }

        UnityPlayer.UnitySendMessage(gameObject, methodName, args);
    }

    /**
     * Send message to unity.
     * @param gameObject Name of the 'GameObject' in the scene to send the message to.
     * @param methodName The name of a method to send a message to.
     */
    public static void unitySendMessage(@NonNull String gameObject, @NonNull String methodName) {
        unitySendMessage(gameObject, methodName, null);
    }

    /**
     * Send message to the unity side from class who implements @see UnityMessageSender.
     * @param sender Message sender which linked with Unity Game Object.
     * @param methodName The name of a method to send a message to.
     * @param args The message argument to send to the script.
     */
    public static void unitySendMessage(@NonNull UnityMessageSender sender, @NonNull String methodName, @Nullable String args) {
        String gameObjectName = sender.getGameObjectName();
        // A sender with no GameObject name is logged and dropped.
        if (gameObjectName == null) {
            Log.e("Foundation", "Failed to call '%s.%s(\"%s\")'\nSender is not linked to Unity GameObject", sender.getClass().toString(), methodName, args);
            return;
        }

        unitySendMessage(gameObjectName, methodName, args);
    }

    /**
     * Send message to the unity side from class who implements @see UnityMessageSender.
     * @param sender Message sender which linked with Unity Game Object.
     * @param methodName The name of a method to send a message to.
     */
    public static void unitySendMessage(@NonNull UnityMessageSender sender, @NonNull String methodName) {
        unitySendMessage(sender, methodName, null);
    }

    /**
     * Counter of dynamically created request codes.
     */
    private static int requestCodeCounter = 1024;

    /**
     * A value indicating whether a native plugin is launched from unity3d engine.
     */
    private static boolean unityPlayer;

    /**
     * Native plugin root activity bind fragment.
     */
    private static FoundationFragment fragment;
}
