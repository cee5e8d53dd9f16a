/*
 * Helpers that build the device side on Robolectric's package manager and user manager, then drive
 * the app through its main looper and executor. settle polls a condition between main-looper idles
 * while the app's background thread runs, and launch, the statement click and start all wait
 * through it. fragment, rows and searchResults read what the screen shows as plain strings for
 * asserts and printing. hold and drain-style latches order work on the app's common executor.
 * Everything acts on the one application that RuntimeEnvironment provides for the current test.
 */
package com.oplus.multiapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.UserManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.coui.appcompat.preference.COUIJumpPreference;
import com.oplus.multiapp.utils.AppExecutors;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * The start command: runs the app under Robolectric, its Android host here. It installs on the
 * host the apps named in the system property start.apps ("package:Label" pairs), starts the
 * launcher activity that the manifest declares, agrees to the statement as a user would, prints
 * each row that the main screen shows and saves a PNG of the window as target/main-screen.png.
 * The tests share its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Used when start.apps is unset or blank; each entry is package:Label, separated by spaces.
     */
    static final String DEFAULT_APPS = "com.tencent.mm:WeChat com.whatsapp:WhatsApp "
            + "com.facebook.katana:Facebook org.telegram.messenger:Telegram";

    public static void main(String[] args) {
        // Runs the start test as a program; run ends the JVM itself.
        run(Start.class);
    }

    /** Runs a Robolectric class's tests as a program, and exits with their outcome. */
    public static void run(Class<?> type) {
        // Each failure's stack trace goes to stderr, and the exit status is 0 only if every test
        // passed, 1 otherwise.
        Result result = JUnitCore.runClasses(type);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String apps = System.getProperty("start.apps", "");
        // Splits on runs of spaces, tabs or commas, so "a:A, b:B" gives two entries. trim keeps a
        // leading separator from making an empty first entry.
        for (String app : (apps.isBlank() ? DEFAULT_APPS : apps).trim().split("[\\s,]+")) {
            // The limit of 2 keeps later colons in the label, so "x:My:App" gives package x and
            // label "My:App". An entry without a colon uses the package name as its label.
            String[] parts = app.split(":", 2);
            install(parts[0], parts.length > 1 ? parts[1] : parts[0]);
        }
        // The clone profile is added before launch, so the app finds it when it first queries
        // users.
        addCloneProfile();
        Activity activity = launch();
        // Null when no dialog was shown; the cast expects the statement to be an androidx
        // AlertDialog.
        AlertDialog statement = (AlertDialog) ShadowDialog.getLatestDialog();
        if (statement != null && statement.isShowing()) {
            System.out.println("Statement shown: agreeing");
            statement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Agreeing replaces the statement with the main fragment, which appears only after the
            // main looper runs.
            settle(() -> fragment(activity) != null);
        }
        PreferenceFragmentCompat fragment = fragment(activity);
        // Waits until at least one row carries an assignment (collect adds " | " only for those),
        // up to about two seconds.
        settle(() -> rows(fragment).stream().anyMatch(row -> row.contains(" | ")));
        for (String row : rows(fragment)) {
            System.out.println(row);
        }
        File png = new File("target/main-screen.png");
        screenshot(activity, png);
        System.out.println("Window saved to " + png.getAbsolutePath());
    }

    /** Installs a launchable app on the host with the given label. */
    public static void install(String packageName, String label) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setApplicationIcon(packageName,
                new ColorDrawable(0xFF000000 | packageName.hashCode()));
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity plus a MAIN/LAUNCHER filter make the package show up as a launchable app.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The device's part of the clone user: the profile 999 that UserManager lists. */
    public static void addCloneProfile() {
        UserManager userManager = RuntimeEnvironment.getApplication().getSystemService(UserManager.class);
        // Adds profile user 999, named Clone with no flags, under user 0.
        shadowOf(userManager).addProfile(0, 999, "Clone", 0);
    }

    /** Starts the manifest's launcher activity and brings it to the resumed state. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry. Without one it is null, and
        // getComponent below throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The condition never holds, so this always runs the full hundred rounds, about two
        // seconds, letting start-up background work reach the screen.
        settle(() -> false);
        return activity;
    }

    /**
     * Runs the main looper while the app's background thread works, until the condition holds
     * (or about two seconds have passed).
     */
    public static void settle(BooleanSupplier done) {
        // At most 100 rounds of idle plus a 20 ms sleep. The condition is checked before each
        // round, so one that already holds skips the loop.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A last idle delivers whatever the background thread posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the app's background thread until the latch is counted down. */
    public static CountDownLatch hold() {
        CountDownLatch latch = new CountDownLatch(1);
        // Tasks queued after this one wait until the latch is counted down. There is no timeout,
        // so the caller must count it down or the thread stays blocked.
        AppExecutors.getInstance().commonThread().execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return latch;
    }

    public static PreferenceFragmentCompat fragment(Activity activity) {
        // Expects a FragmentActivity whose fragment_container holds a PreferenceFragmentCompat.
        // The result is null before the fragment is added.
        return (PreferenceFragmentCompat) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    /** The visible rows of a preference screen as "title | assignment". */
    public static List<String> rows(PreferenceFragmentCompat fragment) {
        List<String> rows = new ArrayList<>();
        // Before the fragment has built its screen the result is an empty list.
        if (fragment.getPreferenceScreen() != null) {
            collect(fragment.getPreferenceScreen(), rows);
        }
        return rows;
    }

    /** The search results as titles, the highlighted part in brackets. */
    public static List<String> searchResults(Activity activity) {
        List<String> results = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.resultList);
        // A hidden list gives no results. Only the child views that currently exist are read, not
        // every item in the adapter.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            Spanned title = (Spanned) ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText();
            StringBuilder text = new StringBuilder(title);
            for (ForegroundColorSpan span : title.getSpans(0, title.length(), ForegroundColorSpan.class)) {
                // ']' is inserted at the span end first, so the start index is still right for
                // '['. For example, title "Clone" with a span over 0..2 gives "[Cl]one".
                text.insert(title.getSpanEnd(span), ']').insert(title.getSpanStart(span), '[');
            }
            results.add(text.toString());
        }
        return results;
    }

    private static void collect(PreferenceGroup group, List<String> rows) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // Hidden preferences are skipped together with everything under them.
            if (!preference.isVisible()) {
                continue;
            }
            // Groups are walked into but give no row themselves, and untitled leaves give none
            // either.
            if (preference instanceof PreferenceGroup) {
                collect((PreferenceGroup) preference, rows);
            } else if (preference.getTitle() != null) {
                String row = preference.getTitle().toString();
                if (preference instanceof COUIJumpPreference
                        && ((COUIJumpPreference) preference).getAssignment() != null) {
                    row += " | " + ((COUIJumpPreference) preference).getAssignment();
                }
                rows.add(row);
            }
        }
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which is set by the w411dp-h891dp
        // qualifiers of the @Config above.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ when it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
