/*
 * Collects multi-app usage facts in one shared instance and sends them as events through h_2.g.
 * Setters store flags and SHA-256 hashed package names in a UsageModel, and most of them also
 * raise mIsToUpload. doUploadUsageData sends the whole record only when the data manager's config
 * allows uploads and that flag is set. uploadActions and uploadSingleAction send one event at
 * once, with no such check.
 */
package com.oplus.multiapp;

import android.content.Context;

import c2.h_2;

import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.utils.LogUtils;
import com.oplus.multiapp.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiAppStatistics {

    public static final String MULTI_APP_ALERT_RENAME_EVENT_ID = "multi_app_alert_rename";
    public static final String MULTI_APP_ALERT_UNINSTALL_EVENT_ID = "multi_app_alert_uninstall";
    public static final String MULTI_APP_MAIN_ENTER_EVENT_ID = "multi_app_main_enter";
    public static final String MULTI_APP_RENAME_EVENT_ID = "multi_app_rename";
    public static final String MULTI_APP_SWITCH_EVENT_ID = "multi_app_switch";
    public static final String MULTI_APP_PKG_NAME_FIELD = "multi_app_pkg_name_field";
    public static final String MULTI_APP_STATE_FIELD = "multi_app_state_field";
    public static final String MULTI_APP_RECOMMEND_EVENT_ID = "multi_app_recommend";
    public static final String MULTI_APP_REMOVE_USER_EVENT_ID = "multi_app_remove_user";
    public static final String MULTI_APP_ERROR_DETECT_EVENT_ID = "multi_app_error_detect";
    private static final String MULTI_APP_USAGE_EVENT_ID = "multi_usage";
    private static final String MULTI_APP_PACKAGE_EVENT_ID = "multi_package";
    private static final String TAG = "Statistics";
    /**
     * Created eagerly, so every caller of getInstance shares one usage record and one
     * pending-upload flag.
     */
    private static final MultiAppStatistics sStatisticsUtil = new MultiAppStatistics();
    private static final long DURATION = 20 * 250;
    /**
     * Every setter except setBooleanManipulated raises this flag and nothing here resets it, so
     * once set it stays set for the life of the instance.
     */
    private boolean mIsToUpload = false;

    private UsageModel mUsage = new UsageModel();

    private MultiAppStatistics() {
    }

    public static MultiAppStatistics getInstance() {
        return sStatisticsUtil;
    }

    private boolean isUploadAllowed(Context context) {
        boolean configAllowsUpload = MultiAppDataManager.getInstance().isUploadAllowed();
        LogUtils.debugD(TAG, " config to upload = " + configAllowsUpload
                + ", changed to upload = " + mIsToUpload);

        // Both conditions must hold: config permission alone does not send a record that has not
        // changed.
        return (configAllowsUpload && mIsToUpload);
    }

    public void doUploadUsageData() {
        // LinkedHashMap keeps the keys in insertion order: manipulate, exist, read, alias, cloned,
        // deleted. The lists are written with List.toString, for example [] when empty or [h1, h2]
        // with two hashes.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("manipulate", Boolean.toString(mUsage.mManipulated));
        params.put("exist", Boolean.toString(mUsage.mMultiExists));
        params.put("read", Boolean.toString(mUsage.mInstructionRead));
        params.put("alias", Boolean.toString(mUsage.mAliasChanged));
        params.put("cloned", mUsage.mAppCloned.toString());
        params.put("deleted", mUsage.mClonedAppDeleted.toString());

        LogUtils.debugD(TAG, params.toString());

        if (isUploadAllowed(MultiAppApplication.getInstance())) {
            h_2.g(MultiAppApplication.getInstance(), String.valueOf(MultiAppConstants.APP_LOG_TAG), MULTI_APP_USAGE_EVENT_ID, params);
        }
    }

    public void setBooleanAliasIsChanged() {
        mUsage.mAliasChanged = true;
        mIsToUpload = true;
    }

    public void setBooleanInstructionRead() {
        mUsage.mInstructionRead = true;
        mIsToUpload = true;
    }

    /**
     * Records the flag but does not raise mIsToUpload, so this change alone never makes
     * doUploadUsageData send.
     */
    public void setBooleanManipulated() {
        mUsage.mManipulated = true;
    }

    public void setBooleanMultiExists() {
        mUsage.mMultiExists = true;
        mIsToUpload = true;
    }

    /**
     * A null or empty list is ignored and the previous list is kept. Otherwise the list is
     * replaced, not merged, and each name is hashed in place, so [a, b] becomes [sha256(a),
     * sha256(b)].
     */
    public void setListAppCloned(List<String> appCloned) {
        if (appCloned == null || appCloned.isEmpty()) {
            return;
        }

        setBooleanMultiExists();

        mUsage.mAppCloned.clear();
        mUsage.mAppCloned.addAll(appCloned);
        mUsage.mAppCloned.replaceAll(StringUtil::sha256);
        mIsToUpload = true;
    }

    public void setPkgAppDeleted(String pkgName) {
        if (pkgName == null) {
            return;
        }
        // The list holds hashed package names
        String hashedName = StringUtil.sha256(pkgName);
        // Duplicates are skipped, so deleting the same package twice leaves one entry, though
        // mIsToUpload is still raised.
        if (!mUsage.mClonedAppDeleted.contains(hashedName)) {
            mUsage.mClonedAppDeleted.add(hashedName);
        }
        mIsToUpload = true;
    }

    /**
     * Holds the usage flags and the hashed lists of cloned and deleted packages. The lists are
     * final and are only changed in place.
     */
    private static class UsageModel {
        boolean mManipulated = false;
        boolean mMultiExists = false;
        boolean mInstructionRead = false;
        boolean mAliasChanged = false;
        final List<String> mAppCloned = new ArrayList<>();
        final List<String> mClonedAppDeleted = new ArrayList<>();

        @Override
        public String toString() {
            // Example: one cloned hash h1 and no deletions gives manipulate[false] exist[true]
            // read[false] cloned[h1,] deleted[] alias[false] with a trailing space. Each list
            // entry is followed by a comma, and the field order differs from the upload map.
            StringBuilder record = new StringBuilder();

            record.append("manipulate");
            record.append("[");
            record.append(mManipulated);
            record.append("] ");

            record.append("exist");
            record.append("[");
            record.append(mMultiExists);
            record.append("] ");

            record.append("read");
            record.append("[");
            record.append(mInstructionRead);
            record.append("] ");

            record.append("cloned");
            record.append("[");
            for (String s : mAppCloned) {
                record.append(s);
                record.append(",");
            }
            record.append("] ");

            record.append("deleted");
            record.append("[");
            for (String s : mClonedAppDeleted) {
                record.append(s);
                record.append(",");
            }
            record.append("] ");

            record.append("alias");
            record.append("[");
            record.append(mAliasChanged);
            record.append("] ");

            return record.toString();
        }
    }

    public void uploadActions(String event, String field1, String value1, String field2, String value2) {
        Map<String, String> params = new HashMap<>();
        // HashMap keeps no key order. If field1 equals field2, value2 replaces value1 and only one
        // pair is sent.
        params.put(field1, value1);
        params.put(field2, value2);
        h_2.g(MultiAppApplication.getInstance(), String.valueOf(MultiAppConstants.APP_LOG_TAG), event, params);
    }

    /**
     * Sends one event at once, whatever the config or mIsToUpload say.
     */
    public void uploadSingleAction(String event, String field, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(field, value);
        h_2.g(MultiAppApplication.getInstance(), String.valueOf(MultiAppConstants.APP_LOG_TAG), event, params);
    }
}
