package org.galvivo.foundation;

/**
 * Receives the user's choices on requested permissions.
 */
public interface RequestPermissionsHandler {
    /**
     * @param permissions The requested permissions.
     * @param results PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for each permission.
     * @param permissionsStatus Foundation.PERMISSION_STATE_* for each permission.
     */
    void onComplete(String[] permissions, int[] results, int[] permissionsStatus);
}
