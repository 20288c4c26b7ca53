package org.galvivo.foundation.callbacks;

/**
 * A Unity callback that takes 5 arguments, run on the Unity thread.
 */
public interface AndroidCallbackProxy5<T1, T2, T3, T4, T5> {
    /**
     * Arguments arrive in declaration order, on the Unity thread.
     */
    void onComplete(T1 arg1, T2 arg2, T3 arg3, T4 arg4, T5 arg5);
}
