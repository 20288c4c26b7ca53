package org.galvivo.foundation.dialogs;

/**
 * Receives the result of a storage permissions check.
 */
public interface GalleryPermissionsCallback {
	/**
	 * @param result 1 in case the permissions are granted, 0 or 2 otherwise.
	 */
	void onComplete(int result);
}
