package org.galvivo.foundation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment is bound to Unity player activity to get the Activity Lifecycle callbacks.
 */
public final class FoundationFragment extends Fragment {
    /**
     * States are ordered so the >= and < checks in add/remove can tell which events have already
     * happened; PAUSED..DESTROYED sit above RESUMED, so a paused activity still counts as created
     * and started.
     */
    public final static int ACTIVITY_STATE_NONE = 0;
    public final static int ACTIVITY_STATE_CREATED = 1;
    public final static int ACTIVITY_STATE_STARTED = 2;
    public final static int ACTIVITY_STATE_RESUMED = 3;
    public final static int ACTIVITY_STATE_PAUSED = 4;
    public final static int ACTIVITY_STATE_STOPPED = 5;
    public final static int ACTIVITY_STATE_DESTROYED = 6;

    /**
     * The current activity state.
     */
    private int activityState;

    /**
     * An event dispatcher for Activity lifecyle callbacks.
     */
    private List<ActivityLifecycleListener> lifecycleListeners;

    /**
     * The flag indicating whether the lifecycle callbacks are dispatching.
     */
    private boolean dispatchingEvents;

    /**
     * List with listener instances to be added after the end of the event dispatching.
     */
    private List<ActivityLifecycleListener> pendingAddedListeners;

    /**
     * List with listener instances to be removed after the end of the event dispatching.
     */
    private List<ActivityLifecycleListener> pendingRemovedListeners;

    /**
     * Pending listeners that were added or removed with their events to be sent.
     */
    private List<ActivityLifecycleListener> pendingAddedRetryListeners;
    private List<ActivityLifecycleListener> pendingRemovedRetryListeners;

    /**
     * Monitor used to wait for binding on the main thread.
     */
    private final Object lock = new Object();

    /**
     * Create an event dispather listener class.
     */
    public FoundationFragment() {
        // Create an event dispather listener class.
        lifecycleListeners = new ArrayList<ActivityLifecycleListener>();

        // Initialize a collection with listener instances to be added after
        // the end of the event dispatching.
        this.pendingAddedListeners = new ArrayList<ActivityLifecycleListener>();

        // Initialize a collection with listener instances to be removed after
        // the end of the event dispatching.
        this.pendingRemovedListeners = new ArrayList<ActivityLifecycleListener>();
        this.pendingAddedRetryListeners = new ArrayList<ActivityLifecycleListener>();
        this.pendingRemovedRetryListeners = new ArrayList<ActivityLifecycleListener>();

        // The default activity state.
        activityState = ACTIVITY_STATE_NONE;
        dispatchingEvents = false;

        // Keep the fragment instance across configuration changes.
        setRetainInstance(true);
    }

