package com.oplus.multiapp.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.oplus.multiapp.MultiAppConstants;

/**
 * Storage and feature checks used by the restore and clear-contents screens.
 */
public final class ToolUtils {

    /**
     * Storage counts as low below this share of the data partition, in percent.
     */
    private static final int LOW_STORAGE_PERCENT = 5;

    private ToolUtils() {
    }

    /**
     * True when less than 5% of the data partition is available.
     */
    public static boolean isStorageLow() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getAvailableBytes() * 100 < statFs.getTotalBytes() * LOW_STORAGE_PERCENT;
    }

    /**
     * True when some activity handles the storage cleaner action, so it can be started.
     */
    public static boolean isCleanFeatureEnable(Context context) {
        Intent intent = new Intent(MultiAppConstants.ACTION_CLEAR_APP);
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }
}
