/*
 * Checks the instructions screen under Robolectric. A temporary config file is named through the
 * multiapp.config system property and read once through the manager. The activity is then started
 * with a navigate-up title, and its body text, action bar title and up flag are checked. Finally
 * the test checks that the usage upload logs the instructions as read and that pressing home
 * finishes the activity.
 */
package com.oplus.multiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class MultiAppInstructionsTest {

    @Test
    public void showsTheInstructionsWithUpToTheParent() throws Exception {
        Path config = Files.createTempFile("multi_app_config", ".xml");
        Files.writeString(config, "<multiApp><maxNum name=\"2\" /></multiApp>");
        System.setProperty("multiapp.config", config.toString());
        try {
            // Called only while the property points at the temporary file; the returned infos are
            // not used.
            OplusMultiAppManager.getInstance().getMultiAppInfos(777);
        } finally {
            // The property is cleared and the file deleted in finally, so a read that throws
            // leaves neither behind for later tests.
            System.clearProperty("multiapp.config");
            Files.delete(config);
        }
        Intent intent = new Intent().putExtra(MultiAppConstants.NAVIGATE_UP_TITLE_TEXT, "Settings");
        MultiAppInstructions activity = Robolectric.buildActivity(MultiAppInstructions.class, intent)
                .setup().get();

        TextView text = activity.findViewById(R.id.multi_app_instructions_content_i);
        // The expected body is the three strings joined in this order, with no separator between
        // them.
        assertEquals(activity.getString(R.string.multi_app_instructions_content_I_new)
                + activity.getString(R.string.multi_app_instructions_content_exp_extra)
                + activity.getString(R.string.multi_app_instructions_content_II), text.getText().toString());
        ActionBar actionBar = activity.getActionBar();
        assertEquals(activity.getString(R.string.multi_app_instructions_title), actionBar.getTitle());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        MultiAppStatistics.getInstance().doUploadUsageData();
        // get(0) is the first Statistics entry, so the read flag must already be set by the time
        // the upload logs.
        assertTrue(ShadowLog.getLogsForTag("Statistics").get(0).msg.contains("read=true"));

        // Home is the up button whose flag is checked above, and handling it must finish the
        // activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
