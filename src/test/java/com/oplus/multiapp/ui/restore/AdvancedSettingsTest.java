package com.oplus.multiapp.ui.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.coui.appcompat.toolbar.COUIToolbar;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.multiapp.R;
import com.oplus.multiapp.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest {

    /** Opens the screen from the main screen's "Advanced settings" row. */
    static ActivityRestoreActivity openFromMain() throws Exception {
        Activity main = Start.launch();
        Dialog statement = ShadowDialog.getLatestDialog();
        if (statement != null && statement.isShowing()) {
            ((AlertDialog) statement).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Start.settle(() -> Start.fragment(main) != null);
        }
        PreferenceFragmentCompat fragment = Start.fragment(main);
        PreferenceGroup advanced = fragment.findPreference("multi_app_advanced_settings");
        advanced.getPreference(0).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityRestoreActivity activity = Robolectric.buildActivity(ActivityRestoreActivity.class, started)
                .setup().get();
        Start.settle(() -> false);
        return activity;
    }

    @Test
    public void opensWithTitleUpNavigationMenuAndDetectionRow() throws Exception {
        AppCompatActivity activity = openFromMain();
        COUIToolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.multi_app_advanced_settings), toolbar.getTitle().toString());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertNotNull(toolbar.getNavigationIcon());
        assertTrue(toolbar.getMenu().findItem(R.id.remove_multi_app_user).isVisible());
        assertEquals(java.util.List.of(activity.getString(R.string.multi_app_anomaly_detection)),
                Start.rows(Start.fragment(activity)));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detectionToastsNoUserThenNoNeedToRestore() throws Exception {
        Start.install("com.tencent.mm", "WeChat");
        Start.addCloneProfile();
        ActivityRestoreActivity activity = openFromMain();
        Start.fragment(activity).findPreference("multi_app_restore").performClick();
        assertEquals(activity.getString(R.string.multi_app_user_has_not_created), ShadowToast.getTextOfLatestToast());

        OplusMultiAppManager.getInstance().setMultiAppStatus("com.tencent.mm", 1);
        Start.fragment(activity).findPreference("multi_app_restore").performClick();
        assertEquals(activity.getString(R.string.multi_app_no_need_to_restore), ShadowToast.getTextOfLatestToast());
    }
}
