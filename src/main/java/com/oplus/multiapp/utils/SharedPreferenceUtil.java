/*
 * Static helpers that read, write and remove values in one private SharedPreferences file named
 * multi, opened lazily from the first caller's application context. Every operation first calls
 * initSP and, when that yields null, returns the supplied default or does nothing. The get and
 * save overloads forward by argument type to the typed getters and setters. Writes go through
 * apply, which updates the in-memory values at once and writes to disk asynchronously.
 */
package com.oplus.multiapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class SharedPreferenceUtil {
    private static final String SP_NAME = "multi";
    private static final String TAG = "SPUtil";
    /**
     * Volatile so the unsynchronized null check in initSP sees a fully published instance; it
     * stays null until an open succeeds.
     */
    private static volatile SharedPreferences sSharedPreferences;

    /**
     * Removes every key in the file, including keys written by anything else that uses the same
     * file name.
     */
    public static void clear(Context context) {
        SharedPreferences p = initSP(context);
        if (p == null) {
            return;
        }
        p.edit().clear().apply();
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences p = initSP(context);
        if (p == null) {
            return false;
        }
        return p.contains(key);
    }

    public static String get(Context context, String key, String defaultObject) {
        return getString(context, key, defaultObject);
    }

    /**
     * The overload is picked at compile time from the default's type: get(ctx, k, 5) reads an int
     * and get(ctx, k, 5L) reads a long. Reading a key as a type other than the one it was saved
     * with makes SharedPreferences throw ClassCastException.
     */
    public static int get(Context context, String key, int defaultObject) {
        return getInt(context, key, defaultObject);
    }

    public static boolean get(Context context, String key, boolean defaultObject) {
        return getBoolean(context, key, defaultObject);
    }

    public static long get(Context context, String key, long defaultObject) {
        return getLong(context, key, defaultObject);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultObject) {
        SharedPreferences p = initSP(context);
        if (p == null) {
            return defaultObject;
        }
        return p.getBoolean(key, defaultObject);
    }

    public static int getInt(Context context, String key, int defaultObject) {
        SharedPreferences p = initSP(context);
        if (p == null) {
            return defaultObject;
        }
        return p.getInt(key, defaultObject);
    }

    public static long getLong(Context context, String key, long defaultObject) {
        SharedPreferences p = initSP(context);
        if (p == null) {
            return defaultObject;
        }
        return p.getLong(key, defaultObject);
    }

    public static String getString(Context context, String key, String defaultObject) {
        SharedPreferences p = initSP(context);
        if (p == null) {
            return defaultObject;
        }
        return p.getString(key, defaultObject);
    }

    /**
     * Lazily opens the shared preferences, or returns null if they cannot be opened yet.
     */
    private static SharedPreferences initSP(Context context) {
        // Double-checked locking: only the first call that finds the field null opens the file,
        // and later calls skip the lock. Only that first context is used, and contexts passed
        // later are ignored. When the open throws IllegalStateException the field stays null, so
        // the next call tries again.
        if (sSharedPreferences == null) {
            synchronized (SharedPreferenceUtil.class) {
                if (sSharedPreferences == null) {
                    try {
                        sSharedPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                    } catch (IllegalStateException illegalStateException) {
                        Log.e(TAG, String.format("getSharedPreferences get exception is %s", illegalStateException.getMessage()));
                    }
                }
            }
        }
        return sSharedPreferences;
    }

    public static void remove(Context context, String key) {
        SharedPreferences p = initSP(context);
        if (p == null) {
            return;
        }
        p.edit().remove(key).apply();
    }

    public static void save(Context context, String key, String value) {
        saveString(context, key, value);
    }

    public static void save(Context context, String key, boolean value) {
        saveBoolean(context, key, value);
    }

    public static void save(Context context, String key, int value) {
        saveInt(context, key, value);
    }

    public static void save(Context context, String key, long value) {
        saveLong(context, key, value);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences p = initSP(context);
        if (p == null) {
            return;
        }
        // apply makes the value visible to getBoolean immediately and writes it to disk later, so
        // callers do not wait on I/O.
        p.edit().putBoolean(key, value).apply();
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences p = initSP(context);
        if (p == null) {
            return;
        }
        p.edit().putInt(key, value).apply();
    }

    public static void saveLong(Context context, String key, long value) {
        SharedPreferences p = initSP(context);
        if (p == null) {
            return;
        }
        p.edit().putLong(key, value).apply();
    }

    public static void saveString(Context context, String key, String value) {
        SharedPreferences p = initSP(context);
        if (p == null) {
            return;
        }
        // Per SharedPreferences, putting a null string has the same effect as removing the key.
        p.edit().putString(key, value).apply();
    }
}
