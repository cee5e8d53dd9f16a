/*
 * Wires the app's backup and restore plugins to a host driven from a test. plugins parses the
 * config asset and creates fresh plugin instances on every call; backup uses the first and restore
 * the second. Each of them runs the plugin's calls in a fixed order and collects each answer by
 * step name in a LinkedHashMap. Calls the base classes do not declare go through call by
 * reflection. describe turns the answers, including nested bundles, lists and file infos, into one
 * line each for printing.
 */
package com.oplus.multiapp.backuprestore;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.Xml;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.common.utils.ApplicationFileInfo;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.backup.sdk.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.component.plugin.RestorePlugin;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.multiapp.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeSet;

/**
 * An example backup host. It reads the plugin config from the app's assets, creates the backup and
 * the restore plugin by their class names, calls them as the device's backup app would and prints
 * what comes back. The device's part (installed apps, the clone user, its clones) is set up on the
 * Robolectric host first; before the restore, the clone user is removed, as on a new phone.
 * Run: mvn -q test-compile exec:exec@backup-example (backup root: target/backup-example).
 */
@RunWith(RobolectricTestRunner.class)
public class BackupHostExample {
    /**
     * Asset that lists the plugins as <plugin class="..."> elements, in the order backup and
     * restore rely on.
     */
    static final String CONFIG = "backup_restore_plugins.xml";

    public static void main(String[] args) {
        Start.run(BackupHostExample.class);
    }

    @Test
    public void backupAndRestore() throws Exception {
        // Three apps are installed, but only the first two get clone settings below: one with
        // status 1 and an alias, one with status 1 and access mode 2.
        installApp("com.tencent.mm", "WeChat");
        installApp("com.whatsapp", "WhatsApp");
        installApp("org.telegram.messenger", "Telegram");
        Start.addCloneProfile();
        OplusMultiAppManager platform = OplusMultiAppManager.getInstance();
        platform.setMultiAppStatus("com.tencent.mm", 1);
        platform.setMultiAppAlias("com.tencent.mm", "WeChat (work)");
        platform.setMultiAppStatus("com.whatsapp", 1);
        platform.setMultiAppAccessMode("com.whatsapp", 2);
        // An ArrayList, because Bundle.putStringArrayList takes that type.
        ArrayList<String> apps = new ArrayList<>(List.of("com.tencent.mm", "com.whatsapp", "org.telegram.messenger"));
        // Made absolute so the plugins get a full path rather than one relative to their working
        // directory.
        String root = new File("target/backup-example").getAbsolutePath();

        System.out.println("Backup of " + apps + " into " + root);
        Map<String, Bundle> backup = backup(root, apps);
        backup.forEach((step, answer) -> System.out.println("  " + step + " -> " + describe(answer)));
        // Each file info's extra files are printed with their contents. A null mExFolder prints
        // nothing.
        for (ApplicationFileInfo info : packages(backup.get("getCloneAppList"))) {
            for (String file : info.mExFolder != null ? info.mExFolder : new String[0]) {
                System.out.println("  " + file + ":\n" + Files.readString(new File(file).toPath()));
            }
        }

        // Status 3 is set on the app's own package just before the restore, and the line below
        // prints the clone list that results.
        platform.setMultiAppStatus("com.oplus.multiapp", 3);
        System.out.println("Restore of " + apps + " from " + root + " (clones: " + platform.getMultiAppList(0) + ")");
        restore(root, apps).forEach((step, answer) -> System.out.println("  " + step + " -> " + describe(answer)));
        // Prints what the restore left on the platform for each clone of user 0.
        for (String pkg : platform.getMultiAppList(0)) {
            System.out.println("  clone " + pkg + ": alias " + platform.getMultiAppAlias(pkg)
                    + ", access mode " + platform.getMultiAppAccessMode(pkg));
        }
    }

    /** The device's part: the app installed on the host and seen in the clone user 999. */
    static void installApp(String packageName, String label) {
        Start.install(packageName, label);
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        // Registers the app with LauncherApps for user 999, which is how the app appears inside
        // the clone user.
        shadowOf(context.getSystemService(LauncherApps.class)).addApplicationInfo(UserHandle.of(999), packageName, info);
    }

