package com.oplus.multiapp.utils;

import android.util.Log;

import com.oplus.multiapp.MultiAppConstants;

/**
 * Thin wrapper over android.util.Log. A null message is logged as "null" (the platform logger
 * rejects null). The debug* variants log only when MultiAppConstants.DEBUG is set.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void debugV(String tag, String msg) {
        if (MultiAppConstants.DEBUG) {
            v(tag, msg);
        }
    }

    public static void debugD(String tag, String msg) {
        if (MultiAppConstants.DEBUG) {
            d(tag, msg);
        }
    }

    public static void debugI(String tag, String msg) {
        if (MultiAppConstants.DEBUG) {
            i(tag, msg);
        }
    }
}
