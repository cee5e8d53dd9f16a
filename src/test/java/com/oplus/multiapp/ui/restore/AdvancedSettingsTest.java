/*
 * Exercises the advanced settings screen, ActivityRestoreActivity, under Robolectric. The screen
 * is opened either from the main screen's row or directly with a checkResult extra, and the tests
 * walk its confirmation, spinner and storage dialogs while background work acts on the clone user.
 * The helpers share one pattern: dialogs are read as the latest one shown, each button click is
 * followed by a main-looper idle, and runUntil alternates looper time with real sleeps so that
 * work on another thread can post back. Outcomes are checked through toasts, dialog text and
 * theme, whether the activity is finishing, and the platform manager's user handle.
 */
package com.oplus.multiapp.ui.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.test.platform.app.InstrumentationRegistry;

import com.coui.appcompat.toolbar.COUIToolbar;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.multiapp.R;
import com.oplus.multiapp.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest {

    /** Starts the main screen, agreeing to the first-run statement if it shows. */
    static Activity launchMain() throws Exception {
        // The statement dialog may or may not show. When it does, the positive button is clicked,
        // then the test waits until the main screen's preference fragment exists.
        Activity main = Start.launch();
        Dialog statement = ShadowDialog.getLatestDialog();
        if (statement != null && statement.isShowing()) {
            ((AlertDialog) statement).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Start.settle(() -> Start.fragment(main) != null);
        }
        return main;
    }

    /** Opens the screen from the main screen's "Advanced settings" row. */
    static ActivityRestoreActivity openFrom(Activity main) {
        PreferenceGroup advanced = Start.fragment(main).findPreference("multi_app_advanced_settings");
        advanced.getPreference(0).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityRestoreActivity activity = Robolectric.buildActivity(ActivityRestoreActivity.class, started)
                .setup().get();
        // Settling runs for its full time, because the condition never holds, so the screen's
        // first load has finished before the activity is returned.
        Start.settle(() -> false);
        return activity;
    }

    /** Opens the screen as the platform does, with the extra checkResult. */
    static ActivityController<ActivityRestoreActivity> openWith(int checkResult) {
        // The checkResult extra decides which dialog the screen opens with. In the tests below, -4
        // opens the restore tip, and -6 opens the first reset confirmation or a storage message.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRestoreActivity.class)
                .putExtra("checkResult", checkResult);
        return Robolectric.buildActivity(ActivityRestoreActivity.class, intent).setup();
    }

    /** Lets time pass on the main looper while the background thread works, until done holds. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Runs up to 100 rounds of 100 ms looper time plus a 20 ms real sleep, which is about 10 s
        // of looper time. It returns without failing if done never holds, so passing () -> false
        // runs the full length.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks a dialog button; the dialog hands the click on through the main looper. */
    static void click(int button) {
        latestDialog().getButton(button).performClick();
        // The click handler reaches the activity through a main-looper post, so the test idles
        // after clicking.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTitleUpNavigationMenuAndDetectionRow() throws Exception {
        AppCompatActivity activity = openFrom(launchMain());
        COUIToolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.multi_app_advanced_settings), toolbar.getTitle().toString());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertNotNull(toolbar.getNavigationIcon());
        assertTrue(toolbar.getMenu().findItem(R.id.remove_multi_app_user).isVisible());
        // Only these three flags are compared, so other system UI bits may be set or not.
        int immersive = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        assertEquals(immersive, activity.getWindow().getDecorView().getSystemUiVisibility() & immersive);
        assertEquals(List.of(activity.getString(R.string.multi_app_anomaly_detection)),
                Start.rows(Start.fragment(activity)));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detectionToastsNoUserThenNoNeedToRestore() throws Exception {
        Start.install("com.tencent.mm", "WeChat");
        Start.addCloneProfile();
        ActivityRestoreActivity activity = openFrom(launchMain());
        Start.fragment(activity).findPreference("multi_app_restore").performClick();
        // A clone profile exists but no clone has been created yet, so the user counts as not
        // created. Once one clone has status 1, the same row reports that there is nothing to
        // restore.
        assertEquals(activity.getString(R.string.multi_app_user_has_not_created), ShadowToast.getTextOfLatestToast());

        OplusMultiAppManager.getInstance().setMultiAppStatus("com.tencent.mm", 1);
        Start.fragment(activity).findPreference("multi_app_restore").performClick();
        assertEquals(activity.getString(R.string.multi_app_no_need_to_restore), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repairDialogRepairsOnStartAndLeavesAllOnCancel() throws Exception {
        Start.addCloneProfile();
        ActivityController<ActivityRestoreActivity> controller = openWith(-4);
        ActivityRestoreActivity activity = controller.get();
        AlertDialog confirm = latestDialog();
        assertEquals(activity.getString(R.string.multi_app_restore_tip), text(confirm, android.R.id.message));
        // After the negative button and a full wait, the confirmation is gone and no new dialog
        // has replaced it. The activity stays open and no clone user is created.
        click(AlertDialog.BUTTON_NEGATIVE);
        runUntil(() -> false);
        assertFalse(confirm.isShowing() || activity.isFinishing());
        assertSame(confirm, latestDialog());
        assertNull(OplusMultiAppManager.getInstance().getMultiAppUserHandle());

        // Resuming brings the confirmation back, so its neutral button can start the repair.
        controller.pause().resume();
        click(AlertDialog.BUTTON_NEUTRAL);
        // The spinner is recognised by its spinner_title view, which the confirmation dialog
        // lacks.
        runUntil(() -> latestDialog().findViewById(R.id.spinner_title) != null);
        AlertDialog spinner = latestDialog();
        assertEquals(activity.getString(R.string.multi_app_restoreting), text(spinner, R.id.spinner_title));
        assertTrue(spinner.isShowing());
        // When the repair finishes, the spinner is dismissed, the activity finishes, a success
        // toast shows, and a clone user handle exists.
        runUntil(activity::isFinishing);
        assertFalse(spinner.isShowing());
        assertEquals(activity.getString(R.string.multi_app_repair_succeeded), ShadowToast.getTextOfLatestToast());
        assertNotNull(OplusMultiAppManager.getInstance().getMultiAppUserHandle());
    }

    @Test
    public void leavingBeforeTheSpinnerShowsDropsIt() throws Exception {
        Start.addCloneProfile();
        ActivityController<ActivityRestoreActivity> controller = openWith(-4);
        click(AlertDialog.BUTTON_NEUTRAL);
        // The activity is destroyed before the background work can show the spinner, so no spinner
        // appears afterwards.
        controller.pause().stop().destroy();
        runUntil(() -> false);
        assertNull(latestDialog().findViewById(R.id.spinner_title));
    }

    @Test
    public void resetNeedsTwoConfirmationsAndLowStorageOffersTheCleaner() throws Exception {
        Start.addCloneProfile();
        ActivityRestoreActivity activity = openWith(-6).get();
        assertEquals(activity.getString(R.string.multi_app_clear_first_confirmation_tip),
                text(latestDialog(), android.R.id.message));
        // A reset needs two neutral clicks, one on the first confirmation and one on the second,
        // before the spinner shows.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(activity.getString(R.string.multi_app_clear_second_confirmation_tip),
                text(latestDialog(), android.R.id.message));
        click(AlertDialog.BUTTON_NEUTRAL);
        runUntil(() -> latestDialog().findViewById(R.id.spinner_title) != null);
        AlertDialog spinner = latestDialog();
        assertEquals(activity.getString(R.string.multi_app_resetting), text(spinner, R.id.spinner_title));
        runUntil(activity::isFinishing);
        assertFalse(spinner.isShowing());
        assertNotNull(OplusMultiAppManager.getInstance().getMultiAppUserHandle());

        // Registers the data directory with 100 blocks of which only 1 is free and 1 available.
        // This stays in effect for the rest of the test, so every later opening sees low storage.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 1, 1);
        activity = openWith(-6).get();
        assertEquals(activity.getString(R.string.multi_app_alert_msg_storage_no_clean),
                text(latestDialog(), android.R.id.message));
        // With no app registered for the cleaner action, the storage message omits the cleaner and
        // its neutral button is hidden.
        assertEquals(View.GONE, latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());

        ComponentName cleaner = new ComponentName("com.example.cleaner", "com.example.cleaner.Main");
        IntentFilter filter = new IntentFilter("oplus.intent.action.CLEAR_MAIN_ACTIVITY");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // An activity that answers the cleaner action in the default category now exists, so the
        // message offers it, and the neutral button starts it with enter_from set to this app's
        // package.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(cleaner);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(cleaner, filter);
        activity = openWith(-6).get();
        assertEquals(activity.getString(R.string.multi_app_alert_msg_storage), text(latestDialog(), android.R.id.message));
        click(AlertDialog.BUTTON_NEUTRAL);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("oplus.intent.action.CLEAR_MAIN_ACTIVITY", started.getAction());
        assertEquals("com.oplus.multiapp", started.getStringExtra("enter_from"));
    }

    @Test
    public void removingTheUserTurnsEveryCloneOff() throws Exception {
        Start.install("com.tencent.mm", "WeChat");
        Start.install("com.whatsapp", "WhatsApp");
        Start.addCloneProfile();
        OplusMultiAppManager.getInstance().setMultiAppStatus("com.tencent.mm", 1);
        OplusMultiAppManager.getInstance().setMultiAppStatus("com.whatsapp", 1);
        Activity main = launchMain();
        ActivityRestoreActivity activity = openFrom(main);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The main screen is paused by hand, since no controller drives it, so that its later
        // resume reloads its rows.
        instrumentation.callActivityOnPause(main);
        shadowOf(activity).clickMenuItem(R.id.remove_multi_app_user);
        assertEquals(activity.getString(R.string.multi_app_remove_title), text(latestDialog(), R.id.alertTitle));
        // Removal also needs two neutral clicks: one on the titled dialog and one on the tip.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(activity.getString(R.string.multi_app_remove_tip), text(latestDialog(), android.R.id.message));
        click(AlertDialog.BUTTON_NEUTRAL);
        runUntil(() -> latestDialog().findViewById(R.id.spinner_title) != null);
        assertEquals(activity.getString(R.string.multi_app_removing), text(latestDialog(), R.id.spinner_title));
        runUntil(activity::isFinishing);
        instrumentation.callActivityOnResume(main);
        // After removal, every clone row on the main screen reads Off and there is no user handle.
        // Opening the screen again and asking for removal only shows a toast.
        Start.settle(() -> Start.rows(Start.fragment(main)).contains("WeChat | Off"));
        assertEquals(List.of("WeChat | Off", "WhatsApp | Off"), Start.rows(Start.fragment(main)).stream()
                .filter(row -> row.contains(" | ")).collect(Collectors.toList()));
        assertNull(OplusMultiAppManager.getInstance().getMultiAppUserHandle());

        activity = openFrom(main);
        shadowOf(activity).clickMenuItem(R.id.remove_multi_app_user);
        assertEquals(activity.getString(R.string.multi_app_no_need_to_reset), ShadowToast.getTextOfLatestToast());
    }

    static int theme(Dialog dialog) {
        // The dialog's context is a ContextThemeWrapper, and its theme resource id identifies the
        // dialog style.
        return ((ContextThemeWrapper) dialog.getContext()).getThemeResId();
    }

    @Test
    public void dialogsUseTheirStylesAndPlayTheAnimation() throws Exception {
        Start.install("com.tencent.mm", "WeChat");
        Start.addCloneProfile();
        OplusMultiAppManager.getInstance().setMultiAppStatus("com.tencent.mm", 1);
        // The checkResult -5 confirmation uses the Confirm style, and the removal dialog uses
        // ConfirmTitled.
        ActivityController<ActivityRestoreActivity> controller = openWith(-5);
        ActivityRestoreActivity activity = controller.get();
        assertEquals(R.style.MultiAppDialog_Confirm, theme(latestDialog()));
        click(AlertDialog.BUTTON_NEGATIVE);
        shadowOf(activity).clickMenuItem(R.id.remove_multi_app_user);
        assertEquals(R.style.MultiAppDialog_ConfirmTitled, theme(latestDialog()));
        click(AlertDialog.BUTTON_NEGATIVE);

        controller.pause().resume();
        click(AlertDialog.BUTTON_NEUTRAL);
        runUntil(() -> latestDialog().findViewById(R.id.spinner_title) != null);
        AlertDialog spinner = latestDialog();
        assertEquals(R.style.MultiAppDialog_Spinner, theme(spinner));
        EffectiveAnimationView animation = spinner.findViewById(R.id.multi_app_dialog_animation);
        // A one-element array lets the listener lambda record that a frame ran.
        boolean[] played = new boolean[1];
        animation.addAnimatorUpdateListener(animator -> played[0] = true);
        // The device's window manager makes the window visible; the host leaves it gone.
        ReflectionHelpers.callInstanceMethod(spinner.getWindow().getDecorView().getViewRootImpl(),
                "handleAppVisibility", ClassParameter.from(boolean.class, true));
        runUntil(activity::isFinishing);
        assertTrue(played[0]);
        // The animation ran at least one frame and has stopped by the time the activity finishes.
        assertFalse(animation.isAnimating());
    }
}
