/*
 * Shows an EasiioAlertDialog through DialogUtils twice. The first has confirm and cancel listeners
 * and a version string; the second has a custom view and no listeners. Clicking the buttons checks
 * that each click closes the dialog and calls only the matching listener.
 */
package com.beldavio.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.beldavio.android.R;
import com.beldavio.android.utils.widgets.EasiioAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Callers never dismiss the alerts themselves: each button closes the dialog and then runs the
 * caller's action; without a confirm action there is nothing to confirm, only Cancel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogUtilsTest {

    @Test
    public void buttonsCloseTheDialogThenRunTheirListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // calls[0] counts confirm clicks and calls[1] cancel clicks. An array is used because the
        // anonymous listeners can only capture final locals and need a slot they can change.
        final int[] calls = new int[2];
        EasiioAlertDialog dialog = DialogUtils.showEasiioAlertDialog(activity, R.string.new_version,
                R.string.new_version_msg_download_optional,
                new DialogUtils.OnClickConfirmButtonListener() {
                    @Override
                    public void onClick() {
                        calls[0]++;
                    }
                }, new DialogUtils.OnClickCancelButtonListener() {
                    @Override
                    public void onClick() {
                        calls[1]++;
                    }
                }, "2.1.3");
        assertTrue(dialog.isShowing());
        // The trailing version argument ends up in the title text.
        assertTrue(((TextView) dialog.findViewById(R.id.title)).getText().toString().contains("2.1.3"));
        dialog.findViewById(R.id.positiveButton).performClick();
        // The dialog is already closed when the assertions run, so the test needs no dismiss of
        // its own.
        assertFalse(dialog.isShowing());
        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);

        // With a view instead of a message and both listeners null, there is no confirm action.
        EasiioAlertDialog picker = DialogUtils.showEasiioAlertDialog(activity, R.string.new_version,
                new View(activity), null, null);
        // GONE rather than INVISIBLE, so the hidden confirm button also takes no space.
        assertEquals(View.GONE, picker.findViewById(R.id.positiveButton).getVisibility());
        // Cancel still closes the dialog even though no cancel listener was given.
        picker.findViewById(R.id.negativeButton).performClick();
        assertFalse(picker.isShowing());
    }
}
