package com.oplus.multiapp.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide executors: one background thread that runs tasks in submission order, and the
 * main thread's Looper.
 */
public final class AppExecutors {

    private static volatile AppExecutors sInstance;

    private final ExecutorService mCommonThread = Executors.newSingleThreadExecutor(
            runnable -> new Thread(runnable, "MultiAppCommon"));
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Executor mMainThread = mMainHandler::post;

    private AppExecutors() {
    }

    public static AppExecutors getInstance() {
        if (sInstance == null) {
            synchronized (AppExecutors.class) {
                if (sInstance == null) {
                    sInstance = new AppExecutors();
                }
            }
        }
        return sInstance;
    }

    /**
     * Background work, run one task at a time in submission order.
     */
    public Executor commonThread() {
        return mCommonThread;
    }

    /**
     * Posts each task to the main Looper, also when called from the main thread.
     */
    public Executor mainThread() {
        return mMainThread;
    }
}
