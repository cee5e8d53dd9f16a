/*
 * Restores cloned app copies from a backup folder for the backup engine. onCreate must run first:
 * it sets the restore directory, the data manager and the LauncherApps service that every other
 * method reads. createUserAndGetRestoreList picks the requested packages that are allowed, listed
 * as backed up and within the clone limit. installMultiApp(Bundle) is then called per package: it
 * creates the clone and reapplies its saved alias and access mode. The plain-text package list and
 * the XML alias and access-mode data are each read lazily on first use and cached in fields for
 * later calls.
 */
package com.oplus.multiapp.backuprestore;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.Xml;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.common.utils.ApplicationFileInfo;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.backup.sdk.component.plugin.RestorePlugin;
import com.oplus.backup.sdk.host.listener.ProgressHelper;
import com.oplus.multiapp.MultiAppConstants;
import com.oplus.multiapp.MultiAppInfo;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.utils.CustomHelper;
import com.oplus.multiapp.utils.LogUtils;
import com.oplus.multiapp.utils.MultiAppConfigHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MultiAppRestorePlugin extends RestorePlugin {
    private static final String FEATURE_MULTI_APP_SUPPORT_RLM = "oplus.software.multiapp_support_rlm";
    private static final String TAG = "RestorePlugin";
    /**
     * Package names read from clone_app.conf; null until the first getBackupListInConfig call,
     * then reused as is.
     */
    private ArrayList<String> mBackupListInConfig;
    private ArrayList<String> mCanRestoreCloneAppFilePathList;
    private Context mContext;
    private LauncherApps mLauncherApps;
    private MultiAppDataManager mMultiAppDataManager;
    private String mRestorePath;
    /**
     * Null means alias.xml has not been parsed yet; it stays null when no data manager is set, so
     * the restore helpers then skip their work.
     */
    private HashMap<String, String> mAliasMap = null;
    private HashMap<String, String> mAccessModeMap = null;

    private HashMap<String, String> getAccessModeFromFileIfNeed() {
        if (mAccessModeMap == null) {
            getMultiAppInfoFromFile();
        }
        return mAccessModeMap;
    }

    private HashMap<String, String> getAliasFromFileIfNeed() {
        if (this.mAliasMap == null) {
            getMultiAppInfoFromFile();
        }
        return this.mAliasMap;
    }

    /**
     * Looks up the package inside the clone user's profile with flags 0. Returns null if
     * LauncherApps or the clone user handle is missing, or if the package is not installed there.
     */
    private ApplicationInfo getAppInfo(String packageName) {
        ApplicationInfo appInfo = null;
        UserHandle userHandle = OplusMultiAppManager.getInstance().getMultiAppUserHandle();
        if (this.mLauncherApps != null && userHandle != null) {
            try {
                appInfo = this.mLauncherApps.getApplicationInfo(packageName, 0, userHandle);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.e(TAG, "getAppInfo failed " + packageName, e);
                return null;
            }
        }
        LogUtils.debugI(TAG, "getAppInfo " + packageName + " appInfo=" + appInfo);
        return appInfo;
    }

    /**
     * Reads clone_app.conf once, one trimmed package name per line. The list is cached even when
     * the file cannot be opened, so a missing file yields an empty list for the rest of this
     * plugin's life. A blank line adds an empty string.
     */
    private synchronized ArrayList<String> getBackupListInConfig() {
        String configFile = this.mRestorePath + File.separator + "clone_app.conf";
        if (this.mBackupListInConfig != null) {
            return this.mBackupListInConfig;
        }
        this.mBackupListInConfig = new ArrayList<>();
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(getFileDescriptor(configFile));
        } catch (Exception e) {
            LogUtils.e(TAG, "FileNotFoundException", e);
        }
        if (inputStream != null) {
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            try {
                inputStreamReader = new InputStreamReader(inputStream, MultiAppConstants.UTF_8);
                bufferedReader = new BufferedReader(inputStreamReader);
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    this.mBackupListInConfig.add(line.trim());
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "IOException", e);
            } finally {
                // The input stream is closed before the reader wrappers; each close is guarded by
                // its own null check, and any IOException is only logged.
                try {
                    inputStream.close();
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, "IOException", e);
                }
            }
        }
        return this.mBackupListInConfig;
    }

    /**
     * Returns the packages from the bundle's "app_list" that are both allowed by the data manager
     * and named in clone_app.conf, in bundle order. An empty result is returned early when the
     * bundle, the config list or the intersection is empty.
     */
    private ArrayList<String> getCanRestoreCloneAppList(Bundle bundle) {
        List<String> appListInMc = new ArrayList<>();
        ArrayList<String> appListTemp = new ArrayList<>();
        ArrayList<String> bundleAppList = new ArrayList<>();
        if (bundle != null) {
            bundleAppList = bundle.getStringArrayList("app_list");
        }
        if (bundleAppList != null) {
            appListTemp.addAll(bundleAppList);
        }
        LogUtils.debugD(TAG, "getCanRestoreCloneAppList appListTemp = " + appListTemp);
        ArrayList<String> cloneAppList = new ArrayList<>();
        if (appListTemp.isEmpty()) {
            return cloneAppList;
        }
        ArrayList<String> backUpList = getBackupListInConfig();
        LogUtils.debugD(TAG, "getCanRestoreCloneAppList backUpList = " + backUpList);
        if (backUpList == null || backUpList.isEmpty()) {
            return cloneAppList;
        }
        if (this.mMultiAppDataManager != null) {
            appListInMc = this.mMultiAppDataManager.getAllowedAppList();
        }
        ArrayList<String> appList = new ArrayList<>();
        for (String pkg : appListTemp) {
            if (appListInMc.contains(pkg) && backUpList.contains(pkg)) {
                appList.add(pkg);
            }
        }
        LogUtils.debugD(TAG, "getCanRestoreCloneAppList appList = " + appList);
        if (appList.isEmpty()) {
            return cloneAppList;
        }
        int installedSize = 0;
        // This line assumes mMultiAppDataManager is set, because the earlier null check only
        // guards getAllowedAppList.
        List<String> installedAppList = this.mMultiAppDataManager.getCreateAppList();
        if (installedAppList != null) {
            installedSize = installedAppList.size();
        }
        // Remaining clone slots, counting clones that already exist. Example: a maximum of 5 with
        // 3 clones installed gives 2, so a candidate list [a, b, c] is cut to [a, b]. If the
        // result is zero or negative, the loop breaks at once and returns an empty list.
        int maxCreateNum = CustomHelper.getMaxCreateNum() - installedSize;
        LogUtils.debugD(TAG, "getCanRestoreCloneAppList maxCreateNum = " + maxCreateNum + " installedSize: " + installedSize);
        for (String pkg : appList) {
            if (cloneAppList.size() >= maxCreateNum) {
                break;
            }
            cloneAppList.add(pkg);
        }
        LogUtils.d(TAG, "cloneAppList = " + cloneAppList);
        return cloneAppList;
    }

    /**
     * Parses alias.xml into both maps in one pass and stops at END_DOCUMENT. Both maps are
     * replaced with empty maps before reading, so an unreadable or malformed file leaves them
     * empty or partly filled but non-null, and it is not read again.
     */
    private synchronized void getMultiAppInfoFromFile() {
        if (this.mMultiAppDataManager == null) {
            return;
        }
        String filePath = this.mRestorePath + File.separator + "alias.xml";
        this.mAliasMap = new HashMap<>();
        this.mAccessModeMap = new HashMap<>();
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(getFileDescriptor(filePath));
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, MultiAppConstants.UTF_8);
            while (true) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    String parseTag = parser.getName();
                    // "p" holds an alias entry, "m" an access mode entry
                    switch (parseTag) {
                        case MultiAppConfigHelper.MAI_TAG_ALIAS:
                            parsingAlias(parser);
                            break;
                        case MultiAppConfigHelper.MAI_TAG_ACCESS_MODE:
                            parsingAccessMode(parser);
                            break;
                        default:
                            LogUtils.d(TAG, "getMultiAppInfoFromFile tagName error.");
                            break;
                    }
                }
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            throw th;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores an access-mode string only when the entry has both a package and a mode attribute and
     * the package is in the allowed list. A later entry for the same package overwrites an earlier
     * one.
     */
    private void parsingAccessMode(XmlPullParser parser) {
        if (parser == null) {
            return;
        }
        String packageName = parser.getAttributeValue(null, MultiAppConfigHelper.MAI_ATTR_PKG);
        String accessMode = parser.getAttributeValue(null, MultiAppConfigHelper.MAI_ATTR_MODE);
        if (packageName != null && accessMode != null && this.mMultiAppDataManager.getAllowedAppList().contains(packageName)) {
            this.mAccessModeMap.put(packageName, accessMode);
            LogUtils.debugD(TAG, "readAccessModeFromFile:" + packageName + ", " + accessMode);
        }
    }

    /**
     * Alias entries pass the same filter as access-mode entries: both attributes must be present
     * and the package must be allowed.
     */
    private void parsingAlias(XmlPullParser parser) {
        if (parser == null) {
            return;
        }
        String packageName = parser.getAttributeValue(null, MultiAppConfigHelper.MAI_ATTR_PKG);
        String alias = parser.getAttributeValue(null, MultiAppConfigHelper.MAI_ATTR_NAME);
        if (!(packageName == null || !this.mMultiAppDataManager.getAllowedAppList().contains(packageName) || alias == null)) {
            this.mAliasMap.put(packageName, alias);
            LogUtils.debugD(TAG, "readAliasFromFile:" + packageName + ", " + alias);
        }
    }

    /**
     * Applies the saved mode only when the clone already exists in the created-app list, so it
     * must run after the clone is installed. A value that fails to parse leaves the mode at 0, and
     * the range check is applied after that.
     */
    private void restoreAccessModeToFile(String pkg) {
        HashMap<String, String> accessModeMap = getAccessModeFromFileIfNeed();
        if (accessModeMap == null || pkg == null || !accessModeMap.containsKey(pkg) || !this.mMultiAppDataManager.getCreateAppList().contains(pkg)) {
            LogUtils.d(TAG, "restore accessMode failed");
            return;
        }
        String accessMode = accessModeMap.get(pkg);
        int mode = 0;
        if (accessMode != null) {
            try {
                mode = Integer.parseInt(accessMode);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Any number outside ACCESS_DEFAULT to ACCESS_MULTI_APP is clamped to ACCESS_DEFAULT
            // instead of being passed on.
            if (mode < MultiAppInfo.ACCESS_DEFAULT || mode > MultiAppInfo.ACCESS_MULTI_APP) {
                mode = MultiAppInfo.ACCESS_DEFAULT;
            }
        }
        this.mMultiAppDataManager.setAccessModeMultiApp(pkg, mode);
    }

    /**
     * Returns silently if no alias was saved for pkg or the clone does not exist yet. Otherwise it
     * writes the alias through the data manager.
     */
    private void restoreAliasToFile(String pkg) {
        HashMap<String, String> aliasMap = getAliasFromFileIfNeed();
        if (aliasMap != null && aliasMap.containsKey(pkg) && pkg != null && this.mMultiAppDataManager.getCreateAppList().contains(pkg)) {
            this.mMultiAppDataManager.setCreateAppAlias(pkg, aliasMap.get(pkg));
        }
    }

    /**
     * Creates no user itself. It stores the filtered package list and returns one
     * ApplicationFileInfo per package under "clone_app_list". Every entry points at the same
     * shared restore directory, and the result is an empty list when nothing qualifies.
     */
    public Bundle createUserAndGetRestoreList(Bundle bundle) {
        this.mCanRestoreCloneAppFilePathList = getCanRestoreCloneAppList(bundle);
        ArrayList<ApplicationFileInfo> applicationFileInfoList = new ArrayList<>();
        if (this.mCanRestoreCloneAppFilePathList.size() > 0) {
            Iterator<String> it = this.mCanRestoreCloneAppFilePathList.iterator();
            while (it.hasNext()) {
                String packageName = it.next();
                ApplicationFileInfo applicationFileInfo = new ApplicationFileInfo();
                applicationFileInfo.mPackageName = packageName;
                applicationFileInfo.mBackupPath = this.mRestorePath;
                applicationFileInfoList.add(applicationFileInfo);
                LogUtils.debugD(TAG, "createUserAndGetRestoreList add:" + packageName);
            }
        }
        Bundle params = new Bundle();
        params.putParcelableArrayList("clone_app_list", applicationFileInfoList);
        return params;
    }

    /**
     * Handles one package per call. A package missing from clone_app.conf is ignored and gets an
     * empty bundle back. Only an install result of 1 adds "clone_app_file_info" to the reply and
     * reapplies the alias and access mode.
     */
    public Bundle installMultiApp(Bundle bundle) {
        Bundle params = new Bundle();
        String packageName = bundle.getString("package");
        LogUtils.debugD(TAG, "installMultiApp packageName=" + packageName);
        ArrayList<String> backUpList = getBackupListInConfig();
        if (backUpList != null && backUpList.contains(packageName)) {
            int result = installMultiApp(packageName);
            LogUtils.debugD(TAG, "installMultiApp, installResult:" + result);
            if (result == 1) {
                ApplicationFileInfo applicationFileInfo = new ApplicationFileInfo();
                applicationFileInfo.mPackageName = packageName;
                applicationFileInfo.mBackupPath = this.mRestorePath;
                // Looked up after the install so that the clone user's profile already holds the
                // package; this may still be null if the lookup fails.
                applicationFileInfo.mApplicationInfo = getAppInfo(packageName);
                params.putParcelable("clone_app_file_info", applicationFileInfo);
                // Both restore steps check that the clone is in the created-app list, so they only
                // take effect after the install above.
                restoreAliasToFile(packageName);
                restoreAccessModeToFile(packageName);
            }
        } else {
            LogUtils.d(TAG, "installMultiApp ignore, not backup this clone app.");
        }
        return params;
    }

    @Override
    public void onCancel(Bundle params) {
    }

    @Override
    public void onContinue(Bundle params) {
    }

    @Override
    public void onCreate(Context context, BRPluginHandler brPluginHandler, BREngineConfig brEngineConfig) {
        super.onCreate(context, brPluginHandler, brEngineConfig);
        this.mContext = context;
        this.mMultiAppDataManager = MultiAppDataManager.getInstance();
        // Clone data lives in App/CloneApp under the engine's restore root; clone_app.conf and
        // alias.xml are both resolved inside this directory.
        this.mRestorePath = brEngineConfig.getRestoreRootPath() + File.separator + "App" + File.separator + "CloneApp";
        this.mLauncherApps = (LauncherApps) this.mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        LogUtils.debugD(TAG, "onCreate mRestorePath =" + this.mRestorePath);
    }

    /**
     * Reports the plugin as a single finished unit: result 1 with a maximum and completed count of
     * 1, written into the bundle the caller passed in.
     */
    @Override
    public Bundle onDestroy(Bundle params) {
        ProgressHelper.putBRResult(params, 1);
        ProgressHelper.putMaxCount(params, 1);
        ProgressHelper.putCompletedCount(params, 1);
        LogUtils.d(TAG, "onDestroy: " + params);
        return params;
    }

    @Override
    public void onPause(Bundle params) {
    }

    /**
     * Returns null rather than an empty bundle, unlike onPreview.
     */
    @Override
    public Bundle onPrepare(Bundle params) {
        return null;
    }

    @Override
    public Bundle onPreview(Bundle params) {
        return new Bundle();
    }

    /**
     * Reports progress as 1 of 1 straight away; the per-package restore work happens in
     * installMultiApp(Bundle), not here.
     */
    @Override
    public void onRestore(Bundle params) {
        Bundle progressResult = new Bundle();
        progressResult.putInt("completed_count", 1);
        progressResult.putInt("max_count", 1);
        getPluginHandler().updateProgress(progressResult);
    }

    /**
     * Asks the manager to set the package's clone status to 1 and passes its result code straight
     * back; the caller treats only 1 as success.
     */
    private int installMultiApp(String pkgName) {
        int result = OplusMultiAppManager.getInstance().setMultiAppStatus(pkgName, 1);
        LogUtils.debugD(TAG, " install cloned app pkgName = " + pkgName + ", result= " + result);
        return result;
    }
}
