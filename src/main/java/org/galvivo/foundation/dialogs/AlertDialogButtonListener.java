package org.galvivo.foundation.dialogs;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import org.galvivo.foundation.UnityThreadHandler;

/**
 * Hands the result of the pressed alert dialog button, or of the back key, to the callback on
 * the Unity thread.
 */
final class AlertDialogButtonListener implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {
	
	private final int positiveResult;
	private final int negativeResult;
	private final int neutralResult;
	private final int backResult;
	private final AlertDialogCallback callback;
	
	/**
	 * Each result is the value handed back for that button or the back key. A null callback makes
	 * every press give nothing.
	 */
	AlertDialogButtonListener(int positiveResult, int negativeResult, int neutralResult, int backResult, @Nullable AlertDialogCallback callback) {
		this.positiveResult = positiveResult;
		this.negativeResult = negativeResult;
		this.neutralResult = neutralResult;
		this.backResult = backResult;
		this.callback = callback;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any other value of which posts nothing.
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				postResult(positiveResult);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				postResult(negativeResult);
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				postResult(neutralResult);
				break;
		}
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the release of the back key closes the dialog, so one press gives one result.
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
			// Returning false leaves other keys, and the back key's press, to the dialog's own
			// handling.
			return false;
		}
		// The dialog is dismissed here because returning true keeps its own back handling from
		// running.
		dialog.dismiss();
		postResult(backResult);
		return true;
	}
	
	private void postResult(final int result) {
		if (callback == null) return;
		
		// The result is posted rather than called, so the callback runs on the Unity thread after
		// this handler returns.
		UnityThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onComplete(result);
			}
		});
	}
}
