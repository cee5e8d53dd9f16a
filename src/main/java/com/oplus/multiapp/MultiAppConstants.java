/*
 * Gathers the string keys, intent actions, provider Uri, file paths and flags shared across the
 * app. The literal compile-time constants are inlined by Java at each use without initializing
 * this class, but MULTI_APP_PACKAGE_NAME and the two black-list paths are computed during class
 * initialization from MultiAppApplication.getInstance().
 */
package com.oplus.multiapp;

import android.net.Uri;
import android.os.SystemProperties;

/**
 * 常量类 定义一些全局变量
 */
public class MultiAppConstants {

    public static final int APP_LOG_TAG = 202101;
    public static final String OPLUS_PERMISSION = "oplus.permission.OPLUS_COMPONENT_SAFE";
    public static final String DRAWER_MODE_SETTING_KEY = "is_add_app_to_workspace_for_drawer_mode";
    public static final String DRAWER_MODE_SETTING_META_DATA
            = "support_add_app_to_workspace_for_drawer_mode_setting";
    public static final String MINOR_SETTING_KEY = "minors_mode_enabled";
    public static final String FAMILY_GUARD_SETTING_KEY = "oplus_system_family_defend";
    /**
     * Read from the system property once at class initialization, so a later change is not seen by
     * this process.
     */
    public static final boolean DEBUG = SystemProperties.getBoolean("persist.sys.assert.panic", false);
    public static final String FILTER_NAME = "sys_multi_app_black_list";
    public static final String FILTER_VERSION = "RusDataVersion";
    public static final boolean ISRLM = true;

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PKGNAME = "pkgName";
    public static final String EXTRA_PKGSTATUS = "pkgStatus";

    /**Google pay */
    public static final String GOOGLE_PAY = "com.google.android.apps.walletnfcrel";
    /**
     * If this class is initialized before MultiAppApplication.onCreate has set its instance, this
     * line throws and the class stays unusable for the rest of the process.
     */
    public static final String MULTI_APP_PACKAGE_NAME
            = MultiAppApplication.getInstance().getPackageName();
    public static final String MULTI_APP_BLACK_LIST_PKG_TAG = "pkg";
    public static final Uri UPDATE_URI = Uri.parse("content://com.oplus.romupdate.provider.db/update_list");
    public static final String MULTI_APP_BLACK_LIST_CONFIG_XML_FILE_NAME = "sys_multi_app_black_list.xml";
    /**
     * With the package com.oplus.multiapp this resolves to
     * /data/user_de/0/com.oplus.multiapp/sys_multi_app_black_list.xml; user 0 is fixed in the
     * path.
     */
    public static final String MULTI_APP_BLACK_LIST_CONFIG_XML_FILE
            = "/data/user_de/0/" + MULTI_APP_PACKAGE_NAME + "/" + MULTI_APP_BLACK_LIST_CONFIG_XML_FILE_NAME;
    public static final String MULTI_APP_BLACK_LIST_CONFIG_XML_BACKUP_FILE
            = "/data/user_de/0/" + MULTI_APP_PACKAGE_NAME + "/sys_multi_app_black_list_backup.xml";
    public static final String UTF_8 = "UTF-8";
    public static final String ACTION_ROM_UPDATE
                    = "oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS";
    public static final String ACTION_OPLUS_RECOVER_UPDATE_SUCCESSED
            = "oplus.intent.action.OPLUS_RECOVER_UPDATE_SUCCESSED";
    public static final String ROM_UPDATE_CONFIG_LIST = "ROM_UPDATE_CONFIG_LIST";

    public static final class Column {
        /**
         * Ends with '=' so a value can be appended to form a selection clause.
         */
        public static final String COLUMN_FILTER_NAME = "filterName=";
        public static final String COLUMN_XML = "xml";
        public static final String COLUMN_VERSION = "version";
    }

    public static final String NAVIGATE_UP_PACKAGE = "navigate_parent_package";
    public static final String NAVIGATE_UP_TITLE_ID = "navigate_title_id";
    public static final String NAVIGATE_UP_TITLE_TEXT = "navigate_title_text";
    public static final String ACTION_CLEAR_APP = "oplus.intent.action.CLEAR_MAIN_ACTIVITY";
}
