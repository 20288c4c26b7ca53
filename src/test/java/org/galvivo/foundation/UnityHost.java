package org.galvivo.foundation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays Unity's part under Robolectric: the player's activity, Unity's looper thread, and the
 * results that reach Unity's scripts.
 */
public final class UnityHost {
    /**
     * These are public so tests can drive the activity's lifecycle directly.
     */
    public static ActivityController<Activity> controller;
    public static Activity activity;
    private static Handler unity;
    private static final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    private UnityHost() { }

    /**
     * Forgets the plugin's static state, as a new process would, and starts a new Unity thread.
     */
    public static void reset() throws Exception {
        // The fields are private, so they are cleared by reflection. Renaming them in Foundation
        // or UnityThreadHandler breaks reset().
        setStatic(Foundation.class, "fragment", null);
        setStatic(Foundation.class, "unityPlayer", false);
        setStatic(UnityThreadHandler.class, "handler", null);
        // FileProvider keeps the folders of the first test's app, and each test has its own.
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        UnityPlayer.currentActivity = null;
        results.clear();
        // Each reset makes a new looper thread, so a test never posts to a handler bound to the
        // previous one.
        HandlerThread thread = new HandlerThread("Unity");
        thread.start();
        unity = new Handler(thread.getLooper());
    }

    /**
     * Creates a resumed activity, hands it over as UnityPlayer.currentActivity and calls
     * Foundation.start() on the Unity thread.
     */
    public static Activity start() throws Exception {
        reset();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        UnityPlayer.currentActivity = activity;
        onUnity(() -> {
            Foundation.start();
            return null;
        });
        return activity;
    }

    /**
     * Runs the call on the Unity thread and returns its result, running the main looper meanwhile.
     */
    public static <T> T onUnity(Callable<T> call) throws Exception {
        // Up to 1000 rounds of idling the main looper and sleeping 5 ms, about 5 s. This lets
        // calls that wait on the main thread finish, then get() allows one more second.
        FutureTask<T> task = new FutureTask<>(call);
        unity.post(task);
        for (int i = 0; i < 1000 && !task.isDone(); ++i) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return task.get(1, TimeUnit.SECONDS);
    }

    /**
     * The user answers the permissions request that was started last, as the system's dialog would.
     */
    public static void answerPermissions(String[] permissions, int[] results) {
        ShadowActivity shadowActivity = shadowOf(activity);
        // Android reads these extras to turn the activity result into onRequestPermissionsResult.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
    }

    /**
     * A result as a callback hands it to Unity; marked when it comes on another thread.
     */
    public static void deliver(Object result) {
        // Results off the Unity thread are tagged rather than failing here, so the assertion shows
        // where they came from.
        results.add(Looper.myLooper() == unity.getLooper() ? result : "off the Unity thread: " + result);
    }

    /**
     * The next delivered result, waiting for it while the main looper runs.
     */
    public static Object take() throws InterruptedException {
        // 500 polls of 10 ms, about 5 s, each after idling the main looper so posted work can run.
        for (int i = 0; i < 500; ++i) {
            shadowOf(Looper.getMainLooper()).idle();
            Object result = results.poll(10, TimeUnit.MILLISECONDS);
            if (result != null) return result;
        }
        throw new AssertionError("no result reached Unity");
    }

    /**
     * The next result if one has come, or null; the Unity thread gets time to run what it holds.
     */
    public static Object poll() throws Exception {
        // An empty call runs after everything already queued on the Unity thread, so the poll sees
        // those results.
        onUnity(() -> null);
        return results.poll();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
