/*
 * Keeps the running Application in a static field, registers the ROM update receiver and loads the
 * black-list config on the common background thread at startup, and after a configuration change
 * drops cached icons and reloads icons for both app lists in the background.
 */
package com.oplus.multiapp;

import android.app.Application;
import android.content.res.Configuration;

import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.utils.AppExecutors;
import com.oplus.multiapp.utils.IconUtils;
import com.oplus.multiapp.utils.MultiAppBlackListUpdateHelper;

/**
 * Multi-app class for application
 */
public class MultiAppApplication extends Application {
    public static final String TAG = "Application";
    /**
     * Null until onCreate runs; MultiAppConstants reads it while initializing
     * MULTI_APP_PACKAGE_NAME.
     */
    private static MultiAppApplication sApplication;

    public static MultiAppApplication getInstance() {
        return sApplication;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //if configuration is changed, clear all
        IconUtils.destroy();
        // IconUtils.destroy() finishes before these two independent reload tasks are queued, one
        // for the recommended list and one for the other apps.
        AppExecutors.getInstance().commonThread().execute(() ->
                MultiAppDataManager.getInstance().loadAppIconMap(
                        MultiAppDataManager.getInstance().getRecommendMultiAppInfos(), true, null));
        AppExecutors.getInstance().commonThread().execute(() ->
                MultiAppDataManager.getInstance().loadAppIconMap(
                        MultiAppDataManager.getInstance().getOtherAppInfos(), false, null));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        MultiAppBlackListUpdateReceiver.register(this);
        // Init runs before load within the same task, so load sees its result.
        AppExecutors.getInstance().commonThread().execute(() -> {
            MultiAppBlackListUpdateHelper.initMultiappBlackListConfig();
            MultiAppBlackListUpdateHelper.loadMultiappBlackListConfig(false);
        });
    }
}
