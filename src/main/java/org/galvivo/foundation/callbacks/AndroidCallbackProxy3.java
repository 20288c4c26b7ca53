package org.galvivo.foundation.callbacks;

/**
 * A Unity callback that takes 3 arguments, run on the Unity thread.
 */
public interface AndroidCallbackProxy3<T1, T2, T3> {
    /**
     * Arguments arrive in declaration order, on the Unity thread.
     */
    void onComplete(T1 arg1, T2 arg2, T3 arg3);
}
