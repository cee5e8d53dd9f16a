/*
 * Robolectric tests for the per-app clone settings screen, driven the way a user reaches it. Each
 * test first sets up the multi-app manager's state. It then calls open(), which launches the main
 * screen, taps one app's row and builds the settings activity from the intent that tap started for
 * result. The tests work the switch, dialogs, preferences, toolbar, settings observers and
 * broadcasts, then check the manager's clone list, alias and access mode, the toasts, the rows and
 * the result handed back. The helpers share mMain and mRequest, so open() must run before any test
 * reads them.
 */
package com.oplus.multiapp.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.coui.appcompat.preference.COUISwitchPreference;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.multiapp.R;
import com.oplus.multiapp.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Main screen launched by open(); theArrowHandsTheStateBack reads its rows and feeds it the
     * result, and closingTheScreenStopsItsWatchers takes its resolver and application.
     */
    private Activity mMain;
    /**
     * Request the main screen started when its row was tapped; its intent is reused to build more
     * settings instances for the same package.
     */
    private ShadowActivity.IntentForResult mRequest;

    /** Clones WhatsApp (so no statement shows), starts the main screen and taps the app's row. */
    private ActivitySettingsActivity open(String pkg) throws Exception {
        // Both apps are installed before launch so the main list includes them. Only WhatsApp gets
        // status 1, so the manager's clone list starts as ["com.whatsapp"], and later assertions
        // on getMultiAppList(0) build on that.
        Start.install("com.tencent.mm", "WeChat");
        Start.install("com.whatsapp", "WhatsApp");
        OplusMultiAppManager.getInstance().setMultiAppStatus("com.whatsapp", 1);
        mMain = Start.launch();
        PreferenceFragmentCompat main = Start.fragment(mMain);
        // The tap must wait until the app's row exists in the main list.
        Start.settle(() -> main.findPreference(pkg) != null);
        main.findPreference(pkg).performClick();
        mRequest = shadowOf(mMain).getNextStartedActivityForResult();
        ActivitySettingsActivity settings = Robolectric.buildActivity(ActivitySettingsActivity.class,
                mRequest.intent).setup().get();
        // The condition is never met, so nothing ends the wait early; the new screen's pending
        // work gets to run before the test touches it.
        Start.settle(() -> false);
        return settings;
    }

    private static COUISwitchPreference switchOf(Activity settings) {
        return Start.fragment(settings).findPreference("app_cloning_switch_pref");
    }

    /** Runs the main looper for the delays the screen posts (loading dialog, toasts). */
    private static void later() {
        // idleFor advances the fake clock and runs every task due within those 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void opensWithTheCloneStateOfTheApp() throws Exception {
        // The alias is set before open() so the screen shows it when it loads, as the row "Clone
        // name | WA work". Rows read as title, then " | " and the summary when there is one.
        OplusMultiAppManager.getInstance().setMultiAppAlias("com.whatsapp", "WA work");
        ActivitySettingsActivity settings = open("com.whatsapp");
        PreferenceFragmentCompat fragment = Start.fragment(settings);
        assertTrue(switchOf(settings).isChecked());
        assertEquals(List.of("Clone app", "Clone name | WA work", "Open with"), Start.rows(fragment));
        assertEquals("WhatsApp", ((FragmentSettings) fragment).getTitle());
    }

    @Test
    public void switchingOnCreatesTheClone() throws Exception {
        ActivitySettingsActivity settings = open("com.tencent.mm");
        // An app that is not cloned shows only the switch row; the alias and open-with rows appear
        // once a clone exists.
        assertEquals(List.of("Clone app"), Start.rows(Start.fragment(settings)));
        // The latch holds the clone work until countDown, so the loading dialog can be checked
        // while it is still showing.
        CountDownLatch busy = Start.hold();
        switchOf(settings).performClick();
        later();
        AlertDialog loading = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cloning…", ((TextView) loading.findViewById(R.id.tvLoading)).getText().toString());
        assertNotNull(loading.findViewById(R.id.multi_app_dialog_animation));
        busy.countDown();
        Start.settle(() -> !loading.isShowing());
        later();
        assertFalse(loading.isShowing());
        // The new clone is appended after the existing WhatsApp clone.
        assertEquals(List.of("com.whatsapp", "com.tencent.mm"), OplusMultiAppManager.getInstance().getMultiAppList(0));
        assertEquals("Clone of WeChat created", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lowStorageShowsTheTipAndItsCleanLink() throws Exception {
        // An activity with the clear action and the default category is registered so the tip's
        // link has a target to resolve; implicit startActivity intents need CATEGORY_DEFAULT to
        // match.
        ComponentName cleaner = new ComponentName("com.oplus.phonemanager", "Clear");
        IntentFilter clear = new IntentFilter("oplus.intent.action.CLEAR_MAIN_ACTIVITY");
        clear.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(cleaner);
        pm.addIntentFilterForActivity(cleaner, clear);
        ActivitySettingsActivity settings = open("com.tencent.mm");
        // The data directory is given 100 blocks with 4 free and 4 available. This is registered
        // after open() but before the click, so the storage check made when switching on sees it.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 4, 4);
        switchOf(settings).performClick();
        PreferenceFragmentCompat fragment = Start.fragment(settings);
        Start.settle(() -> fragment.findPreference("tip_pref_category").isVisible());
        // The refused clone leaves the switch off and disabled, and the clone list unchanged.
        assertFalse(switchOf(settings).isChecked());
        assertFalse(switchOf(settings).isEnabled());
        assertEquals(List.of("com.whatsapp"), OplusMultiAppManager.getInstance().getMultiAppList(0));
        Start.settle(() -> fragment.getListView().findViewById(R.id.multi_app_clear_content) != null);
        TextView tip = fragment.getListView().findViewById(R.id.multi_app_clear_content);
        Spanned text = (Spanned) tip.getText();
        // Only the first clickable span is checked; its covered text must be the "Clean Storage"
        // link.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("Clean Storage", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(tip);
        assertEquals("oplus.intent.action.CLEAR_MAIN_ACTIVITY", shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void refusedWhenTheMostClonesExist() throws Exception {
        ActivitySettingsActivity settings = open("com.tencent.mm");
        // Four more clones plus WhatsApp make five. With these in place, cloning WeChat is refused
        // with a toast and no change.
        for (String pkg : List.of("com.facebook.katana", "com.facebook.orca", "com.instagram.android", "org.telegram.messenger")) {
            Start.install(pkg, pkg);
            OplusMultiAppManager.getInstance().setMultiAppStatus(pkg, 1);
        }
        switchOf(settings).performClick();
        Start.settle(() -> false);
        later();
        assertEquals("WeChat cannot be cloned now", ShadowToast.getTextOfLatestToast());
        assertFalse(OplusMultiAppManager.getInstance().getMultiAppList(0).contains("com.tencent.mm"));
        assertFalse(switchOf(settings).isChecked());
    }

    @Test
    public void drawerModeNamesTheDrawer() throws Exception {
        // A launcher package whose metadata flag is true, together with the global setting at 0,
        // makes the success toast name the app drawer.
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.android.launcher";
        launcher.applicationInfo = new ApplicationInfo();
        launcher.applicationInfo.packageName = launcher.packageName;
        launcher.applicationInfo.metaData = new Bundle();
        launcher.applicationInfo.metaData.putBoolean("support_add_app_to_workspace_for_drawer_mode_setting", true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(launcher);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "is_add_app_to_workspace_for_drawer_mode", 0);
        ActivitySettingsActivity settings = open("com.tencent.mm");
        switchOf(settings).performClick();
        Start.settle(() -> false);
        later();
        assertEquals("Clone of WeChat created. Find it in the app drawer.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchingOffAsksBeforeRemoving() throws Exception {
        ActivitySettingsActivity settings = open("com.whatsapp");
        switchOf(settings).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The clone of WhatsApp and all its data will be deleted.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Cancelling must keep the clone. The one-second idle lets the dismissal and any switch
        // reset run before checking.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(switchOf(settings).isChecked());
        assertEquals(List.of("com.whatsapp"), OplusMultiAppManager.getInstance().getMultiAppList(0));
        switchOf(settings).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the screen has reloaded down to the switch row alone.
        Start.settle(() -> Start.rows(Start.fragment(settings)).size() == 1);
        later();
        assertEquals("Clone of WhatsApp removed", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Clone app"), Start.rows(Start.fragment(settings)));
        assertFalse(switchOf(settings).isChecked());
        assertEquals(List.of(), OplusMultiAppManager.getInstance().getMultiAppList(0));
    }

    @Test
    public void renamesTheClone() throws Exception {
        ActivitySettingsActivity settings = open("com.whatsapp");
        Start.fragment(settings).findPreference("cloned_app_alias_pref").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.normal_bottom_sheet_edit_text);
        // With no alias set, the field starts from the default name "WhatsApp (Clone)".
        assertEquals("WhatsApp (Clone)", name.getText().toString());
        name.setText("");
        // An empty name disables the confirm button.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        name.setText("  Work ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle(() -> !dialog.isShowing());
        // The padded input "  Work " is saved trimmed.
        assertEquals("Work", OplusMultiAppManager.getInstance().getMultiAppAlias("com.whatsapp"));
        assertEquals(List.of("Clone app", "Clone name | Work", "Open with"), Start.rows(Start.fragment(settings)));
    }

    @Test
    public void choosesWhichCopyOpens() throws Exception {
        ActivitySettingsActivity settings = open("com.whatsapp");
        ListPreference mode = Start.fragment(settings).findPreference("cloned_app_access_mode_pref");
        List<String> labels = List.of("Ask every time", "Original app", "Clone");
        // Picks go 2, 1, 0, so each one differs from the pick before it. Index i must become
        // access mode i in the manager and labels.get(i) as the preference value.
        for (int i : new int[] {2, 1, 0}) {
            mode.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
            Start.settle(() -> false);
            assertEquals(i, OplusMultiAppManager.getInstance().getMultiAppAccessMode("com.whatsapp"));
            assertEquals(labels.get(i), mode.getValue());
        }
    }

    @Test
    public void theArrowHandsTheStateBack() throws Exception {
        ActivitySettingsActivity settings = open("com.tencent.mm");
        switchOf(settings).performClick();
        Start.settle(() -> false);
        Toolbar toolbar = settings.findViewById(R.id.toolbar);
        // The navigation arrow is the toolbar's ImageButton child, and every such child is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(settings.isFinishing());
        Intent result = shadowOf(settings).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("com.tencent.mm", result.getStringExtra("pkgName"));
        assertTrue(result.getBooleanExtra("pkgStatus", false));
        // Until the result arrives, the main screen still shows WeChat as Off; it does not refresh
        // by itself.
        assertTrue(Start.rows(Start.fragment(mMain)).contains("WeChat | Off"));
        shadowOf(mMain).receiveResult(mRequest.intent, Activity.RESULT_OK, result);
        assertTrue(Start.rows(Start.fragment(mMain)).contains("WeChat | On"));
    }

    @Test
    public void closesWhenGuardedOrUninstalled() throws Exception {
        ActivitySettingsActivity settings = open("com.whatsapp");
        // Writing 0x100 to this system setting must make the open screen finish through its
        // observer.
        Settings.System.putInt(settings.getContentResolver(), "oplus_system_family_defend", 0x100);
        Start.settle(settings::isFinishing);
        assertTrue(settings.isFinishing());
        // A new instance is built because the first is finishing; this one checks the secure
        // minors setting.
        ActivitySettingsActivity minor = Robolectric.buildActivity(ActivitySettingsActivity.class, mRequest.intent).setup().get();
        Settings.Secure.putInt(settings.getContentResolver(), "minors_mode_enabled", 1);
        Start.settle(minor::isFinishing);
        assertTrue(minor.isFinishing());
        ActivitySettingsActivity shown = Robolectric.buildActivity(ActivitySettingsActivity.class, mRequest.intent).setup().get();
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", "com.whatsapp", null));
        // A removal marked EXTRA_REPLACING is an update, so the screen must stay. The plain
        // removal sent next must close it.
        shown.sendBroadcast(new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
        Start.settle(() -> false);
        assertFalse(shown.isFinishing());
        shown.sendBroadcast(removed);
        Start.settle(shown::isFinishing);
        assertTrue(shown.isFinishing());
    }

    @Test
    public void closingTheScreenStopsItsWatchers() throws Exception {
        open("com.whatsapp");
        Uri guard = Settings.System.getUriFor("oplus_system_family_defend");
        Uri minors = Settings.Secure.getUriFor("minors_mode_enabled");
        // Counts are taken while mMain and the first settings instance are still registered. A new
        // instance's full create-to-destroy cycle must leave every count unchanged.
        int guards = shadowOf(mMain.getContentResolver()).getContentObservers(guard).size();
        int minorsWatchers = shadowOf(mMain.getContentResolver()).getContentObservers(minors).size();
        int receivers = shadowOf(mMain.getApplication()).getRegisteredReceivers().size();
        Robolectric.buildActivity(ActivitySettingsActivity.class, mRequest.intent).setup()
                .pause().stop().destroy();
        assertEquals(guards, shadowOf(mMain.getContentResolver()).getContentObservers(guard).size());
        assertEquals(minorsWatchers, shadowOf(mMain.getContentResolver()).getContentObservers(minors).size());
        assertEquals(receivers, shadowOf(mMain.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void platformBroadcastsReloadTheScreen() throws Exception {
        OplusMultiAppManager.getInstance().setMultiAppAlias("com.whatsapp", "WA work");
        ActivitySettingsActivity settings = open("com.tencent.mm");
        // Setting WhatsApp's status to -1 must lead to its alias being cleared, which the test
        // waits for.
        OplusMultiAppManager.getInstance().setMultiAppStatus("com.whatsapp", -1);
        Start.settle(() -> OplusMultiAppManager.getInstance().getMultiAppAlias("com.whatsapp") == null);
        assertNull(OplusMultiAppManager.getInstance().getMultiAppAlias("com.whatsapp"));
        OplusMultiAppManager.getInstance().setMultiAppStatus("com.tencent.mm", 1);
        // The config-changed broadcast names WeChat in its package URI. The screen must reload,
        // turn its switch on and show the default alias "WeChat (Clone)".
        settings.sendBroadcast(new Intent("oplus.intent.action.MULTI_APP_CONFIG_CHANGED",
                Uri.fromParts("package", "com.tencent.mm", null)));
        Start.settle(() -> switchOf(settings).isChecked());
        assertEquals(List.of("Clone app", "Clone name | WeChat (Clone)", "Open with"), Start.rows(Start.fragment(settings)));
    }
}
