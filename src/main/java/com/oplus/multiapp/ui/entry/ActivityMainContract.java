package com.oplus.multiapp.ui.entry;

import com.oplus.multiapp.MultiAppInfo;
import com.oplus.multiapp.base.BaseContract;

import java.util.List;

/**
 * Activity main classes.
 */
public interface ActivityMainContract {
    /**
     * Screen side of the main list. Calls arrive on the main thread, from the presenter's
     * main-thread runnables.
     */
    interface View extends BaseContract.View<Presenter> {
        /**
         * Show the multi-app list
         *
         * @param apps All multi-app list
         */
        void showApps(List<MultiAppInfo> apps);

        /**
         * Show default UI
         */
        void showContent();

        /**
         * Show the empty UI
         *
         * @param isUpdated if show the update UI
         * @param isMultiAppSupported if multi-app is supported
         */
        void showEmpty(boolean isUpdated, boolean isMultiAppSupported);

        /**
         * clear the ui.
         */
        void clearUI();

        /**
         * update the loaded icons in the list
         * @param packageIconList The package name of updated icon
         * @param isRecommendApps if this is the recommend apps
         */
        void updateListIcon(List<String> packageIconList, boolean isRecommendApps);
    }

    /**
     * Loads the multi-app lists and reports them to the View. After detachView, no further View
     * calls are made.
     */
    interface Presenter extends BaseContract.Presenter {
        /**
         * Detach presenter in activity:onDestroy()
         */
        void detachView();

        /**
         * Whether the given package is allowed to be cloned
         *
         * @param packageName The package name.
         * @return true if allowed, false if not
         */
        boolean isAllowedMultiApp(String packageName);
    }
}
