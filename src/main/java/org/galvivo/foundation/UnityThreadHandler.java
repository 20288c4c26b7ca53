package org.galvivo.foundation;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

import org.galvivo.foundation.callbacks.AndroidCallbackProxy0;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy1;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy2;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy3;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy4;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy5;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy6;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy7;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy8;
import org.json.JSONObject;

/**
 * Dispatches code execution to the Unity worker thread.
 */
public final class UnityThreadHandler {
    /**
     * A looper for the Unity worker thread.
     */
    private static Looper looper;

    /**
     * A handler for the Unity worker thread.
     */
    private static Handler handler;

    /**
     * Private constructor (Static class).
     */
    private UnityThreadHandler() { }

    /**
     * Prepared the looper to handle callback from Unity.
     * @param unityThreadLooper Looper instance.
     */
    public static void setLooper(@NonNull Looper unityThreadLooper) {
        // Must be set before the first post; the handler is built from this looper once and not
        // rebuilt.
        looper = unityThreadLooper;
    }

    public static boolean isInThread() {
        // Before setLooper the stored looper is null, so this is true on any thread that has no
        // Looper.
        return Looper.myLooper() == looper;
    }

    /**
     * Get the Unity thread handler, creating it on first use.
     * @return Unity thread handler.
     */
    @NonNull
    private static Handler getHandler() {
        // Created lazily from the looper at first use; a later setLooper does not change it.
        if (handler == null) {
            handler = new Handler(looper);
        }

        return handler;
    }

    /**
     * Causes the Runnable 'r' to be added to the message queue.
     * @param runnable Instance of the thread to run.
     */
    public static void post(@NonNull Runnable runnable) {
        UnityThreadHandler.getHandler().post(runnable);
    }

