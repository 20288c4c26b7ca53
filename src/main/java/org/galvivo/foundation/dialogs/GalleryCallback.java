package org.galvivo.foundation.dialogs;

/**
 * Receives the result of a gallery save on the Unity thread.
 */
public interface GalleryCallback {
	/**
	 * @param resultCode One of ShareDialog.SHARE_DIALOG_RESULT_*.
	 * @param path Path of the saved file, or "" in case nothing was saved.
	 */
	void onComplete(int resultCode, String path);
}
