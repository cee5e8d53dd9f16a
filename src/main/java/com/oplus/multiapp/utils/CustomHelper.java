package com.oplus.multiapp.utils;

import com.oplus.multiapp.OplusMultiAppManager;

/**
 * Device limits for clone creation, as the platform clone service reports them.
 */
public final class CustomHelper {

    private CustomHelper() {
    }

    /**
     * The most clones the device allows at once; Integer.MAX_VALUE when there is no limit.
     */
    public static int getMaxCreateNum() {
        return OplusMultiAppManager.getInstance().getMultiAppMaxCreateNum();
    }

    /**
     * True when creation is capped, so creating or removing one clone can enable or disable
     * the others.
     */
    public static boolean isAppLimited() {
        return getMaxCreateNum() != Integer.MAX_VALUE;
    }
}