    /**
     * Run a method on the unity side.
     * @param callback The unity listener to run.
     * @param args The arguments to run the unity method with.
     */
    public static void post(@Nullable final UnityMessageHandler callback, @Nullable final String args) {
        if (callback == null) return;

        UnityThreadHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Null args reach Unity as "", never null.
                callback.onComplete(args != null ? args : "");
            }
        });
    }

    /**
     * Run a method on the unity side.
     * @param callback The unity listener to run.
     * @param args The arguments to run the unity method with.
     */
    public static void post(@Nullable final UnityMessageHandler callback, @Nullable final JSONObject args) {
        if (callback == null) return;
        // Serialized now, on the posting thread, so changes to the object after posting do not
        // reach the callback.
        final String arguments = (args != null) ? args.toString() : "";

        UnityThreadHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(arguments);
            }
        });
    }

    /**
     * Run a method on the unity side.
     * @param callback The unity listener to run.
     * @param args The arguments to run the unity method with.
     */
    public static void post(@Nullable final UnityMessageHandler callback, @Nullable final JsonObject args) {
        if (callback == null) return;
        // Serialized at post time for the same reason as the JSONObject overload.
        final String arguments = (args != null) ? args.toString() : "";

        UnityThreadHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(arguments);
            }
        });
    }

    /**
     * Run a Unity callback method on the unity side.
     * @param callback The unity listener to run.
     */
    public static void post(@Nullable final AndroidCallbackProxy0 callback) {
        // A null callback is dropped here and in every overload below, so callers may pass
        // optional callbacks.
        if (callback == null) return;

        UnityThreadHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete();
            }
        });
    }

    /**
     * Run a Unity callback method on the unity side.
     * @param callback The Unity listener to run.
     * @param arg1 The first argument to run the Unity method with.
     * @param <T1> The type of the first argument.
     */
    public static <T1> void post(@Nullable final AndroidCallbackProxy1<T1> callback, final T1 arg1) {
        if (callback == null) return;

        UnityThreadHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Arguments are captured by reference; a mutable argument changed before the Unity
                // thread runs shows the change.
                callback.onComplete(arg1);
            }
        });
    }

    /**
     * Run a Unity callback method on the unity side.
     * @param callback The Unity listener to run.
     * @param arg1 The first argument to run the Unity method with.
     * @param arg2 The second argument to run the Unity method with.
     * @param <T1> The type of the first argument.
     * @param <T2> The type of the second argument.
     */
    public static <T1, T2> void post(@Nullable final AndroidCallbackProxy2<T1, T2> callback, final T1 arg1, final T2 arg2) {
        if (callback == null) return;

        UnityThreadHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(arg1, arg2);
            }
        });
    }

    /**
     * Run a Unity callback method on the unity side.
     * @param callback The Unity listener to run.
     * @param arg1 The first argument to run the Unity method with.
     * @param arg2 The second argument to run the Unity method with.
     * @param arg3 The third argument to run the Unity method with.
     * @param <T1> The type of the first argument.
     * @param <T2> The type of the second argument.
     * @param <T3> The type of the third argument.
     */
    public static <T1, T2, T3> void post(@Nullable final AndroidCallbackProxy3<T1, T2, T3> callback, final T1 arg1, final T2 arg2, final T3 arg3) {
        if (callback == null) return;

        UnityThreadHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(arg1, arg2, arg3);
            }
        });
    }

    /**
     * Run a Unity callback method on the unity side.
     * @param callback The Unity listener to run.
     * @param arg1 The first argument to run the Unity method with.
     * @param arg2 The second argument to run the Unity method with.
     * @param arg3 The third argument to run the Unity method with.
     * @param arg4 The fourth argument to run the Unity method with.
     * @param <T1> The type of the first argument.
     * @param <T2> The type of the second argument.
     * @param <T3> The type of the third argument.
     * @param <T4> The type of the fourth argument.
     */
    public static <T1, T2, T3, T4> void post(@Nullable final AndroidCallbackProxy4<T1, T2, T3, T4> callback, final T1 arg1, final T2 arg2, final T3 arg3, final T4 arg4) {
        if (callback == null) return;

        UnityThreadHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(arg1, arg2, arg3, arg4);
            }
        });
    }

    /**
     * Run a Unity callback method on the unity side.
     * @param callback The Unity listener to run.
     * @param arg1 The first argument to run the Unity method with.
     * @param arg2 The second argument to run the Unity method with.
     * @param arg3 The third argument to run the Unity method with.
     * @param arg4 The fourth argument to run the Unity method with.
     * @param arg5 The fifth argument to run the Unity method with.
     * @param <T1> The type of the first argument.
     * @param <T2> The type of the second argument.
     * @param <T3> The type of the third argument.
     * @param <T4> The type of the fourth argument.
     * @param <T5> The type of the fifth argument.
     */
    public static <T1, T2, T3, T4, T5> void post(@Nullable final AndroidCallbackProxy5<T1, T2, T3, T4, T5> callback, final T1 arg1, final T2 arg2, final T3 arg3, final T4 arg4, final T5 arg5) {
        if (callback == null) return;

        UnityThreadHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(arg1, arg2, arg3, arg4, arg5);
            }
        });
    }

    /**
     * Run a Unity callback method on the unity side.
     * @param callback The Unity listener to run.
     * @param arg1 The first argument to run the Unity method with.
     * @param arg2 The second argument to run the Unity method with.
     * @param arg3 The third argument to run the Unity method with.
     * @param arg4 The fourth argument to run the Unity method with.
     * @param arg5 The fifth argument to run the Unity method with.
     * @param arg6 The sixth argument to run the Unity method with.
     * @param <T1> The type of the first argument.
     * @param <T2> The type of the second argument.
     * @param <T3> The type of the third argument.
     * @param <T4> The type of the fourth argument.
     * @param <T5> The type of the fifth argument.
     * @param <T6> The type of the sixth argument.
     */
    public static <T1, T2, T3, T4, T5, T6> void post(@Nullable final AndroidCallbackProxy6<T1, T2, T3, T4, T5, T6> callback, final T1 arg1, final T2 arg2, final T3 arg3, final T4 arg4, final T5 arg5, final T6 arg6) {
        if (callback == null) return;

        UnityThreadHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(arg1, arg2, arg3, arg4, arg5, arg6);
            }
        });
    }

    /**
     * Run a Unity callback method on the unity side.
     * @param callback The Unity listener to run.
     * @param arg1 The first argument to run the Unity method with.
     * @param arg2 The second argument to run the Unity method with.
     * @param arg3 The third argument to run the Unity method with.
     * @param arg4 The fourth argument to run the Unity method with.
     * @param arg5 The fifth argument to run the Unity method with.
     * @param arg6 The sixth argument to run the Unity method with.
     * @param arg7 The seventh argument to run the Unity method with.
     * @param <T1> The type of the first argument.
     * @param <T2> The type of the second argument.
     * @param <T3> The type of the third argument.
     * @param <T4> The type of the fourth argument.
     * @param <T5> The type of the fifth argument.
     * @param <T6> The type of the sixth argument.
     * @param <T7> The type of the seventh argument.
     */
    public static <T1, T2, T3, T4, T5, T6, T7> void post(@Nullable final AndroidCallbackProxy7<T1, T2, T3, T4, T5, T6, T7> callback, final T1 arg1, final T2 arg2, final T3 arg3, final T4 arg4, final T5 arg5, final T6 arg6, final T7 arg7) {
        if (callback == null) return;

        UnityThreadHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(arg1, arg2, arg3, arg4, arg5, arg6, arg7);
            }
        });
    }

    /**
     * Run a Unity callback method on the unity side.
     * @param callback The Unity listener to run.
     * @param arg1 The first argument to run the Unity method with.
     * @param arg2 The second argument to run the Unity method with.
     * @param arg3 The third argument to run the Unity method with.
     * @param arg4 The fourth argument to run the Unity method with.
     * @param arg5 The fifth argument to run the Unity method with.
     * @param arg6 The sixth argument to run the Unity method with.
     * @param arg7 The seventh argument to run the Unity method with.
     * @param arg8 The eighth argument to run the Unity method with.
     * @param <T1> The type of the first argument.
     * @param <T2> The type of the second argument.
     * @param <T3> The type of the third argument.
     * @param <T4> The type of the fourth argument.
     * @param <T5> The type of the fifth argument.
     * @param <T6> The type of the sixth argument.
     * @param <T7> The type of the seventh argument.
     * @param <T8> The type of the eighth argument.
     */
    public static <T1, T2, T3, T4, T5, T6, T7, T8> void post(@Nullable final AndroidCallbackProxy8<T1, T2, T3, T4, T5, T6, T7, T8> callback, final T1 arg1, final T2 arg2, final T3 arg3, final T4 arg4, final T5 arg5, final T6 arg6, final T7 arg7, final T8 arg8) {
        if (callback == null) return;

        UnityThreadHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
            }
        });
    }
}
