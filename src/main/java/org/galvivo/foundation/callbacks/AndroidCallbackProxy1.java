package org.galvivo.foundation.callbacks;

/**
 * A Unity callback that takes one argument, run on the Unity thread.
 */
public interface AndroidCallbackProxy1<T1> {
    /**
     * ShareDialogListener passes SHARE_DIALOG_RESULT_* through this via UnityThreadHandler.post.
     */
    void onComplete(T1 arg1);
}
