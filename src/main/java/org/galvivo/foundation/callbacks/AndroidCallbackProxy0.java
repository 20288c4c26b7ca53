package org.galvivo.foundation.callbacks;

/**
 * A Unity callback that takes no arguments, run on the Unity thread.
 */
public interface AndroidCallbackProxy0 {
    /**
     * This runs on the Unity thread, and a long body holds up everything queued behind it.
     */
    void onComplete();
}
