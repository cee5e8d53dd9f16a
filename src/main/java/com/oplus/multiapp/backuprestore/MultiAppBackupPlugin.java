/*
 * Backs up the user's cloned (multi-app) packages for the host backup engine. onCreate resets
 * state and builds the backup folder path under the engine's root. getCloneAppList keeps the
 * requested packages that the data manager lists as both created and allowed, resolves each one
 * under the multi-app user, and returns one ApplicationFileInfo per resolved package. When at
 * least one package resolves and the data manager has created apps, it also writes an
 * alias/access-mode XML file and a plain package list into that folder and attaches both paths to
 * the first entry. The lifecycle callbacks report one fixed item as done.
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
import com.oplus.backup.sdk.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.host.listener.ProgressHelper;
import com.oplus.multiapp.MultiAppConstants;
import com.oplus.multiapp.MultiAppInfo;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.utils.LogUtils;
import com.oplus.multiapp.utils.MultiAppConfigHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlSerializer;

public class MultiAppBackupPlugin extends BackupPlugin {

    private static final String TAG = "BackupPlugin";
    private Context mContext;
    private LauncherApps mLauncherApps;
    private String mBackupPath;
    /**
     * Packages resolved under the multi-app user, keyed by package name. getCloneAppList replaces
     * this map, and both file writers iterate it, so it must be filled before either of them runs.
     */
    private HashMap<String, ApplicationInfo> mSupportCloneAppInfoMap = new HashMap<>();
    private MultiAppDataManager mMultiAppDataManager;

    @Override
    public Bundle onPreview(Bundle bundle) {
        return new Bundle();
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        Bundle result = new Bundle();
        //The onPrepare method only reports a single item to back up
        result.putInt("max_count", 1);
        return result;
    }

    @Override
    public void onBackup(Bundle bundle) {
        //The onBackup method only reports the single item as completed
        Bundle progress = new Bundle();
        progress.putInt("completed_count", 1);
        progress.putInt("max_count", 1);
        getPluginHandler().updateProgress(progress);
    }

    @Override
    public void onContinue(Bundle bundle) {
    }

    @Override
    public void onPause(Bundle bundle) {
    }

    @Override
    public void onCancel(Bundle bundle) {
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        //The onDestroy method only fills in the result and counts
        ProgressHelper.putBRResult(bundle, 1);
        // The incoming bundle is filled in place and returned as the same object.
        ProgressHelper.putMaxCount(bundle, 1);
        ProgressHelper.putCompletedCount(bundle, 1);
        return bundle;
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        super.onCreate(context, handler, config);
        // Clears any map and path left by an earlier onCreate, so files written later list only
        // packages resolved after this call.
        reset();
        mContext = context;
        mMultiAppDataManager = MultiAppDataManager.getInstance();
        LogUtils.d(TAG, "onCreate: mBackupPath = " + mBackupPath +
                " getBackupRootPath = " + config.getBackupRootPath());
        // For example, a root of /sdcard/Backup gives /sdcard/Backup/App/CloneApp, the folder
        // where both side files are written.
        mBackupPath = config.getBackupRootPath() + File.separator + "App" + File.separator + "CloneApp";
        mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    private void reset(){
        mSupportCloneAppInfoMap.clear();
        mBackupPath = null;
    }

    /**
     * Builds the list the host backs up: filter, resolve, build one entry per resolved package in
     * the input order, then optionally write the side files. The result is stored under
     * "clone_app_list" and is empty when nothing resolves.
     */
    public Bundle getCloneAppList(Bundle bundle){
        ArrayList<String> cloneAppList = getCloneAppFileList(bundle);
        mSupportCloneAppInfoMap = getCloneApplicationInfo(cloneAppList);
        ArrayList<ApplicationFileInfo> applicationFileInfos = new ArrayList<>();
        if (mSupportCloneAppInfoMap.size() > 0) {
            for (String pkgName : cloneAppList) {
                // A package that passed the filter but was not found under the multi-app user has
                // no map entry and is skipped.
                ApplicationInfo info = mSupportCloneAppInfoMap.get(pkgName);
                if (info == null) {
                    continue;
                }
                ApplicationFileInfo applicationFileInfo = new ApplicationFileInfo();
                applicationFileInfo.mPackageName = info.packageName;
                applicationFileInfo.mBackupPath = mBackupPath;
                applicationFileInfo.mApplicationInfo = info;
                applicationFileInfos.add(applicationFileInfo);
            }
            // get(0) below cannot fail because every map key came from cloneAppList, so at least
            // one entry was added. The alias XML path and the config path go into that first
            // entry's mExFolder, in that order.
            if (mMultiAppDataManager != null && mMultiAppDataManager.getCreateAppList().size() >= 1) {
                ArrayList<String> exFolderList = new ArrayList<>();
                String alias = backupAliasToFile();
                String cloneAppConf = saveConfigFile();
                exFolderList.add(alias);
                exFolderList.add(cloneAppConf);
                // set backup alias xml name and clone info path to exfolder
                applicationFileInfos.get(0).mExFolder = exFolderList.toArray(new String[0]);
            }
        }
        Bundle result = new Bundle();
        result.putParcelableArrayList("clone_app_list", applicationFileInfos);
        return result;

    }

    /**
     * Keeps a package only if it is in both the created list and the allowed list. A missing
     * "app_list" or a null data manager gives an empty list, and duplicate names in the input are
     * kept.
     */
    private ArrayList<String> getCloneAppFileList(Bundle bundle) {
        ArrayList<String> cloneAppList = new ArrayList<>();
        ArrayList<String> fileList = bundle.getStringArrayList("app_list");
        if (fileList != null) {
            for (String pkgName : fileList) {
                if (mMultiAppDataManager != null && mMultiAppDataManager.getCreateAppList().contains(pkgName) &&
                        mMultiAppDataManager.getAllowedAppList().contains(pkgName)) {
                    cloneAppList.add(pkgName);
                }
            }
        }
        return cloneAppList;
    }


    /**
     * Each package is looked up under the multi-app user's handle, not the current user's. It
     * returns an empty map when LauncherApps, the handle or the list is missing or empty.
     */
    private HashMap<String, ApplicationInfo> getCloneApplicationInfo(ArrayList<String> useFulList) {
        UserHandle multiAppUserHandle = OplusMultiAppManager.getInstance().getMultiAppUserHandle();
        HashMap<String, ApplicationInfo> clone = new HashMap<>();
        if (mLauncherApps == null || multiAppUserHandle == null || useFulList == null || useFulList.size() <= 0){
            return clone;
        }
        for (String pkgName : useFulList){
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = mLauncherApps.getApplicationInfo(pkgName, 0, multiAppUserHandle);
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package is only logged and left out of the map, so one missing app
                // does not stop the others.
                LogUtils.d(TAG, "getApplicationInfo NameNotFoundException packageName=" + pkgName);
            }
            if (applicationInfo != null) {
                clone.put(pkgName, applicationInfo);
            }
        }
        return clone;
    }

    /**
     * Writes alias.xml into the backup folder and returns its path. It returns null without
     * writing when the data manager or the path is unset, and the null then goes into mExFolder.
     */
    private String backupAliasToFile() {
        if (mMultiAppDataManager == null) {
            return null;
        }
        if (mBackupPath == null) {
            return null;
        }
        String aliasFile = mBackupPath + File.separator + "alias.xml";
        saveInfo(aliasFile);
        LogUtils.debugD(TAG, "backupAliasToFile:" + aliasFile);
        return aliasFile;
    }

    /**
     * Writes two sibling elements per package, one with the alias and one with the access mode.
     * Serializer errors are logged rather than thrown, so a partly written file can remain at the
     * returned path.
     */
    private void saveInfo(String fileName) {
        FileDescriptor fd = getFileDescriptor(fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fd);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, StandardCharsets.UTF_8.name());
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startDocument(null, true);
            // HashMap iteration order is unspecified, so packages may appear in a different order
            // than in the backup list.
            for (String key : mSupportCloneAppInfoMap.keySet()) {
                String alias = mMultiAppDataManager.getAliasMultiApp(key);
                serializer.startTag(null, MultiAppConfigHelper.MAI_TAG_ALIAS);
                serializer.attribute(null, MultiAppConfigHelper.MAI_ATTR_PKG, key);
                // A null alias is written as an empty attribute, because the serializer needs a
                // value.
                serializer.attribute(null, MultiAppConfigHelper.MAI_ATTR_NAME, alias != null ? alias : "");
                serializer.endTag(null, MultiAppConfigHelper.MAI_TAG_ALIAS);
                int accessMode = mMultiAppDataManager.getAccessModeMultiApp(key);
                // Any mode outside ACCESS_DEFAULT..ACCESS_MULTI_APP is stored as ACCESS_DEFAULT,
                // so only in-range values reach the backup.
                if (accessMode < MultiAppInfo.ACCESS_DEFAULT || accessMode > MultiAppInfo.ACCESS_MULTI_APP) {
                    accessMode = MultiAppInfo.ACCESS_DEFAULT;
                }
                serializer.startTag(null, MultiAppConfigHelper.MAI_TAG_ACCESS_MODE);
                serializer.attribute(null, MultiAppConfigHelper.MAI_ATTR_PKG, key);
                serializer.attribute(null, MultiAppConfigHelper.MAI_ATTR_MODE, String.valueOf(accessMode));
                serializer.endTag(null, MultiAppConfigHelper.MAI_TAG_ACCESS_MODE);
            }
            serializer.endDocument();
            LogUtils.d(TAG, "write Alias and Access mode success");
        } catch (Exception exception) {
            LogUtils.e(TAG, "writeAlias", exception);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "closefile", e);
                }
            }
        }
    }

    /**
     * Create config file listing the backed up multiApp packages
     *
     * @return path of the config file
     */
    private String saveConfigFile() {
        FileOutputStream fos = null;
        BufferedWriter bw = null;
        boolean createResult = true;

        String configFilePath = mBackupPath + File.separator + "clone_app.conf";
        try {
            // Writes one package name per line with CRLF endings. For example, two packages a and
            // b give "a\r\nb\r\n".
            bw = new BufferedWriter(new OutputStreamWriter(fos = new FileOutputStream(getFileDescriptor(configFilePath)), MultiAppConstants.UTF_8));
            for (String key : mSupportCloneAppInfoMap.keySet()) {
                bw.write(key + "\r\n");
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "saveConfigFile", e);
            createResult = false;
        } finally {
            if (bw != null) {
                try {
                    // The writer is flushed first so its buffered text reaches the stream before
                    // force(true) pushes the file to storage and the stream is closed.
                    bw.flush();
                    if (fos != null) {
                        try {
                            fos.getChannel().force(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            fos.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                try {
                    bw.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        LogUtils.d(TAG, "saveConfigFile createResult= " + createResult + " configPath= " + configFilePath);
        // The path is returned even when writing failed. createResult is only logged.
        return configFilePath;
    }
}
