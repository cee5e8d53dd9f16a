/*
 * Stand-in for the backup SDK's progress helper: writes a plugin's result and counts into the
 * bundle it returns to the host.
 */
package com.oplus.backup.sdk.host.listener;

import android.os.Bundle;

public class ProgressHelper {
    public static void putBRResult(Bundle bundle, int result) {
        bundle.putInt("br_result", result);
    }

    public static void putMaxCount(Bundle bundle, int count) {
        bundle.putInt("max_count", count);
    }

    public static void putCompletedCount(Bundle bundle, int count) {
        bundle.putInt("completed_count", count);
    }
}
