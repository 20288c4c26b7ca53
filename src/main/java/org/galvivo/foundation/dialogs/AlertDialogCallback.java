package org.galvivo.foundation.dialogs;

/**
 * Receives the result of an alert dialog on the Unity thread.
 */
public interface AlertDialogCallback {
	/**
	 * @param result One of AlertDialog.RESULT_*.
	 */
	void onComplete(int result);
}
