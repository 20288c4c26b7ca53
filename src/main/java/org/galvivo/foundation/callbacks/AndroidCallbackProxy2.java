package org.galvivo.foundation.callbacks;

/**
 * A Unity callback that takes 2 arguments, run on the Unity thread.
 */
public interface AndroidCallbackProxy2<T1, T2> {
    /**
     * Arguments arrive in declaration order, on the Unity thread.
     */
    void onComplete(T1 arg1, T2 arg2);
}
