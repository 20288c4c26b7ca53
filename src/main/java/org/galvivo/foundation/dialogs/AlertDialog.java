package org.galvivo.foundation.dialogs;

import android.support.annotation.Nullable;

import org.galvivo.foundation.Foundation;
import org.galvivo.foundation.R;

/**
 * Utility class to display simple alert dialog with.
 * Creates simple alert dialog with given data and handles results in callback.
 * No reference is kept to the created dialog, run it and forget about it.
 */
public final class AlertDialog {
	
	/** Result for 'ok' button. */
	public static final int RESULT_OK = 1;
	/** Result for 'yes' button. */
	public static final int RESULT_YES = 1;
	/** Result for 'no' button. */
	public static final int RESULT_NO = 2;
	/** Result for 'cancel' button. */
	public static final int RESULT_CANCEL = 3;
	/** Result for closed dialog with no button pressed. */
	public static final int RESULT_NONE = 0;
	
	/** Flag to show 'ok' button. */
	public static final int BUTTONS_OK = 0;
	/** Flags to show both 'ok' and 'cancel' buttons. */ 
	public static final int BUTTONS_OK_CANCEL = 1;
	/** Flags to show both 'yes' and 'no' buttons. */ 	
	public static final int BUTTONS_YES_NO = 2;
	/** Flags to show 'yes', 'no' and 'cancel' buttons. */ 	
	public static final int BUTTONS_YES_NO_CANCEL = 3;
	
	/**
	 * Private constructor to remove possible instantiation.
	 */
	private AlertDialog() {}
	
	/**
	 * Display alert dialog with the given title (optional), message (optional) and buttons.
	 * @param title Dialog title.
	 * @param message Dialog main message.
	 * @param buttons Flags for buttons to show.
	 * @param callback Callback for handling result
	 */
	public static void show(@Nullable String title, @Nullable String message, int buttons, @Nullable AlertDialogCallback callback) {
		// create builder
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Foundation.getRootActivity());
		
		// set title if not null
		if (title != null) {
			builder.setTitle(title);
		}
		
		// set message if not null
		if (message != null) {
			builder.setMessage(message);
		}
		
		// create buttons
		AlertDialogButtonListener listener;
		// RESULT_OK and RESULT_YES share value 1, so a callback cannot tell which button set was
		// used from the result alone. An unknown buttons value matches no case and shows a dialog
		// with no buttons and no callback.
		switch (buttons) {
			case BUTTONS_OK:
				// The back key reports RESULT_OK here, so closing the dialog any way counts as
				// confirming the single button.
				listener = new AlertDialogButtonListener(RESULT_OK, RESULT_NONE, RESULT_NONE, RESULT_OK, callback);
				builder.setPositiveButton(R.string.ok, listener);
				builder.setOnKeyListener(listener);
				builder.setCancelable(true);
				break;
			case BUTTONS_OK_CANCEL:
				// No 'no' button exists, so its slot is RESULT_NONE; back key reports
				// RESULT_CANCEL like the neutral button.
				listener = new AlertDialogButtonListener(RESULT_OK, RESULT_NONE, RESULT_CANCEL, RESULT_CANCEL, callback);
				builder.setPositiveButton(R.string.ok, listener);
				builder.setNeutralButton(R.string.cancel, listener);
				builder.setOnKeyListener(listener);
				builder.setCancelable(true);
				break;
			case BUTTONS_YES_NO:
				// Yes/no has no key listener and is not cancelable, so the user must press one of
				// the two buttons.
				listener = new AlertDialogButtonListener(RESULT_YES, RESULT_NO, RESULT_NONE, RESULT_NONE, callback);
				builder.setPositiveButton(R.string.yes, listener);
				builder.setNegativeButton(R.string.no, listener);
				builder.setCancelable(false);
				break;
			case BUTTONS_YES_NO_CANCEL:
				listener = new AlertDialogButtonListener(RESULT_YES, RESULT_NO, RESULT_CANCEL, RESULT_CANCEL, callback);
				builder.setPositiveButton(R.string.yes, listener);
				builder.setNegativeButton(R.string.no, listener);
				builder.setNeutralButton(R.string.cancel, listener);
				builder.setOnKeyListener(listener);
				builder.setCancelable(true);
				break;
		}
		
		// show dialog
		builder.show();
	}
}