    /** The plugins named in the app's config asset, in its order, each created by its class name. */
    static List<Object> plugins() throws Exception {
        List<Object> plugins = new ArrayList<>();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(CONFIG)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Reads events until the end of the document. Each <plugin> start tag yields one
            // instance, built through the public no-argument constructor of the class its class
            // attribute names.
            for (int event; (event = parser.next()) != XmlPullParser.END_DOCUMENT; ) {
                if (event == XmlPullParser.START_TAG && "plugin".equals(parser.getName())) {
                    plugins.add(Class.forName(parser.getAttributeValue(null, "class")).getConstructor().newInstance());
                }
            }
        }
        return plugins;
    }

    /** Backs the listed apps up into root; returns what each step answered, by step. */
    static Map<String, Bundle> backup(String root, ArrayList<String> apps) throws Exception {
        // plugins() reads the asset again, so this plugin is a new instance not shared with the
        // restore.
        BackupPlugin plugin = (BackupPlugin) plugins().get(0);
        BRPluginHandler handler = new BRPluginHandler();
        Map<String, Bundle> answers = new LinkedHashMap<>();
        // The backup passes root as the first BREngineConfig argument with null second;
        // createRestorePlugin passes them the other way round.
        plugin.onCreate(RuntimeEnvironment.getApplication(), handler, new BREngineConfig(root, null));
        answers.put("onPreview", plugin.onPreview(new Bundle()));
        answers.put("onPrepare", plugin.onPrepare(new Bundle()));
        // onBackup's own answer is not kept; the progress is read from the handler afterwards
        // instead.
        plugin.onBackup(new Bundle());
        answers.put("onBackup progress", handler.getProgress());
        // getCloneAppList is not on BackupPlugin, so it is called by name with the app list.
        answers.put("getCloneAppList", call(plugin, "getCloneAppList", appList(apps)));
        answers.put("onDestroy", plugin.onDestroy(new Bundle()));
        return answers;
    }

    /** Restores the listed apps' clones from root; returns what each step answered, by step. */
    static Map<String, Bundle> restore(String root, ArrayList<String> apps) throws Exception {
        RestorePlugin plugin = createRestorePlugin(root);
        Map<String, Bundle> answers = new LinkedHashMap<>();
        // This call's answer gives the packages that the loop below installs one by one.
        Bundle list = call(plugin, "createUserAndGetRestoreList", appList(apps));
        answers.put("createUserAndGetRestoreList", list);
        for (ApplicationFileInfo info : packages(list)) {
            // Keyed by package name, so each install keeps its own entry in the map.
            answers.put("installMultiApp " + info.mPackageName, installMultiApp(plugin, info.mPackageName));
        }
        answers.put("onDestroy", plugin.onDestroy(new Bundle()));
        return answers;
    }

    static RestorePlugin createRestorePlugin(String root) throws Exception {
        RestorePlugin plugin = (RestorePlugin) plugins().get(1);
        // A new handler is passed, and root goes in the second BREngineConfig position.
        plugin.onCreate(RuntimeEnvironment.getApplication(), new BRPluginHandler(), new BREngineConfig(null, root));
        return plugin;
    }

    static Bundle installMultiApp(RestorePlugin plugin, String packageName) throws Exception {
        Bundle args = new Bundle();
        args.putString("package", packageName);
        return call(plugin, "installMultiApp", args);
    }

    static List<ApplicationFileInfo> packages(Bundle answer) {
        // Both the backup's and the restore's lists are read from the clone_app_list key.
        return answer.getParcelableArrayList("clone_app_list");
    }

    /** The host knows only the plugin base classes: the other calls go by name. */
    private static Bundle call(Object plugin, String method, Bundle args) throws Exception {
        // getMethod finds only public methods taking exactly one Bundle. Exceptions thrown by the
        // plugin arrive wrapped in InvocationTargetException.
        return (Bundle) plugin.getClass().getMethod(method, Bundle.class).invoke(plugin, args);
    }

    private static Bundle appList(ArrayList<String> apps) {
        Bundle args = new Bundle();
        args.putStringArrayList("app_list", apps);
        return args;
    }

    private static String describe(Object value) {
        if (value instanceof Bundle) {
            StringJoiner joiner = new StringJoiner(", ", "{", "}");
            // Keys are sorted so the printed order does not depend on the bundle's internal order.
            for (String key : new TreeSet<>(((Bundle) value).keySet())) {
                // Nested bundles, lists and file infos are formatted by the same rules.
                joiner.add(key + "=" + describe(((Bundle) value).get(key)));
            }
            return joiner.toString();
        }
        if (value instanceof List) {
            StringJoiner joiner = new StringJoiner(", ", "[", "]");
            ((List<?>) value).forEach(item -> joiner.add(describe(item)));
            return joiner.toString();
        }
        if (value instanceof ApplicationFileInfo) {
            ApplicationFileInfo info = (ApplicationFileInfo) value;
            // For example, "pkg in /root/pkg with [a, b]"; the "with" part is left out when
            // mExFolder is null.
            return info.mPackageName + " in " + info.mBackupPath
                    + (info.mExFolder != null ? " with " + Arrays.toString(info.mExFolder) : "");
        }
        // Any other value, including null, prints through String.valueOf.
        return String.valueOf(value);
    }
}
