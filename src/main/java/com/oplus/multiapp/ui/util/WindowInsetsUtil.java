package com.oplus.multiapp.ui.util;

import android.content.Context;

/**
 * Window inset sizes.
 */
public final class WindowInsetsUtil {

    private WindowInsetsUtil() {
    }

    /**
     * Status bar height in px from the platform "status_bar_height" dimen, or 0 when there is
     * none.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = context.getResources().getDimensionPixelSize(resId);
        }
        return result;
    }
}
