package org.galvivo.foundation;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

/**
 * Dispatches code execution to the Android main (UI) thread.
 */
public final class MainThreadHandler {
    /**
     * Private constructor (Static class).
     */
    private MainThreadHandler() { }

    /**
     * Get a value indicating whether the calling thread is the main thread.
     * @return TRUE in case the caller runs on the main thread.
     */
    public static boolean isInThread() {
        // Also false on threads that have no looper, where myLooper() returns null.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Causes the Runnable 'r' to be added to the main thread message queue.
     * @param runnable Instance of the thread to run.
     */
    public static void post(@NonNull Runnable runnable) {
        // This always queues, even when called from the main thread. The runnable runs after the
        // current message, not inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
