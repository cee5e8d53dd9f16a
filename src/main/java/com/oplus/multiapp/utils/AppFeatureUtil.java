package com.oplus.multiapp.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.oplus.multiapp.BuildConfig;
import com.oplus.multiapp.MultiAppConstants;

/**
 * Build and device feature checks.
 */
public final class AppFeatureUtil {

    private static final String TAG = "AppFeatureUtil";
    private static final String PKG_NAME_FAMILY_GUARD = "com.coloros.familyguard";
    private static final int FLAG_FAMILY_GUARD_DEFEND_MULTI_APP = 0x100;

    private AppFeatureUtil() {
    }

    /**
     * True for the export build (build type ending in "Exp"), which uses the export texts.
     */
    public static boolean changeTips(Context context) {
        return BuildConfig.BUILD_TYPE.endsWith("Exp");
    }

    /**
     * Reads the settings on each call, with the same test as the main screen: the family guard
     * multi-app bit is set and the family guard app is installed, or minor mode is exactly 1.
     */
    public static boolean isInMinorOrFamilyGuard(Context context) {
        int familyDefend = Settings.System.getInt(context.getContentResolver(),
                MultiAppConstants.FAMILY_GUARD_SETTING_KEY, 0);
        if ((familyDefend & FLAG_FAMILY_GUARD_DEFEND_MULTI_APP) != 0 && hasFamilyGuardLabel(context)) {
            return true;
        }
        return Settings.Secure.getInt(context.getContentResolver(),
                MultiAppConstants.MINOR_SETTING_KEY, -1) == 1;
    }

    private static boolean hasFamilyGuardLabel(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(PKG_NAME_FAMILY_GUARD, 0);
            return !TextUtils.isEmpty(pm.getApplicationLabel(applicationInfo));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(TAG, e.getMessage());
            return false;
        }
    }
}
