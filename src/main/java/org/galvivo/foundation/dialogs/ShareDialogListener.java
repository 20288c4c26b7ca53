package org.galvivo.foundation.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.io.File;

import org.galvivo.foundation.ActivityLifecycleListener;
import org.galvivo.foundation.Foundation;
import org.galvivo.foundation.UnityThreadHandler;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy1;

/**
 * Hands the result of one share chooser to the callback on the Unity thread, removes the shared
 * file when it was made for the share, then removes itself.
 */
final class ShareDialogListener implements ActivityLifecycleListener {
	
	private final int requestCode;
	private final File shareFile;
	private final boolean cleanupNeeded;
	private final AndroidCallbackProxy1<Integer> callback;
	
	/**
	 * cleanupNeeded marks shareFile as made for this share, to be deleted along with the result.
	 * shareFile may be null.
	 */
	ShareDialogListener(int requestCode, @Nullable File shareFile, boolean cleanupNeeded, @Nullable AndroidCallbackProxy1<Integer> callback) {
		this.requestCode = requestCode;
		this.shareFile = shareFile;
		this.cleanupNeeded = cleanupNeeded;
		this.callback = callback;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of other requests go to their own listeners.
		if (requestCode != this.requestCode) return;
		
		// Only RESULT_OK counts as shared. Any other code, such as RESULT_CANCELLED, becomes
		// cancelled.
		int result = (resultCode == Activity.RESULT_OK) ? ShareDialog.SHARE_DIALOG_RESULT_OK : ShareDialog.SHARE_DIALOG_RESULT_CANCELLED;
		
		// The file is gone before the callback runs, and a failed delete is ignored.
		if (cleanupNeeded && shareFile != null) {
			//noinspection ResultOfMethodCallIgnored
			shareFile.delete();
		}
		
		UnityThreadHandler.post(callback, result);
		// Removal after the first matching result means a repeated code reaches no one.
		Foundation.removeActivityLifecycleListener(this);
	}
	
	@Override
	public void onCreate() {}
	
	@Override
	public void onStart() {}
	
	@Override
	public void onResume() {}
	
	@Override
	public void onPause() {}
	
	@Override
	public void onStop() {}
	
	@Override
	public void onDestroy() {}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}
