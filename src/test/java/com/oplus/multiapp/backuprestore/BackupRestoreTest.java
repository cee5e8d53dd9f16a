/*
 * Drives the clone backup and restore plugins through a host helper under Robolectric, then checks
 * three things: the answer bundles the host receives, the files written under App/CloneApp in a
 * temporary folder, and the clone state held by the platform manager. Backup writes
 * clone_app.conf, one package per line, and alias.xml, which holds alias and access-mode entries.
 * Restore reads those files back, trims the list to the free clone slots, and re-creates each
 * clone with its alias and mode. The restore tests call backUpTwoClones first because restore
 * reads the files that backup left in the same temporary folder.
 */
package com.oplus.multiapp.backuprestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.oplus.backup.sdk.common.utils.ApplicationFileInfo;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.multiapp.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    private static final String WECHAT = "com.tencent.mm";
    private static final String WHATSAPP = "com.whatsapp";
    private static final String TELEGRAM = "org.telegram.messenger";

    /**
     * Each test gets a fresh root, so files never carry over between tests, while the backup and
     * restore inside one test share the same folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final OplusMultiAppManager platform = OplusMultiAppManager.getInstance();

    /**
     * List.of alone gives an immutable list, so it is copied into the ArrayList type that backup
     * and restore are called with.
     */
    private static ArrayList<String> apps(String... packages) {
        return new ArrayList<>(List.of(packages));
    }

    /**
     * Reduces an answer bundle to the package names of its ApplicationFileInfo entries, keeping
     * the bundle's order so tests can assert order as well as content.
     */
    private static List<String> names(Bundle answer) {
        return BackupHostExample.packages(answer).stream().map(info -> info.mPackageName)
                .collect(Collectors.toList());
    }

    /**
     * Expected location of a plugin-written file, i.e. the App/CloneApp subfolder under the backup
     * root.
     */
    private File file(String name) {
        return new File(folder.getRoot(), "App/CloneApp/" + name);
    }

    /** WeChat cloned with an alias, WhatsApp cloned opening its clone, Telegram not cloned. */
    private Map<String, Bundle> backUpTwoClones() throws Exception {
        BackupHostExample.installApp(WECHAT, "WeChat");
        BackupHostExample.installApp(WHATSAPP, "WhatsApp");
        BackupHostExample.installApp(TELEGRAM, "Telegram");
        BackupHostExample.installApp("com.example.notes", "Notes");
        // The clone profile is added before any status is set, and a status of 1 is what the tests
        // below treat as a created clone.
        Start.addCloneProfile();
        platform.setMultiAppStatus(WECHAT, 1);
        platform.setMultiAppAlias(WECHAT, "WeChat (work)");
        platform.setMultiAppStatus(WHATSAPP, 1);
        // The access mode set here reappears in alias.xml as mode="2" and is restored as 2.
        platform.setMultiAppAccessMode(WHATSAPP, 2);
        // cloned, but not among the allowed apps
        platform.setMultiAppStatus("com.example.notes", 1);
        // Of the requested packages, only the two created clones come back in the answer, and they
        // keep this list's order, so the whatsapp package comes before the wechat package.
        return BackupHostExample.backup(folder.getRoot().getPath(),
                apps(TELEGRAM, WHATSAPP, "com.example.notes", WECHAT));
    }

    @Test
    public void backupListsTheAllowedClonesWithTheirAliasesAndAccessModes() throws Exception {
        Map<String, Bundle> answers = backUpTwoClones();

        // The backup of both clones is counted as one unit of progress, so max_count and
        // completed_count are both 1 rather than 2.
        assertEquals(1, answers.get("onPrepare").getInt("max_count"));
        assertEquals(1, answers.get("onBackup progress").getInt("completed_count"));
        assertEquals(1, answers.get("onBackup progress").getInt("max_count"));
        assertEquals(List.of(WHATSAPP, WECHAT), names(answers.get("getCloneAppList")));
        // The first entry carries the two written files as its extra paths, alias.xml before
        // clone_app.conf.
        ApplicationFileInfo first = BackupHostExample.packages(answers.get("getCloneAppList")).get(0);
        assertEquals(WHATSAPP, first.mApplicationInfo.packageName);
        assertEquals(List.of(file("alias.xml").getPath(), file("clone_app.conf").getPath()),
                List.of(first.mExFolder));
        assertEquals(1, answers.get("onDestroy").getInt("br_result"));
        // The lines are compared as a set, so the order in which clone_app.conf lists packages is
        // not pinned.
        assertEquals(Set.of(WHATSAPP, WECHAT), Set.copyOf(Files.readAllLines(file("clone_app.conf").toPath())));
        String alias = Files.readString(file("alias.xml").toPath());
        // Aliases are stored as p elements with pkg and name attributes, and access modes as m
        // elements with pkg and mode attributes.
        assertTrue(alias, alias.contains("<p pkg=\"com.tencent.mm\" name=\"WeChat (work)\" />"));
        assertTrue(alias, alias.contains("<m pkg=\"com.whatsapp\" mode=\"2\" />"));
        assertFalse(alias, alias.contains("com.example.notes"));
    }

    @Test
    public void restoreRecreatesTheClonesWithTheirAliasesAndAccessModes() throws Exception {
        backUpTwoClones();
        // a platform with no clones, as on a new phone
        platform.setMultiAppStatus("com.oplus.multiapp", 3);

        // The answer order follows this request list, minus packages that have no backup entry, so
        // here it is wechat then whatsapp, the reverse of the backup answer.
        Map<String, Bundle> answers = BackupHostExample.restore(folder.getRoot().getPath(),
                apps(WECHAT, "com.example.notes", TELEGRAM, WHATSAPP));

        assertEquals(List.of(WECHAT, WHATSAPP), names(answers.get("createUserAndGetRestoreList")));
        // Each install answer is keyed by "installMultiApp " followed by the package name.
        ApplicationFileInfo info = answers.get("installMultiApp " + WECHAT).getParcelable("clone_app_file_info");
        assertEquals(WECHAT, info.mPackageName);
        assertNotNull(info.mApplicationInfo);
        assertEquals(List.of(WECHAT, WHATSAPP), platform.getMultiAppList(0));
        assertEquals("WeChat (work)", platform.getMultiAppAlias(WECHAT));
        // No access mode was set for this package during backup, so it restores with mode 0.
        assertEquals(0, platform.getMultiAppAccessMode(WECHAT));
        assertEquals(2, platform.getMultiAppAccessMode(WHATSAPP));
        // a package not in clone_app.conf
        assertTrue(BackupHostExample.installMultiApp(BackupHostExample.createRestorePlugin(
                folder.getRoot().getPath()), TELEGRAM).isEmpty());
        assertEquals(List.of(WECHAT, WHATSAPP), platform.getMultiAppList(0));
    }

    @Test
    public void restoreListIsCappedByTheFreeCloneSlots() throws Exception {
        backUpTwoClones();
        platform.setMultiAppStatus("com.oplus.multiapp", 3);
        // four clones of the five allowed at once leave one slot
        for (String pkg : List.of("com.facebook.katana", "com.facebook.orca", "com.instagram.android", "com.viber.voip")) {
            Start.install(pkg, pkg);
            platform.setMultiAppStatus(pkg, 1);
        }

        // With one free slot, only the first requested package survives, so the cap keeps the
        // request order instead of the backup order.
        Map<String, Bundle> answers = BackupHostExample.restore(folder.getRoot().getPath(), apps(WHATSAPP, WECHAT));

        assertEquals(List.of(WHATSAPP), names(answers.get("createUserAndGetRestoreList")));
    }

    @Test
    public void backupOfNoClonedAppWritesNothing() throws Exception {
        BackupHostExample.installApp(WECHAT, "WeChat");
        BackupHostExample.installApp(WHATSAPP, "WhatsApp");
        Start.addCloneProfile();
        platform.setMultiAppStatus(WHATSAPP, 1);

        // The only requested package is not cloned, and the cloned package was not requested, so
        // no entry qualifies and neither file is created.
        Map<String, Bundle> answers = BackupHostExample.backup(folder.getRoot().getPath(), apps(WECHAT));

        assertTrue(names(answers.get("getCloneAppList")).isEmpty());
        assertFalse(file("clone_app.conf").exists());
        assertFalse(file("alias.xml").exists());
    }
}
