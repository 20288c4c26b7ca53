package org.galvivo.foundation;

/**
 * A Unity listener that receives a message on the Unity thread.
 */
public interface UnityMessageHandler {
    /**
     * For permission requests, args is a JSON object mapping each permission to its state.
     */
    void onComplete(String args);
}
