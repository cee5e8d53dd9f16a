/*
 * Stand-in for the platform's clone service (a system service on the device): keeps the clones,
 * their aliases and access modes and the clone user 999 in memory, for the running Application
 * only (a new Application starts from a fresh state, as after a reboot). The allowed apps and the
 * maximum clone count come from the class-path resource multi_app_config.xml beside this class,
 * or from the file named by the system property multiapp.config.
 */
package com.oplus.multiapp;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.multiapp.ui.util.ToolUtils;
import com.oplus.multiapp.utils.MultiAppConfigHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OplusMultiAppManager {
    private static final String TAG = "OplusMultiAppManager";
    private static final String OWN_PACKAGE = "com.oplus.multiapp";
    private static final int USER_ID = 999;
    private static final String CONFIG_PROPERTY = "multiapp.config";
    private static final String CONFIG_RESOURCE = "/com/oplus/multiapp/multi_app_config.xml";
    private static final String ACTION_PACKAGE_ADDED = "oplus.intent.action.MULTI_APP_PACKAGE_ADDED";
    private static final String ACTION_PACKAGE_REMOVED = "oplus.intent.action.MULTI_APP_PACKAGE_REMOVED";
    private static final String ACTION_HIDE_ALERT_DIALOG = "oplus.intent.action.MULTI_APP_HIDE_ALERT_DIALOG";
    /** How long the device takes to repair or remove the clone user, in milliseconds. */
    private static final long USER_WORK_MILLIS = 1000;
    private static final OplusMultiAppManager sInstance = new OplusMultiAppManager();

    private Application mApp;
    private OplusMultiAppConfig mConfig = new OplusMultiAppConfig();
    private final Set<String> mCreated = new LinkedHashSet<>();
    private final Map<String, String> mAliases = new HashMap<>();
    private final Map<String, Integer> mAccessModes = new HashMap<>();
    private boolean mUserCreated;

    public static OplusMultiAppManager getInstance() {
        return sInstance;
    }

    public synchronized UserHandle getMultiAppUserHandle() {
        checkState();
        return mUserCreated ? UserHandle.of(USER_ID) : null;
    }

    public synchronized boolean isMultiAppUserHandle(UserHandle user) {
        checkState();
        return mUserCreated && user != null && user.getIdentifier() == USER_ID;
    }

    public boolean isMultiAppSupport() {
        return true;
    }

    /** The most clones at once (maxNum of the config). */
    public synchronized int getMultiAppMaxCreateNum() {
        checkState();
        return mConfig.getMaxCreatedNum();
    }

    /** 0: packages with a clone; 1: packages allowed to be cloned. */
    public synchronized List<String> getMultiAppList(int type) {
        checkState();
        if (type == 0) {
            return new ArrayList<>(mCreated);
        }
        return type == 1 ? new ArrayList<>(mConfig.getAllowedPkgList()) : new ArrayList<>();
    }

    /**
     * 1: the allowed apps that are installed; 2: the other installed launchable apps; 777: reads
     * the config again and returns list 1. Sorted by title.
     */
    public synchronized List<MultiAppInfo> getMultiAppInfos(int type) {
        checkState();
        if (type == 777) {
            loadConfig();
            type = 1;
        }
        PackageManager pm = mApp.getPackageManager();
        Collection<ApplicationInfo> apps = new ArrayList<>();
        if (type == 1) {
            for (String pkg : mConfig.getAllowedPkgList()) {
                ApplicationInfo app = getInstalled(pm, pkg);
                if (app != null) {
                    apps.add(app);
                }
            }
        } else if (type == 2) {
            apps = getOthers(pm, null).values();
        }
        boolean full = mCreated.size() >= mConfig.getMaxCreatedNum();
        List<MultiAppInfo> infos = new ArrayList<>();
        for (ApplicationInfo app : apps) {
            MultiAppInfo info = new MultiAppInfo();
            String pkg = app.packageName;
            info.setPackageName(pkg);
            info.setTitle(String.valueOf(app.loadLabel(pm)));
            info.setAlias(mAliases.get(pkg));
            info.setAccessMode(getAccessMode(pkg));
            if (mCreated.contains(pkg)) {
                info.setStatus(MultiAppInfo.STATUS_CREATED | MultiAppInfo.STATUS_ENABLED);
            } else {
                info.setStatus(MultiAppInfo.STATUS_ENABLED | (full ? MultiAppInfo.STATUS_DISABLED : 0));
            }
            infos.add(info);
        }
        Collections.sort(infos, new MultiAppInfo.MultiAppInfoComparator());
        return infos;
    }

    /**
     * For an app: op 1 creates its clone (1 done, -4 not allowed or limit reached, -3 storage
     * low), op -1 removes it (1). For this app itself: op 2 checks the clone user (0 sound, -4
     * none), op 3 removes the user with every clone, op 4 repairs it; 3 and 4 return 1 and announce
     * the end with MULTI_APP_HIDE_ALERT_DIALOG USER_WORK_MILLIS later.
     */
    public synchronized int setMultiAppStatus(String pkg, int op) {
        checkState();
        if (OWN_PACKAGE.equals(pkg)) {
            switch (op) {
                case 2:
                    return mUserCreated ? 0 : -4;
                case 3:
                    for (String created : mCreated) {
                        sendBroadcast(packageIntent(ACTION_PACKAGE_REMOVED, created));
                    }
                    mCreated.clear();
                    mAliases.clear();
                    mAccessModes.clear();
                    mUserCreated = false;
                    sendBroadcast(hideDialogIntent(), USER_WORK_MILLIS);
                    return 1;
                case 4:
                    mUserCreated = true;
                    sendBroadcast(hideDialogIntent(), USER_WORK_MILLIS);
                    return 1;
                default:
                    return 0;
            }
        }
        if (op == -1) {
            // The alias stays: the app drops it on MULTI_APP_PACKAGE_REMOVED (FragmentSettings).
            if (mCreated.remove(pkg)) {
                sendBroadcast(packageIntent(ACTION_PACKAGE_REMOVED, pkg));
            }
            return 1;
        }
        if (op != 1) {
            return 0;
        }
        if (mCreated.contains(pkg)) {
            return 1;
        }
        if (!isCloneable(pkg) || mCreated.size() >= mConfig.getMaxCreatedNum()) {
            return -4;
        }
        if (ToolUtils.isStorageLow()) {
            return -3;
        }
        mUserCreated = true;
        mCreated.add(pkg);
        sendBroadcast(packageIntent(ACTION_PACKAGE_ADDED, pkg));
        return 1;
    }

    public synchronized String getMultiAppAlias(String pkg) {
        checkState();
        return mAliases.get(pkg);
    }

    /** null or "" removes the alias. */
    public synchronized void setMultiAppAlias(String pkg, String alias) {
        checkState();
        if (TextUtils.isEmpty(alias)) {
            mAliases.remove(pkg);
        } else {
            mAliases.put(pkg, alias);
        }
    }

    /** 0 ask every time, 1 open the main app, 2 open the clone. */
    public synchronized int getMultiAppAccessMode(String pkg) {
        checkState();
        return getAccessMode(pkg);
    }

    public synchronized void setMultiAppAccessMode(String pkg, int mode) {
        checkState();
        mAccessModes.put(pkg, mode);
    }

    private int getAccessMode(String pkg) {
        Integer mode = mAccessModes.get(pkg);
        return mode != null ? mode : 0;
    }

    /** A new Application (a new test, a new start) finds the state of a fresh boot. */
    private void checkState() {
        Application app = ActivityThread.currentApplication();
        if (app != mApp) {
            mApp = app;
            mCreated.clear();
            mAliases.clear();
            mAccessModes.clear();
            mUserCreated = false;
            loadConfig();
        }
    }

    private void loadConfig() {
        String path = System.getProperty(CONFIG_PROPERTY);
        String source = TextUtils.isEmpty(path) ? CONFIG_RESOURCE : path;
        MultiAppConfigHelper helper = new MultiAppConfigHelper();
        try (InputStream in = TextUtils.isEmpty(path)
                ? OplusMultiAppManager.class.getResourceAsStream(CONFIG_RESOURCE)
                : new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            if (!helper.updateConfig(out.toString(StandardCharsets.UTF_8.name()))) {
                Log.w(TAG, "No usable multi app config at " + source);
            }
        } catch (IOException e) {
            Log.w(TAG, "Cannot read multi app config " + source, e);
        }
        mConfig = helper.getConfig();
    }

    private static ApplicationInfo getInstalled(PackageManager pm, String pkg) {
        try {
            return pm.getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Installed apps with a launcher activity that are not allowed, not system apps and not this
     * app, by package; pkg null for all of them.
     */
    private Map<String, ApplicationInfo> getOthers(PackageManager pm, String pkg) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        Map<String, ApplicationInfo> apps = new LinkedHashMap<>();
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(launcher, 0)) {
            ApplicationInfo app = resolveInfo.activityInfo.applicationInfo;
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !OWN_PACKAGE.equals(app.packageName)
                    && !mConfig.getAllowedPkgList().contains(app.packageName)) {
                apps.put(app.packageName, app);
            }
        }
        return apps;
    }

    /** An app of list 1 or list 2. */
    private boolean isCloneable(String pkg) {
        PackageManager pm = mApp.getPackageManager();
        if (mConfig.getAllowedPkgList().contains(pkg)) {
            return getInstalled(pm, pkg) != null;
        }
        return pkg != null && !getOthers(pm, pkg).isEmpty();
    }

    private static Intent packageIntent(String action, String pkg) {
        return new Intent(action, Uri.fromParts("package", pkg, null));
    }

    private static Intent hideDialogIntent() {
        return new Intent(ACTION_HIDE_ALERT_DIALOG)
                .putExtra(Intent.EXTRA_USER_HANDLE, USER_ID)
                .putExtra("needReset", false)
                .putExtra("restoreResult", true);
    }

    /** Sent to this app from the main looper, so it arrives after the caller returns. */
    private void sendBroadcast(Intent intent) {
        sendBroadcast(intent, 0);
    }

    private void sendBroadcast(Intent intent, long delayMillis) {
        Application app = mApp;
        intent.setPackage(OWN_PACKAGE);
        new Handler(Looper.getMainLooper()).postDelayed(() -> app.sendBroadcast(intent), delayMillis);
    }
}
