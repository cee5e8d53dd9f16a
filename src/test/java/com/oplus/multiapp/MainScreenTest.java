/*
 * Robolectric tests of the main clone list screen and the screens it opens, each run with the user
 * agreement stored unless a test clears it. Apps are installed and the screen launched through
 * Start, and the tests then read the preference rows as "title | state" strings, the shown views
 * and the started intents. Much of the work finishes off the main looper, so most checks first
 * wait on a condition through Start.settle, while idle advances the paused main looper for posted
 * work and animations. Lifecycle steps that the platform would run are driven by hand through the
 * activity's controller.
 */
package com.oplus.multiapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.coui.appcompat.searchview.COUISearchBar;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.search.utils.StringsUtils;
import com.oplus.multiapp.ui.entry.ActivityMainActivity;
import com.oplus.multiapp.ui.other.ActivityOtherAppActivity;
import com.oplus.multiapp.ui.restore.ActivityRestoreActivity;
import com.oplus.multiapp.ui.settings.ActivitySettingsActivity;
import com.oplus.multiapp.utils.AppFeatureUtil;
import com.oplus.multiapp.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Preference key of the stored agreement with the user statement; true lets the screen skip
     * the statement dialog.
     */
    private static final String AGREED = "is_agree_user_protocol";
    private final Context mApp = RuntimeEnvironment.getApplication();

    /**
     * Keeps only rows with the " | " separator, the app rows; entries such as "Other apps" have
     * none and are dropped.
     */
    static List<String> appRows(PreferenceFragmentCompat fragment) {
        return Start.rows(fragment).stream().filter(row -> row.contains(" | "))
                .collect(Collectors.toList());
    }

    /** The first shown view with this id under the root, or null. */
    static <T extends View> T shown(View root, int id) {
        // Depth-first search in child order; a view with the id that is not shown is passed over,
        // and its children are still searched.
        if (root.getId() == id && root.isShown()) {
            return (T) root;
        }
        // The instanceof test comes first in the condition, so the cast runs only for a ViewGroup
        // and a leaf view ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = shown(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        TextView view = shown(activity.getWindow().getDecorView(), id);
        // Null means no shown view has the id, which the tests use to check that a tip is hidden.
        return view == null ? null : view.getText().toString();
    }

    /** The jump row inside the category of the same key. */
    static Preference entry(PreferenceFragmentCompat fragment, String key) {
        // The key names a category, and the row to click is its first child, not the category
        // itself.
        return ((PreferenceGroup) fragment.findPreference(key)).getPreference(0);
    }

    static void idle(long millis) {
        // With Robolectric's paused looper this runs every main-thread task due within the given
        // time; idle(0) runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Leaves the screen for a while and comes back, as the platform runs it. */
    static void pauseAndResume(Activity activity, Runnable meanwhile) {
        // The controller sits in a private field of the activity's shadow, so reflection reaches
        // it and the same activity instance is paused and resumed.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause();
        // Changes made here land while the screen is paused, so the resume path has to pick them
        // up.
        meanwhile.run();
        controller.resume();
    }

    @Before
    public void agree() {
        // Each test starts with the agreement stored, so the statement dialog stays away unless a
        // test sets it back to false.
        SharedPreferenceUtil.saveBoolean(mApp, AGREED, true);
    }

    @Test
    public void statementAsksOnceAndAgreeingLoadsTheList() throws Exception {
        SharedPreferenceUtil.saveBoolean(mApp, AGREED, false);
        Start.install("com.tencent.mm", "WeChat");
        Activity activity = Start.launch();
        AlertDialog statement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(statement.isShowing());
        assertEquals(mApp.getString(R.string.multi_app_instructions_permissions_tips),
                ((TextView) statement.findViewById(android.R.id.message)).getText().toString());
        // No list fragment exists before the user agrees.
        assertNull(Start.fragment(activity));

        statement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's follow-up work is posted to the main looper, so idle(0) runs it before the
        // rows are awaited.
        idle(0);
        Start.settle(() -> appRows(Start.fragment(activity)).size() == 1);
        assertEquals(List.of("WeChat | Off"), appRows(Start.fragment(activity)));
        assertTrue(SharedPreferenceUtil.getBoolean(mApp, AGREED, false));

        // With the dialog record reset, a second launch that shows no dialog proves the stored
        // agreement is read.
        ShadowDialog.reset();
        Start.launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitOrBackOnTheStatementClosesTheApp() throws Exception {
        SharedPreferenceUtil.saveBoolean(mApp, AGREED, false);
        Activity exit = Start.launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // idle(0) lets the negative button's posted handling run before isFinishing is read.
        idle(0);
        assertTrue(exit.isFinishing());

        Activity back = Start.launch();
        // The back key goes to the dialog itself, not to the activity.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        // Neither way out stores the agreement.
        assertFalse(SharedPreferenceUtil.getBoolean(mApp, AGREED, false));
    }

    @Test
    public void listsTheAllowedAppsWithTheirCloneState() throws Exception {
        Start.install("com.tencent.mm", "WeChat");
        Start.install("com.whatsapp", "WhatsApp");
        Start.install("com.facebook.katana", "Facebook");
        // Status 1 marks a created clone; the expected order puts that app first, then the rest in
        // title order (F before W), not install order.
        OplusMultiAppManager.getInstance().setMultiAppStatus("com.whatsapp", 1);

        Activity activity = Start.launch();
        PreferenceFragmentCompat fragment = Start.fragment(activity);
        Start.settle(() -> appRows(fragment).size() == 3);

        assertEquals(List.of("WhatsApp | On", "Facebook | Off", "WeChat | Off"), appRows(fragment));
    }

    @Test
    public void closingTheScreenWhileItsIconsLoadDropsTheirEnd() throws Exception {
        Start.install("com.tencent.mm", "WeChat");
        // Start.hold is called once before setup and once after it, and the two latches are
        // released in that order: the list load first, then the icon loads.
        CountDownLatch listLoad = Start.hold();
        ActivityController<ActivityMainActivity> controller =
                Robolectric.buildActivity(ActivityMainActivity.class).setup();
        CountDownLatch iconLoads = Start.hold();
        listLoad.countDown();
        // Thread.sleep gives the background thread real time, which idle does not, since the test
        // drives only the main looper.
        Thread.sleep(300);
        // the list shows and starts its icon loads, which end (the other apps' with nothing to
        // load) after the screen has closed
        idle(0);
        // The screen is destroyed while the icon loads are still held, so their results arrive
        // only afterwards.
        controller.pause().stop().destroy();
        iconLoads.countDown();
        Thread.sleep(300);
        idle(0);
        // This assertion holds whatever happens, so the test passes only if delivering the late
        // results to the destroyed screen throws nothing.
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void atTheCloneLimitTheOtherAppsAreDisabled() throws Exception {
        File config = File.createTempFile("multi_app_config", ".xml");
        // maxNum 2, with two of the three allowed apps set to status 1 below, puts the device at
        // its clone limit.
        Files.write(config.toPath(), ("<multiApp><configVersion name=\"1.0\" number=\"1\" /><maxNum name=\"2\" />"
                + "<allowed><item name=\"com.tencent.mm\" /><item name=\"com.whatsapp\" />"
                + "<item name=\"com.facebook.katana\" /></allowed></multiApp>").getBytes(StandardCharsets.UTF_8));
        // The config path is read from this system property; the finally block clears it so later
        // tests see the default config.
        System.setProperty("multiapp.config", config.getPath());
        try {
            Start.install("com.tencent.mm", "WeChat");
            Start.install("com.whatsapp", "WhatsApp");
            Start.install("com.facebook.katana", "Facebook");
            OplusMultiAppManager.getInstance().setMultiAppStatus("com.whatsapp", 1);
            OplusMultiAppManager.getInstance().setMultiAppStatus("com.tencent.mm", 1);

            Activity activity = Start.launch();
            PreferenceFragmentCompat fragment = Start.fragment(activity);
            Start.settle(() -> appRows(fragment).size() == 3);

            // At the limit the instructions summary is the two instruction strings joined with
            // nothing between them.
            assertEquals(mApp.getString(R.string.multi_app_instructions_content_I_OS14)
                    + mApp.getString(R.string.multi_app_instructions_content_II),
                    fragment.findPreference("multi_app_instructions").getSummary());
            assertEquals(List.of("WeChat | On", "WhatsApp | On", "Facebook | Off", "Other apps",
                    "Advanced settings"), Start.rows(fragment));
            // The cloned row stays enabled while the row without a clone is disabled.
            assertTrue(fragment.findPreference("com.tencent.mm").isEnabled());
            assertFalse(fragment.findPreference("com.facebook.katana").isEnabled());
        } finally {
            System.clearProperty("multiapp.config");
        }
    }

    @Test
    public void anAppRowOpensItsSettingsAndTheResultUpdatesTheRow() throws Exception {
        Start.install("com.tencent.mm", "WeChat");
        Activity activity = Start.launch();
        PreferenceFragmentCompat fragment = Start.fragment(activity);
        Start.settle(() -> appRows(fragment).size() == 1);

        fragment.findPreference("com.tencent.mm").performClick();
        // The row starts the settings screen for a result, with the package and title as extras.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivitySettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("com.tencent.mm", started.intent.getStringExtra("pkgName"));
        assertEquals("WeChat", started.intent.getStringExtra("title"));

        // The settings screen, started from that intent: the user switches the clone on and goes back.
        ActivitySettingsActivity settings = Robolectric.buildActivity(ActivitySettingsActivity.class,
                started.intent).setup().get();
        Start.settle(() -> false);
        PreferenceFragmentCompat settingsFragment = Start.fragment(settings);
        settingsFragment.findPreference("app_cloning_switch_pref").performClick();
        // The switch click reaches the clone manager, whose list for user 0 then holds the
        // package.
        Start.settle(() -> OplusMultiAppManager.getInstance().getMultiAppList(0).contains("com.tencent.mm"));
        settings.onBackPressed();
        // Robolectric does not route the result back by itself, so the settings screen's result
        // code and intent are handed to the main activity here.
        shadowOf(activity).receiveResult(started.intent, shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        Start.settle(() -> false);

        assertEquals(List.of("WeChat | On"), appRows(fragment));
    }

    @Test
    public void otherAppsAndAdvancedSettingsOpenTheirScreens() throws Exception {
        Activity activity = Start.launch();
        PreferenceFragmentCompat fragment = Start.fragment(activity);
        Start.settle(() -> Start.rows(fragment).contains("Other apps"));

        // Both jump rows are the first children of their categories; the advanced settings row
        // opens the restore screen.
        entry(fragment, "multi_app_others_app").performClick();
        assertEquals(ActivityOtherAppActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        entry(fragment, "multi_app_advanced_settings").performClick();
        assertEquals(ActivityRestoreActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoAllowedAppTheEmptyTipShowsUntilOneComes() throws Exception {
        Activity activity = Start.launch();
        PreferenceFragmentCompat fragment = Start.fragment(activity);
        Start.settle(() -> text(activity, R.id.content_null_view) != null);
        // The tip text depends on the build: export builds, per AppFeatureUtil.changeTips, use the
        // export string.
        assertEquals(mApp.getString(AppFeatureUtil.changeTips(mApp) ? R.string.there_is_no_app_exp
                : R.string.there_is_no_app), text(activity, R.id.content_null_view));

        // The app is installed while the screen is paused, so the list picks it up on resume and
        // the empty tip goes away.
        pauseAndResume(activity, () -> Start.install("com.tencent.mm", "WeChat"));
        Start.settle(() -> appRows(fragment).size() == 1);
        idle(0);
        assertEquals(List.of("WeChat | Off"), appRows(fragment));
        assertNull(text(activity, R.id.content_null_view));
    }

    @Test
    public void familyGuardOrMinorModeDisablesTheScreenUntilSwitchedOff() throws Exception {
        Start.install("com.tencent.mm", "WeChat");
        Start.install("com.coloros.familyguard", "Family Guard");
        // 0x101 & 0x100 = 0x100, so the family guard bit that AppFeatureUtil checks is set; with
        // the guard package installed under a label, the screen counts as guarded.
        Settings.System.putInt(mApp.getContentResolver(), "oplus_system_family_defend", 0x101);
        Activity activity = Start.launch();
        PreferenceFragmentCompat fragment = Start.fragment(activity);
        Start.settle(() -> appRows(fragment).size() == 1);
        idle(0);
        View bar = activity.findViewById(R.id.search_view);
        Preference row = fragment.findPreference("com.tencent.mm");
        View icon = shown(fragment.getListView(), android.R.id.icon);
        // The tip is formatted with the guard app's label as installed.
        assertEquals(mApp.getString(R.string.multi_app_family_guard_defend_tips, "Family Guard"),
                text(activity, R.id.multi_app_defend_tips_text));
        // The app row, the search bar and the other apps entry are all disabled, and the row icon
        // is dimmed to alpha 0.2.
        assertFalse(row.isEnabled() || bar.isEnabled());
        assertFalse(entry(fragment, "multi_app_others_app").isEnabled());
        assertEquals(0.2f, icon.getAlpha(), 0f);

        // Clearing the guard bit while setting minor mode to exactly 1 keeps the screen locked but
        // switches the tip to the minor text.
        pauseAndResume(activity, () -> {
            Settings.System.putInt(mApp.getContentResolver(), "oplus_system_family_defend", 0);
            Settings.Secure.putInt(mApp.getContentResolver(), "minors_mode_enabled", 1);
        });
        idle(100);
        assertEquals(mApp.getString(R.string.multi_app_minor_defend_tips_new),
                text(activity, R.id.multi_app_defend_tips_text));
        assertFalse(row.isEnabled() || bar.isEnabled());

        // With both settings off, the tip is hidden, rows, bar and entries are enabled again and
        // icons are back at full alpha.
        pauseAndResume(activity, () -> Settings.Secure.putInt(mApp.getContentResolver(), "minors_mode_enabled", 0));
        Start.settle(() -> false);
        assertNull(text(activity, R.id.multi_app_defend_tips_text));
        assertTrue(fragment.findPreference("com.tencent.mm").isEnabled() && bar.isEnabled());
        assertTrue(entry(fragment, "multi_app_advanced_settings").isEnabled());
        assertEquals(1f, shown(fragment.getListView(), android.R.id.icon).getAlpha(), 0f);
    }

    @Test
    public void searchFiltersByNameOrPinyinAndCloses() throws Exception {
        // A Han title lets the search match by full pinyin and by initials as well as by the
        // characters.
        Start.install("com.tencent.mm", "微信");
        Start.install("com.whatsapp", "WhatsApp");
        Start.install("com.facebook.katana", "Facebook");
        Activity activity = Start.launch();
        PreferenceFragmentCompat fragment = Start.fragment(activity);
        Start.settle(() -> appRows(fragment).size() == 3);
        COUISearchBar bar = activity.findViewById(R.id.search_view);
        View mask = activity.findViewById(R.id.background_mask);

        bar.performClick();
        // Search state 1 is open and 0 closed, as the later checks after each way of closing read
        // it.
        assertEquals(1, bar.getSearchState());
        assertTrue(mask.isShown());
        List<String> found = new ArrayList<>();
        // Each query matches exactly one title, so the four runs add four strings, the matched
        // part in brackets: full pinyin and initials both mark the whole Han title, and case is
        // ignored.
        for (String query : new String[] {"weixin", "wx", "app", "BOOK"}) {
            bar.getSearchEditText().setText(query);
            // idle(100) lets the query's filtering and the result list update run on the main
            // looper.
            idle(100);
            found.addAll(Start.searchResults(activity));
        }
        assertEquals(List.of("[微信]", "[微信]", "Whats[App]", "Face[book]"), found);
        // A query with no match brings up the no-result animation view; the test waits until its
        // composition has loaded.
        bar.getSearchEditText().setText("zzz");
        EffectiveAnimationView noResult = activity.findViewById(R.id.img);
        Start.settle(() -> noResult.getComposition() != null);
        // Robolectric's window stays GONE to its views, so this call of the platform's, made when
        // a view of a visible window is shown, is made here.
        noResult.onVisibilityAggregated(noResult.isShown());
        assertTrue(noResult.isAnimating());

        bar.getSearchEditText().setText("wx");
        idle(100);
        ((RecyclerView) activity.findViewById(R.id.resultList)).getChildAt(0).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("com.tencent.mm", settings.getStringExtra("pkgName"));

        // Three ways close the search: the bar's functional button, a tap on the mask and back;
        // each returns state 0, and back does not finish the activity.
        bar.getFunctionalButton().performClick();
        // idle(1000) lets the closing animations finish before visibility is checked.
        idle(1000);
        assertEquals(0, bar.getSearchState());
        assertTrue(fragment.getListView().isShown());
        assertFalse(activity.findViewById(R.id.resultContainer).isShown());
        bar.performClick();
        idle(1000);
        mask.performClick();
        idle(1000);
        assertEquals(0, bar.getSearchState());
        bar.performClick();
        idle(1000);
        activity.onBackPressed();
        idle(1000);
        assertEquals(0, bar.getSearchState());
        assertFalse(activity.isFinishing() || mask.isShown());
        assertTrue(fragment.getListView().isShown());
    }

    @Test
    public void theConfigChangeBroadcastReloadsTheListAndAReturnShowsPackageChanges() throws Exception {
        Start.install("com.tencent.mm", "WeChat");
        Activity activity = Start.launch();
        PreferenceFragmentCompat fragment = Start.fragment(activity);
        Start.settle(() -> appRows(fragment).size() == 1);

        Start.install("com.whatsapp", "WhatsApp");
        // The config-change broadcast names the new package in its data and is limited to this
        // app's package; receiving it while resumed reloads the list to two rows.
        mApp.sendBroadcast(new Intent("oplus.intent.action.MULTI_APP_CONFIG_CHANGED",
                Uri.parse("package:com.whatsapp")).setPackage(mApp.getPackageName()));
        Start.settle(() -> appRows(fragment).size() == 2);
        assertEquals(List.of("WeChat | Off", "WhatsApp | Off"), appRows(fragment));

        // A package added while the screen is paused only sets the data manager's refresh flag,
        // checked inside the pause; the reload follows on resume.
        pauseAndResume(activity, () -> {
            Start.install("com.facebook.katana", "Facebook");
            mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                    Uri.parse("package:com.facebook.katana")).setPackage(mApp.getPackageName()));
            idle(0);
            assertTrue(MultiAppDataManager.getInstance().isNeedRefresh());
        });
        Start.settle(() -> appRows(fragment).size() == 3);
        // The reloaded list is in title order, so the app installed last comes first.
        assertEquals(List.of("Facebook | Off", "WeChat | Off", "WhatsApp | Off"), appRows(fragment));
    }

    @Test
    public void leavingTheScreenUploadsTheUsageWithHashedClones() throws Exception {
        Start.install("com.tencent.mm", "WeChat");
        OplusMultiAppManager.getInstance().setMultiAppStatus("com.tencent.mm", 1);
        Activity activity = Start.launch();
        Start.settle(() -> appRows(Start.fragment(activity)).size() == 1);
        // Logs are cleared after loading so only events from leaving the screen are counted.
        ShadowLog.clear();

        // Back, then the lifecycle down to destroy, closes the screen the way the platform would.
        activity.onBackPressed();
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause().stop().destroy();
        // SHA-256 of the package name's UTF-8 bytes as 64 lower-case hex digits; %064x restores
        // leading zeros that BigInteger drops, so a digest starting with byte 0x0a prints as
        // "0a..." and not "a...".
        String hash = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256")
                .digest("com.tencent.mm".getBytes(StandardCharsets.UTF_8))));
        List<String> events = ShadowLog.getLogsForTag("Statistics").stream().map(log -> log.msg)
                .filter(msg -> msg.contains("multi_usage")).collect(Collectors.toList());
        // Exactly one usage event must be logged, showing a clone exists and naming it only by its
        // hash.
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).contains("exist=true") && events.get(0).contains("cloned=[" + hash + "]"));
    }

    @Test
    public void aConfigurationChangeReloadsBothIconMaps() throws Exception {
        Start.install("com.tencent.mm", "WeChat");
        Start.install("com.example.notes", "Notes");
        Activity activity = Start.launch();
        Start.settle(() -> appRows(Start.fragment(activity)).size() == 1);
        MultiAppDataManager data = MultiAppDataManager.getInstance();
        // Only one of the two installed apps shows as a row, so each icon map, recommended and
        // other, holds one entry to follow.
        Drawable recommend = data.getRecommendIcon("com.tencent.mm");
        Drawable other = data.getOtherIcon("com.example.notes");

        // Solid colours replace both icons in the package manager, so a reloaded icon can be told
        // apart by its pixel.
        shadowOf(mApp.getPackageManager()).setApplicationIcon("com.tencent.mm", new ColorDrawable(0xFFFF0000));
        shadowOf(mApp.getPackageManager()).setApplicationIcon("com.example.notes", new ColorDrawable(0xFF0000FF));
        // What the platform does for the Application on a change (Robolectric's controller only
        // tells the activity).
        Configuration config = new Configuration(mApp.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        ((Application) mApp).onConfigurationChanged(config);
        // Map entries are compared by reference, so the wait ends only once both maps hold new
        // icon objects.
        Start.settle(() -> data.getRecommendIcon("com.tencent.mm") != recommend
                && data.getOtherIcon("com.example.notes") != other);

        // The middle pixel equals the solid colour, so both maps were rebuilt from the package
        // manager's current icons.
        assertEquals(0xFFFF0000, pixel(data.getRecommendIcon("com.tencent.mm")));
        assertEquals(0xFF0000FF, pixel(data.getOtherIcon("com.example.notes")));
    }

    static int pixel(Drawable icon) {
        // The cast needs the cached icons to be BitmapDrawables; a solid colour drawn in fills the
        // bitmap, so the middle pixel shows it.
        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void matchesLatinPinyinInitialsAndHan() {
        // Results are {start, end} with end exclusive: "The " takes four characters, so "Wea"
        // spans 4 to 7, found regardless of case.
        assertArrayEquals(new int[] {4, 7}, StringsUtils.getMatchedIndex("The Weather", "wea"));
        // Full pinyin and, on the next line, upper-case initials both map to the two Han
        // characters, 0 to 2.
        assertArrayEquals(new int[] {0, 2}, StringsUtils.getMatchedIndex("微信", "weixin"));
        assertArrayEquals(new int[] {0, 2}, StringsUtils.getMatchedIndex("微信", "WX"));
        assertArrayEquals(new int[] {2, 4}, StringsUtils.getMatchedIndex("腾讯微信", "微信"));
        // The six characters "A B C " come first, so the Han match starts at 6.
        assertArrayEquals(new int[] {6, 8}, StringsUtils.getMatchedIndex("A B C 微信", "微信"));
        // Pinyin for three characters, bai du di, spans 0 to 3 of the four-character title.
        assertArrayEquals(new int[] {0, 3}, StringsUtils.getMatchedIndex("百度地图", "baidudi"));
        // No match gives {-1, -1}; a space query, absent from the title, gives the same.
        assertArrayEquals(new int[] {-1, -1}, StringsUtils.getMatchedIndex("微信", "qq"));
        assertArrayEquals(new int[] {-1, -1}, StringsUtils.getMatchedIndex("WeChat", " "));
    }

    @Test
    public void scrollingShrinksTheSearchBarAndReleaseSnapsItOpen() throws Exception {
        String[] apps = {"com.tencent.mm", "com.tencent.mobileqq", "com.whatsapp", "com.facebook.katana",
                "com.facebook.orca", "com.instagram.android", "org.telegram.messenger", "com.twitter.android"};
        for (String app : apps) {
            // substring(4) drops the "com." or "org." prefix, giving eight distinct titles, enough
            // rows for the list to scroll.
            Start.install(app, app.substring(4));
        }
        Activity activity = Start.launch();
        PreferenceFragmentCompat fragment = Start.fragment(activity);
        Start.settle(() -> appRows(fragment).size() == apps.length);
        idle(100);
        RecyclerView list = fragment.getListView();
        COUISearchBar bar = activity.findViewById(R.id.search_view);

        long time = SystemClock.uptimeMillis();
        int y = 400;
        // The finger moves up 10 px every 400 ms, 40 px in all, and these slow steps scroll the
        // list and catch the bar part way, its height percent strictly between 0 and 1.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 4; i++) {
            y -= 10;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + 400 * i, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        float percent = bar.getSearchViewAnimateHeightPercent();
        int scrolled = list.computeVerticalScrollOffset();
        // The message reports the percent and offset when the check fails.
        assertTrue(percent + " " + scrolled, percent < 1f && percent > 0f && scrolled > 0);

        // The release comes 100 ms after the last move at the same y; after the snap the list is
        // back at offset 0 and the bar fully open.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 1700, MotionEvent.ACTION_UP, 100, y, 0));
        idle(2000);
        assertEquals(0, list.computeVerticalScrollOffset());
        assertEquals(1f, bar.getSearchViewAnimateHeightPercent(), 0f);
    }
}
