/*
 * Tests for Foundation under Robolectric. Before each test, UnityHost.start() clears the plugin's
 * static state, builds a resumed activity and starts Foundation on a Unity looper thread. Tests
 * then drive the activity through UnityHost.controller or its shadow and check what listeners,
 * handlers and the "Unity" log tag receive. Recorder turns lifecycle events into strings so that
 * whole sequences can be compared. Results meant for Unity go through UnityHost.deliver and are
 * read back with take(), which also runs the main looper while it waits.
 */
package org.galvivo.foundation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String CONTACTS = "android.permission.READ_CONTACTS";

    private Activity activity;

    /**
     * Writes the lifecycle events it receives.
     */
    static class Recorder implements ActivityLifecycleListener {
        /**
         * Events are kept in order of arrival, and assertions compare whole lists, so order, count
         * and duplicates all matter.
         */
        final List<String> events = new ArrayList<>();
        public void onCreate() { events.add("create"); }
        public void onStart() { events.add("start"); }
        public void onResume() { events.add("resume"); }
        public void onPause() { events.add("pause"); }
        public void onStop() { events.add("stop"); }
        public void onDestroy() { events.add("destroy"); }
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Packs the code, the result and the intent's action into one string, e.g. "result 5
            // -1 picked", where -1 is Activity.RESULT_OK.
            events.add("result " + requestCode + " " + resultCode + " " + data.getAction());
        }
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            events.add("permissions " + requestCode);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test begins with a started Foundation bound to a fresh
        // resumed activity.
        activity = UnityHost.start();
    }

    @Test
    public void startBindsTheUnityPlayerActivityFromUnitysThread() throws Exception {
        assertTrue(Foundation.isStarted());
        assertTrue(Foundation.isUnityPlayer());
        assertSame(activity, Foundation.getRootActivity());
        assertEquals("org.galvivo.foundation", Foundation.getPackageName());
        assertSame(activity.getApplication(), Foundation.getApplication());
        assertSame(activity.getApplicationContext(), Foundation.getApplicationContext());

        // A second start changes nothing.
        final Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // A second start, even with another activity, must keep the first root activity and the
        // Unity player flag.
        UnityHost.onUnity(() -> {
            Foundation.start(other);
            return null;
        });
        assertSame(activity, Foundation.getRootActivity());
        assertTrue(Foundation.isUnityPlayer());
    }

    @Test
    public void startWithAnActivityIsNotUnitysPlayerAndSendsNoMessages() throws Exception {
        // reset() also clears UnityPlayer.currentActivity, so the start below binds only the
        // activity passed in, not Unity's player.
        UnityHost.reset();
        UnityHost.onUnity(() -> {
            Foundation.start(activity);
            return null;
        });
        assertSame(activity, Foundation.getRootActivity());
        assertFalse(Foundation.isUnityPlayer());

        Foundation.unitySendMessage("GameManager", "OnReady", "hello");
        // In the other tests a message shows up as a log line under "Unity"; an empty log here
        // means nothing was sent.
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }

    @Test
    public void startOffALooperThreadFails() throws Exception {
        UnityHost.reset();
        // A plain Thread has no Looper, and start() is expected to throw there. The throwable is
        // caught inside the thread and carried out in this one-element array, because an exception
        // on another thread would not reach JUnit. join() orders the write before the read.
        final Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                Foundation.start();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        thread.start();
        thread.join();
        assertTrue(failure[0] instanceof RuntimeException);
        assertFalse(Foundation.isStarted());
    }

    @Test
    public void lifecycleListenersReceiveTheActivitysEvents() {
        Recorder replayed = new Recorder();
        Recorder plain = new Recorder();
        // The activity is already resumed, so replay hands this listener create, start and resume
        // at once. The plain listener waits for the next real event.
        Foundation.addActivityLifecycleListener(replayed, true);
        Foundation.addActivityLifecycleListener(plain);
        assertEquals(Arrays.asList("create", "start", "resume"), replayed.events);
        assertTrue(plain.events.isEmpty());

        UnityHost.controller.pause().stop().destroy();
        assertEquals(Arrays.asList("create", "start", "resume", "pause", "stop", "destroy"), replayed.events);
        assertEquals(Arrays.asList("pause", "stop", "destroy"), plain.events);
    }

    @Test
    public void replayedListenersGetOnlyTheEventsOfTheActivitysState() {
        // Replay follows the activity's current state. Paused gives create and start, stopped
        // gives only create, destroyed gives nothing. Each listener then receives the real events
        // that come later.
        UnityHost.controller.pause();
        Recorder paused = new Recorder();
        Foundation.addActivityLifecycleListener(paused, true);
        UnityHost.controller.stop();
        Recorder stopped = new Recorder();
        Foundation.addActivityLifecycleListener(stopped, true);
        UnityHost.controller.destroy();
        Recorder destroyed = new Recorder();
        Foundation.addActivityLifecycleListener(destroyed, true);

        assertEquals(Arrays.asList("create", "start", "stop", "destroy"), paused.events);
        assertEquals(Arrays.asList("create", "destroy"), stopped.events);
        assertTrue(destroyed.events.isEmpty());
    }

    @Test
    public void removedListenersGetTheRemainingEventsOnlyOnReplay() {
        Recorder replayed = new Recorder();
        Recorder plain = new Recorder();
        Foundation.addActivityLifecycleListener(replayed);
        Foundation.addActivityLifecycleListener(plain);
        // Removing with replay hands the leaving listener the teardown events pause, stop and
        // destroy at once. Removing without replay hands it nothing. Neither receives the later
        // real pause.
        Foundation.removeActivityLifecycleListener(replayed, true);
        Foundation.removeActivityLifecycleListener(plain);
        assertEquals(Arrays.asList("pause", "stop", "destroy"), replayed.events);

        UnityHost.controller.pause();
        assertEquals(3, replayed.events.size());
        assertTrue(plain.events.isEmpty());
    }

    @Test
    public void listenersChangedDuringADispatchTakeEffectAfterIt() {
        final Recorder added = new Recorder();
        final Recorder replayed = new Recorder();
        // During the pause dispatch, this listener adds two listeners and removes itself. None of
        // these changes touches the pause now being sent. changer gets no stop, added first sees
        // stop, and replayed is replayed for the paused state (create, start) before its real
        // stop.
        final Recorder changer = new Recorder() {
            @Override
            public void onPause() {
                super.onPause();
                Foundation.addActivityLifecycleListener(added);
                Foundation.addActivityLifecycleListener(replayed, true);
                Foundation.removeActivityLifecycleListener(this);
            }
        };
        // Removing itself with replay inside onPause gives it stop and destroy from the replay.
        // The real stop that follows never reaches it, so it ends with exactly three events.
        final Recorder leaver = new Recorder() {
            @Override
            public void onPause() {
                super.onPause();
                Foundation.removeActivityLifecycleListener(this, true);
            }
        };
        Foundation.addActivityLifecycleListener(changer);
        Foundation.addActivityLifecycleListener(leaver);

        UnityHost.controller.pause().stop();
        assertEquals(Arrays.asList("pause"), changer.events);
        assertEquals(Arrays.asList("stop"), added.events);
        assertEquals(Arrays.asList("create", "start", "stop"), replayed.events);
        assertEquals(Arrays.asList("pause", "stop", "destroy"), leaver.events);
    }

    @Test
    public void activitiesStartFromTheFragmentAndResultsReachTheListeners() {
        ShadowActivity shadowActivity = shadowOf(activity);
        // Both overloads must start the activity through the bound activity, where its shadow can
        // see it.
        Foundation.startActivity(new Intent("first"));
        assertEquals("first", shadowActivity.getNextStartedActivity().getAction());
        Foundation.startActivity(new Intent("second"), new Bundle());
        assertEquals("second", shadowActivity.getNextStartedActivity().getAction());

        Recorder recorder = new Recorder();
        Foundation.addActivityLifecycleListener(recorder);
        // Each call hands out a new code, one higher than the last.
        int requestCode = Foundation.getNextRequestCode();
        assertEquals(requestCode + 1, Foundation.getNextRequestCode());
        Foundation.startActivityForResult(new Intent("pick"), requestCode);

        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        assertEquals("pick", started.intent.getAction());
        // The result comes back through the activity and reaches listeners with the original
        // request code.
        shadowActivity.receiveResult(started.intent, Activity.RESULT_OK, new Intent("picked"));
        assertEquals(Arrays.asList("result " + requestCode + " -1 picked"), recorder.events);
    }

    @Test
    public void permissionsAreCheckedForTheApplication() {
        assertEquals(PackageManager.PERMISSION_DENIED, Foundation.checkPermission(CAMERA));
        // Granting the permission to the application is enough to change the answer, so the check
        // is made against the application.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertEquals(PackageManager.PERMISSION_GRANTED, Foundation.checkPermission(CAMERA));

        assertFalse(Foundation.shouldShowRequestPermissionRationale(CAMERA));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertTrue(Foundation.shouldShowRequestPermissionRationale(CAMERA));
    }

    @Test
    public void permissionResultsReachOnlyTheirOwnRequestsHandlerOnce() {
        final List<String> answers = new ArrayList<>();
        Foundation.requestPermissions(new String[]{CAMERA, CONTACTS}, (RequestPermissionsHandler) (permissions, results, statuses) ->
                answers.add(Arrays.toString(permissions) + Arrays.toString(results) + Arrays.toString(statuses)));
        // A permission request shows up as an activity started for result, and its request code is
        // what the answer must carry.
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // The answer is passed straight to the fragment that Foundation attaches under this tag,
        // bypassing the system dialog.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("FoundationFragment");
        String[] permissions = {CAMERA, CONTACTS};
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};

        // A result under a different code is ignored. The second call with the right code is
        // ignored too, because the listener removes itself after the first. Grant results [0, -1]
        // become states [1, 2].
        fragment.onRequestPermissionsResult(requestCode + 1, permissions, results);
        assertTrue(answers.isEmpty());
        fragment.onRequestPermissionsResult(requestCode, permissions, results);
        fragment.onRequestPermissionsResult(requestCode, permissions, results);
        assertEquals(Arrays.asList("[" + CAMERA + ", " + CONTACTS + "][0, -1][1, 2]"), answers);
    }

    @Test
    public void permissionRequestsAnswerUnityWithJsonOnItsThread() throws Exception {
        // The answer reaches Unity as JSON mapping each permission to its state: granted (0)
        // becomes 1 and denied (-1) becomes 2. take() would return an "off the Unity thread"
        // string if the answer came on another thread, so the equality also checks the thread.
        Foundation.requestPermissions(new String[]{CAMERA, CONTACTS}, (UnityMessageHandler) UnityHost::deliver);
        UnityHost.answerPermissions(new String[]{CAMERA, CONTACTS}, new int[]{0, -1});
        assertEquals("{\"" + CAMERA + "\":1,\"" + CONTACTS + "\":2}", UnityHost.take());
    }

    @Test
    public void applicationPublicKeyIsJoinedFromItsEncodedElements() {
        Foundation.setEncodedApplicationPublicKey(null);
        assertNull(Foundation.getApplicationPublicKey());

        // The expected values fit this layout: a two-digit element count, then a four-digit header
        // per element (two digits of slot, two of length), then the bodies in header order. Here
        // "abc" fills slot 01 and "de" fills slot 00, giving "deabc".
        Foundation.setEncodedApplicationPublicKey("02" + "0103" + "0002" + "abc" + "de");
        assertEquals("deabc", Foundation.getApplicationPublicKey());
        // A slot that no header fills is joined as "null".
        Foundation.setEncodedApplicationPublicKey("02" + "0001" + "0001" + "x" + "y");
        assertEquals("ynull", Foundation.getApplicationPublicKey());

        // Each case must give null: a count that is not digits, slot 01 when there is only one
        // element, and a length of 09 with only three characters left.
        for (String malformed : new String[]{"x1", "01" + "0105" + "abcde", "01" + "0009" + "abc"}) {
            Foundation.setEncodedApplicationPublicKey(malformed);
            assertNull(malformed, Foundation.getApplicationPublicKey());
        }
    }

    @Test
    public void storagePathsAndSharedFileUris() {
        assertEquals(activity.getFilesDir().getAbsolutePath(), Foundation.getInternalStoragePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), Foundation.getExternalStoragePath());
        // An unmounted external storage gives no path at all rather than a stale one.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(Foundation.getExternalStoragePath());

        File shared = new File(activity.getCacheDir(), "shared");
        assertEquals(shared.getAbsolutePath(), Foundation.getSharedStoragePath());
        // Asking for the path is enough to create the shared folder under the cache directory.
        assertTrue(shared.isDirectory());

        Foundation.setSharedFileProviderAuthorities("org.galvivo.foundation.foundation.fileprovider");
        assertEquals("content://org.galvivo.foundation.foundation.fileprovider/shared/x.png",
                Foundation.getUriForSharedFile(new File(Foundation.getSharedStorage(), "x.png")).toString());
    }

    @Test
    public void openApplicationSettingsShowsThisPackagesDetails() {
        // The settings screen is opened for this package's own details through a "package:" data
        // URI.
        Foundation.openApplicationSettings();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:org.galvivo.foundation", intent.getDataString());
    }

    @Test
    public void messagesReachUnitysPlayerFromLinkedSendersOnly() {
        Foundation.unitySendMessage("GameManager", "OnReady", "hello");
        Foundation.unitySendMessage(() -> "Player", "OnJump");
        // A sender whose GameObject name is null is dropped. The two-argument form sends an empty
        // string, logged as "".
        Foundation.unitySendMessage(() -> null, "OnLost", "dropped");

        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        assertEquals(Arrays.asList("GameManager.OnReady(\"hello\")", "Player.OnJump(\"\")"), messages);
    }
}
