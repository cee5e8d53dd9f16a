/*
 * Listens for the ROM update broadcast and, when its config list names the multi-app black list,
 * moves the work to a background task. That task pulls the new XML from the update provider,
 * compares its version with the XML already on disk, and writes it only when strictly newer. A
 * failed write restores the main file from the backup, a successful one copies the main file to
 * the backup, and if the app is not in the foreground the data manager is flagged to refresh.
 */
package com.oplus.multiapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.utils.LogUtils;
import com.oplus.multiapp.utils.MultiAppBlackListUpdateHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 接收神经升级广播
 */
public class MultiAppBlackListUpdateReceiver extends BroadcastReceiver {

    private static final String TAG = "BlackListUpdateReceiver";
    /**
     * Only the receiver from the latest register call is kept; unRegister does nothing if register
     * was never called.
     */
    private static BroadcastReceiver sReceiver;

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(MultiAppConstants.ACTION_ROM_UPDATE);
        sReceiver = new MultiAppBlackListUpdateReceiver();
        // Senders must hold OPLUS_PERMISSION, the receiver is not exported, and with no handler
        // given onReceive runs on the main thread.
        context.registerReceiver(sReceiver, filter, MultiAppConstants.OPLUS_PERMISSION,
                null, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void unRegister(Context context) {
        if (sReceiver != null) {
            context.unregisterReceiver(sReceiver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.d(TAG, "onReceive::action:" + action);
        if (MultiAppConstants.ACTION_ROM_UPDATE.equalsIgnoreCase(action)) {
            // Any exception while reading the extra is swallowed, dropping that broadcast without
            // logging.
            try {
                ArrayList<String> list = intent.getStringArrayListExtra(MultiAppConstants.ROM_UPDATE_CONFIG_LIST);
                if (list != null && !list.isEmpty()
                        && list.contains(MultiAppConstants.FILTER_NAME)) {
                    LogUtils.d(TAG, "onReceive list contain " + MultiAppConstants.FILTER_NAME);
                    // Provider and file I/O run in an AsyncTask so onReceive does not block the
                    // main thread.
                    new HandleRomUpdateTask().execute(context);
                }
            } catch (Exception e) {
                //do nothing
            }
        }
    }

    public static class HandleRomUpdateTask extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... params) {
            Context context = params[0];
            LogUtils.d(TAG, "HandleRomUpdateTask doInBackground");
            long start = System.currentTimeMillis();
            final MultiAppBlackListUpdateHelper updateHelper = new MultiAppBlackListUpdateHelper(context);
            String romUpdateXml = updateHelper.getDataFromProvider(MultiAppConstants.FILTER_NAME);
            // The local file is read before the provider result is checked, so it is read even
            // when the update is then abandoned.
            String currentXml = MultiAppBlackListUpdateHelper.fileConvertToString(
                    new File(MultiAppConstants.MULTI_APP_BLACK_LIST_CONFIG_XML_FILE));
            if (romUpdateXml == null) {
                LogUtils.d(TAG, "romupdatexml is null");
                return null;
            }
            int newVersion = 0;
            int localVersion = 0;
            // Both versions are parsed in one try: if either is null or not a decimal integer,
            // Integer.parseInt throws and nothing is written, so an unparsable local file also
            // blocks updates.
            try {
                newVersion = Integer.parseInt(
                        MultiAppBlackListUpdateHelper.getMultiAppBlackListVersion(romUpdateXml));
                localVersion = Integer.parseInt(
                        MultiAppBlackListUpdateHelper.getMultiAppBlackListVersion(currentXml));
            } catch (NumberFormatException numberFormatException) {
                LogUtils.e(TAG, "HandleRomUpdateTask NumberFormatException" + numberFormatException);
                return null;
            }
            // Equal versions count as up to date: local 5 and new 5 returns here, while local 4
            // and new 5 goes on to write.
            if (localVersion >= newVersion) {
                LogUtils.d(TAG, "HandleRomUpdateTask local version is newer, no need to update");
                return null;
            }
            boolean convertResult = updateHelper.stringConvertToFile(
                    romUpdateXml, MultiAppConstants.MULTI_APP_BLACK_LIST_CONFIG_XML_FILE);
            LogUtils.d(TAG, "HandleRomUpdateTask convertResult=" + convertResult);
            if (!convertResult) {
                //如果神经升级下来的文件解析失败了，把本地备份的文件还原（拷贝）到主目录。
                boolean rollbackResult = updateHelper.fileBackup(
                        MultiAppConstants.MULTI_APP_BLACK_LIST_CONFIG_XML_BACKUP_FILE,
                        MultiAppConstants.MULTI_APP_BLACK_LIST_CONFIG_XML_FILE);
                LogUtils.d(TAG, "backup roll back to main result=" + rollbackResult);
            } else {
                LogUtils.d(TAG, "HandleRomUpdateTask stringConvertToFile succeed foregroud"
                        + MultiAppDataManager.getInstance().isForeground());
                //如果解析成功把主目录的对应的xml备份一下
                boolean backupResult = updateHelper.fileBackup(
                        MultiAppConstants.MULTI_APP_BLACK_LIST_CONFIG_XML_FILE,
                        MultiAppConstants.MULTI_APP_BLACK_LIST_CONFIG_XML_BACKUP_FILE);
                // When the app is in the foreground no refresh flag is set here.
                if (!MultiAppDataManager.getInstance().isForeground()) {
                    MultiAppDataManager.getInstance().setNeedRefresh(true);
                }
                LogUtils.d(TAG, " main xml backup result=" + backupResult);
            }
            long timeSpent = System.currentTimeMillis() - start;
            LogUtils.d(TAG, "HandleRomUpdateTask spent time=" + timeSpent + " ms");
            return null;
        }
    }
}
