/*
 * Reacts to two broadcasts. After a system update it sends the usage statistics once and refreshes
 * the allowed-app data on a new thread. When a package is added, it passes the package name and
 * the AppOpsManager to syncOpModeAfterPUpgradeQ. The preference key upload in the multiapp file
 * records that the post-update upload has already run.
 */
package com.oplus.multiapp;

import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.utils.LogUtils;

public class MultiAppReceiver extends BroadcastReceiver {

    private static final String TAG = "Receiver";

    /**
     * Example: the first call reads upload=0, calls the upload and stores 1, and any later call
     * reads 1 and does nothing. The flag is stored even when doUploadUsageData decides not to
     * send.
     */
    private void uploadDataWhenOtaCompleted(Context context) {
        SharedPreferences sp = context.getSharedPreferences("multiapp", Context.MODE_PRIVATE);
        int uploaded = sp.getInt("upload", 0);

        if (uploaded == 0) {
            LogUtils.d(TAG, "statistics multiapp usage when ota completed ");
            MultiAppStatistics.getInstance().doUploadUsageData();

            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("upload", 1);
            // apply writes to disk asynchronously, but the in-memory preference reads 1 right
            // away.
            editor.apply();
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final MultiAppDataManager multiAppDataManager = MultiAppDataManager.getInstance();
        String action = intent.getAction();
        if (TextUtils.equals(action, MultiAppConstants.ACTION_OPLUS_RECOVER_UPDATE_SUCCESSED)) {
            // The work runs on a plain thread so the upload and data update stay off the thread
            // that calls onReceive. The upload runs before the allowed-app update.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    uploadDataWhenOtaCompleted(context);
                    multiAppDataManager.updateAllowedAppAfterOta();
                }
            };
            thread.start();
        } else if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)) {
            // The data of ACTION_PACKAGE_ADDED is a package: URI, so its scheme-specific part is
            // the bare package name.
            final String packageName = intent.getData().getSchemeSpecificPart();
            final AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
            syncOpModeAfterPUpgradeQ(packageName, appOpsManager);
        }
    }

    public void syncOpModeAfterPUpgradeQ(String packageName, AppOpsManager appOpsManager) {
    }
}