    /**
     * Attach to the root activity.
     * @param activity Activity instance.
     */
    public void bindToActivity(@Nullable final Activity activity) {
        // An attach or detach from acitivity is called within the main UI thread.
        if (MainThreadHandler.isInThread()) {
            // Already on the main thread: attach directly, since posting and waiting here would
            // block forever.
            attachToActivity(activity);
            return;
        }

        // Send request to bind to activity within UI thread
        // and wait for the thread to finish calling.
        try
        {
            // The post happens while holding the lock, and the runnable must take the same lock to
            // notify, so notify cannot come before wait releases it.
            synchronized(lock) {
                final boolean[] attached = {false};
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        attachToActivity(activity);
                        synchronized(lock) {
                            attached[0] = true;
                            lock.notifyAll();
                        }
                    }
                });
                // A wakeup can also come without the runnable having run, so wait until it has.
                while (!attached[0]) lock.wait();
            }
        }
        catch (InterruptedException e)
        {
            Log.e("FoundationFragment", "Failed to bind to root activity");
            e.printStackTrace();
        }
    }

    private void attachToActivity(@Nullable Activity activity) {
        // Nothing to do in case we are attaching to the same activity.
        Activity currentActivity = this.getActivity();
        // Reattaching to the same activity, or detaching when already detached, does nothing.
        if (currentActivity == activity) return;

        // The current fragmen is attached to other activity or not attached
        // to ant other activity. Try detached our fragment from exist activity
        // in order to attach to the new one.
        if (currentActivity != null) {
            FragmentManager fragmentManager = currentActivity.getFragmentManager();
            fragmentManager.beginTransaction().remove(this).commit();
            // Run now so getActivity() reflects the removal before adding to the next activity.
            fragmentManager.executePendingTransactions();
        }

        if (activity != null) {
            // Update our fragment activity instance and start the activity
            // lifecycle.
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager.beginTransaction().add(this, "FoundationFragment").commit();
            // Executed synchronously, so by return the lifecycle callbacks up to the activity's
            // current state have run.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Add callbacks for Activity lifecycle events to the dispatcher.
     * @param listener Listener to be added.
     */
    public void addActivityLifecycleListener(@NonNull ActivityLifecycleListener listener) {
        this.addActivityLifecycleListener(listener, false);
    }

    /**
     * Add callbacks for Activity lifecycle events to the dispatcher.
     * @param listener Listener to be added.
     * @param retryEvents TRUE in case the listener should receive all active events.
     * For example, if a listener was added during 'onCreate', than it will receive
     * 'onCreate' and 'onStart' events as well.
     */
    public void addActivityLifecycleListener(@NonNull ActivityLifecycleListener listener, boolean retryEvents) {
        // Add listener to the event dispatcher collection
        // when no active dispatching is running.
        synchronized(this) {
            // Changing lifecycleListeners while a dispatch loop walks it would throw
            // ConcurrentModificationException, so the change is queued.
            if (this.dispatchingEvents) {
                // To avoid index checks we will add the listener to the
                // post-added collection.
                this.pendingAddedListeners.add(listener);
                // Queued listeners get their event replay when they are added later.
                if (retryEvents) this.pendingAddedRetryListeners.add(listener);
                return;
            }

            // Add the new listener to the collection.
            this.lifecycleListeners.add(listener);

            // Send all active event to the new listener instance.
            if (retryEvents) {
                // Replays the events in the order the activity went through them, leaving out
                // those its pause, stop or destroy has undone.
                if (this.activityState >= FoundationFragment.ACTIVITY_STATE_CREATED && this.activityState < FoundationFragment.ACTIVITY_STATE_DESTROYED) {
                    listener.onCreate();
                }
                if (this.activityState >= FoundationFragment.ACTIVITY_STATE_STARTED && this.activityState < FoundationFragment.ACTIVITY_STATE_STOPPED) {
                    listener.onStart();
                }
                if (this.activityState == FoundationFragment.ACTIVITY_STATE_RESUMED) {
                    listener.onResume();
                }
            }
        }
    }

    /**
     * Remove callbacks for Activity lifecycle events from the dispatcher.
     * @param listener Listener to be removed.
     */
    public void removeActivityLifecycleListener(@NonNull ActivityLifecycleListener listener) {
        this.removeActivityLifecycleListener(listener, false);
    }

    /**
     * Remove callbacks for Activity lifecycle events from the dispatcher.
     * @param listener Listener to be removed.
     * @param retryEvents TRUE in case the listener should receive the remaining events.
     * For example, if a listener was removed while started, than it will receive
     * 'onPause', 'onStop' and 'onDestroy' events as well.
     */
    public void removeActivityLifecycleListener(@NonNull ActivityLifecycleListener listener, boolean retryEvents) {
        // Remove listener from the event dispatcher collection
        // when no active dispatching is running.
        synchronized(this) {
            // Same deferral as in add, for the same iteration reason.
            if (this.dispatchingEvents) {
                // To avoid index checks we will add the listener
                // to the post-removed collection.
                this.pendingRemovedListeners.add(listener);
                if (retryEvents) this.pendingRemovedRetryListeners.add(listener);
                return;
            }

            // Remove the listener from the collection.
            this.lifecycleListeners.remove(listener);

            // Send the remaining events to the removed listener instance.
            if (retryEvents) {
                // Sends only the teardown events not yet seen; a destroyed activity sends none.
                if (this.activityState < FoundationFragment.ACTIVITY_STATE_PAUSED) {
                    listener.onPause();
                }
                if (this.activityState < FoundationFragment.ACTIVITY_STATE_STOPPED) {
                    listener.onStop();
                }
                if (this.activityState < FoundationFragment.ACTIVITY_STATE_DESTROYED) {
                    listener.onDestroy();
                }
            }
        }
    }

    /**
     * Add and remove listeners from event dispatcher in case
     * events are not dispatching.
     */
    private void flushPendingListeners() {
        // Remove the collected listener instances from
        // the event dispatcher.
        if (this.pendingRemovedListeners.size() > 0) {
            // Removals run before additions, so a listener both removed and added in one dispatch
            // stays registered.
            for (ActivityLifecycleListener listener : this.pendingRemovedListeners)
                this.removeActivityLifecycleListener(listener, this.pendingRemovedRetryListeners.contains(listener));

            // These calls run with dispatchingEvents false, so they apply at once instead of
            // re-queuing.
            this.pendingRemovedListeners.clear();
            this.pendingRemovedRetryListeners.clear();
        }

        // Add the collected listener instances to the
        // event dispatcher.
        if (this.pendingAddedListeners.size() > 0) {
            for (ActivityLifecycleListener listener : this.pendingAddedListeners)
                this.addActivityLifecycleListener(listener, this.pendingAddedRetryListeners.contains(listener));

            this.pendingAddedListeners.clear();
            this.pendingAddedRetryListeners.clear();
        }
    }

    /**
     * Called when the activity is starting.
     * @param savedInstanceState Ignored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The state is set before dispatch so listeners added during it see the new state.
        super.onCreate(savedInstanceState);

        // Indicate that an activity is created.
        this.activityState = FoundationFragment.ACTIVITY_STATE_CREATED;

        // Dispatch the event to the listener instances.
        this.dispatchingEvents = true;
        // The flag is not set under the monitor that add/remove use; it relies on all of them
        // running on the main thread.
        Log.d("FoundationFragment", "send 'onCreate' to %d listeners", this.lifecycleListeners.size());
        for (ActivityLifecycleListener listener : this.lifecycleListeners)
            listener.onCreate();

        // Completing the event dispatching.
        this.dispatchingEvents = false;

        this.flushPendingListeners();
    }

    /**
     * Called when the Activity is becoming visible to the user.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Indicate that an activity is started.
        this.activityState = FoundationFragment.ACTIVITY_STATE_STARTED;

        // Send 'onStart' message to the event dispatcher.
        this.dispatchingEvents = true;
        Log.d("FoundationFragment", "send 'onStart' to %d listeners", this.lifecycleListeners.size());
        for (ActivityLifecycleListener listener : this.lifecycleListeners)
            listener.onStart();

        this.dispatchingEvents = false;

        this.flushPendingListeners();
    }

    /**
     * Called when the Activity has become visible to the user.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Indicate that an activity is resumed.
        this.activityState = FoundationFragment.ACTIVITY_STATE_RESUMED;

        // Send 'onResume' message to the event dispatcher.
        this.dispatchingEvents = true;
        Log.d("FoundationFragment", "send 'onResume' to %d listeners", this.lifecycleListeners.size());
        for (ActivityLifecycleListener listener : this.lifecycleListeners)
            listener.onResume();

        this.dispatchingEvents = false;

        this.flushPendingListeners();
    }

    /**
     * Called when the Fragment is no longer resumed. This is generally
     * tied to Activity.onPause() of the containing Activity's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Indicate that an activity is paused.
        this.activityState = FoundationFragment.ACTIVITY_STATE_PAUSED;

        // Send 'onPause' message to the event dispatcher.
        this.dispatchingEvents = true;
        Log.d("FoundationFragment", "send 'onPause' to %d listeners", this.lifecycleListeners.size());
        for (ActivityLifecycleListener listener : this.lifecycleListeners)
            listener.onPause();

        this.dispatchingEvents = false;

        this.flushPendingListeners();
    }

    /**
     * Called when the Fragment is no longer started. This is generally
     * tied to Activity.onStop() of the containing Activity's lifecycle.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Indicate that an activity is stopped.
        this.activityState = FoundationFragment.ACTIVITY_STATE_STOPPED;

        // Send 'onStop' message to the event dispatcher.
        this.dispatchingEvents = true;
        Log.d("FoundationFragment", "send 'onStop' to %d listeners", this.lifecycleListeners.size());
        for (ActivityLifecycleListener listener : this.lifecycleListeners)
            listener.onStop();

        this.dispatchingEvents = false;

        this.flushPendingListeners();
    }

    /**
     * Called when the fragment is no longer in use. This is called
     * after Activity.onDestroy() of the containing Activity's lifecycle.
     */
    @Override
    public void onDestroy() {
        // Indicate that an activity is destroyed.
        this.activityState = FoundationFragment.ACTIVITY_STATE_DESTROYED;

        // Send 'onDestroy' message to the event dispatcher.
        this.dispatchingEvents = true;
        Log.d("FoundationFragment", "send 'onDestroy' to %d listeners", this.lifecycleListeners.size());
        for (ActivityLifecycleListener listener : this.lifecycleListeners)
            listener.onDestroy();

        this.dispatchingEvents = false;

        this.flushPendingListeners();

        // super is called last so listeners run while the fragment is still fully usable.
        super.onDestroy();
    }

    /**
     * Receive the result from a previous call to startActivityForResult(Intent, int).
     * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode The integer result code returned by the child activity.
     * @param data An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Let super to process the parent class.
        super.onActivityResult(requestCode, resultCode, data);

        // Send 'onActivityResult' message to the event dispatcher.
        this.dispatchingEvents = true;
        // Results for every request code go to all listeners; each one filters on its own code.
        Log.d("FoundationFragment", "send 'onActivityResult' to %d listeners", this.lifecycleListeners.size());
        for (ActivityLifecycleListener listener : this.lifecycleListeners)
            listener.onActivityResult(requestCode, resultCode, data);

        this.dispatchingEvents = false;

        this.flushPendingListeners();
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     *
     * Note that requesting a permission does not guarantee it will be granted
     * and your app should be able to run without having this permission.
     *
     * @param requestCode The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions The requested permissions.
     * @param grantResults The grant results for the corresponding permissions
     *     which is either {@link PackageManager#PERMISSION_GRANTED}
     *     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Let super to process the parent class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Send 'onRequestPermissionsResult' message to the event dispatcher.
        this.dispatchingEvents = true;
        // Every listener gets every permission result, so each must check the request code.
        Log.d("FoundationFragment", "send 'onRequestPermissionsResult' to %d listeners", this.lifecycleListeners.size());
        for (ActivityLifecycleListener listener : this.lifecycleListeners)
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);

        this.dispatchingEvents = false;

        this.flushPendingListeners();
    }
}
