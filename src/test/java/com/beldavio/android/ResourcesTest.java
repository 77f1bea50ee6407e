/*
 * Inflates the download dialog layout inside a bare Application. It checks that the ids in the
 * committed R find views of the expected widget types and that a string id resolves to its text,
 * so a mismatch between R and the resources fails in isolation.
 */
package com.beldavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resources from src/main/res reach the program under the ids of the committed R. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    /**
     * The Application set in the class config keeps the app's own start from running; only
     * resources are involved.
     */
    @Test
    public void downloadDialogLayoutInflatesWithCommittedIds() {
        Application app = RuntimeEnvironment.getApplication();
        View layout = LayoutInflater.from(app).inflate(R.layout.dialog_downloading_new_app, null);
        assertTrue(layout.findViewById(R.id.download_progress_textview) instanceof TextView);
        assertTrue(layout.findViewById(R.id.download_progressbar) instanceof ProgressBar);
        assertTrue(layout.findViewById(R.id.button_cancel_download) instanceof Button);
        // Compared with the literal text, so a changed string value fails too, not only a missing
        // id.
        assertEquals("Downloading", app.getString(R.string.downloading));
    }
}
