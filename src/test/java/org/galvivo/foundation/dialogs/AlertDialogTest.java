/*
 * Shows AlertDialog with each of its four button sets under Robolectric. For each set it checks
 * the title, the message, which buttons are visible with their labels, the result that each button
 * hands to UnityHost, and what the back key does. check shows a fresh dialog for the label check,
 * for each click and for the back key, so every action starts from a newly shown dialog.
 */
package org.galvivo.foundation.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import org.galvivo.foundation.UnityHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {
    /**
     * The order is positive, negative, neutral, and it indexes the labels and results arrays. So
     * "OK" and "Yes" sit on the positive button, "No" on the negative one and "Cancel" on the
     * neutral one.
     */
    private static final int[] WHICH = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};

    private static android.app.AlertDialog show(int buttons) {
        AlertDialog.show("Title", "Message", buttons, UnityHost::deliver);
        // Running the main looper's queued work first lets anything AlertDialog.show posted there
        // finish before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Shows the set once for its labels, once for each button's result and once for the back key.
     */
    private static void check(int buttons, String[] labels, int[] results, Integer backResult) throws Exception {
        android.app.AlertDialog dialog = show(buttons);
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Message", shadowOf(dialog).getMessage());
        for (int i = 0; i < WHICH.length; ++i) {
            Button button = dialog.getButton(WHICH[i]);
            // A button that is not visible counts as a null label, so a set with no neutral button
            // expects null in that slot.
            assertEquals(labels[i], button.getVisibility() == View.VISIBLE ? button.getText().toString() : null);
        }

        for (int i = 0; i < WHICH.length; ++i) {
            // The results entries for absent buttons, written as 0, are never read.
            if (labels[i] == null) continue;
            show(buttons).getButton(WHICH[i]).performClick();
            assertEquals(results[i], UnityHost.take());
        }

        dialog = show(buttons);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // poll is used instead of take because a null backResult means the back key is expected to
        // deliver nothing. The next line then expects the dialog to stay open; otherwise it must
        // have closed.
        assertEquals(backResult, UnityHost.poll());
        assertEquals(backResult != null, !dialog.isShowing());
    }

    @Test
    public void eachButtonSetHandsItsResultsToUnity() throws Exception {
        UnityHost.start();
        check(AlertDialog.BUTTONS_OK, new String[]{"OK", null, null},
                new int[]{AlertDialog.RESULT_OK, 0, 0}, AlertDialog.RESULT_OK);
        check(AlertDialog.BUTTONS_OK_CANCEL, new String[]{"OK", null, "Cancel"},
                new int[]{AlertDialog.RESULT_OK, 0, AlertDialog.RESULT_CANCEL}, AlertDialog.RESULT_CANCEL);
        // Yes/No has no Cancel button, so the back key is expected to be ignored: nothing is
        // delivered and the dialog stays showing.
        check(AlertDialog.BUTTONS_YES_NO, new String[]{"Yes", "No", null},
                new int[]{AlertDialog.RESULT_YES, AlertDialog.RESULT_NO, 0}, null);
        check(AlertDialog.BUTTONS_YES_NO_CANCEL, new String[]{"Yes", "No", "Cancel"},
                new int[]{AlertDialog.RESULT_YES, AlertDialog.RESULT_NO, AlertDialog.RESULT_CANCEL}, AlertDialog.RESULT_CANCEL);
    }
}
