package com.oplus.multiapp.ui.settings;

import com.oplus.multiapp.base.BaseContract;

/**
 * MVP pair for the per-package clone settings screen.
 */
public interface ActivitySettingsContract {

    public interface Presenter extends BaseContract.Presenter {
        void detachView();

        void doRemoveMultiApp(String str);

        int getAccessModeByPackage(String str);

        String getAliasByPackage(String str);

        void handleAddMultiApp(String str);

        void handleRemoveMultiApp(String str);

        void reLoadData();

        void removeAliasByPackage(String str);

        void resume();

        void setAccessMode(int i);

        void setAlias(String str);

        void setStatus(boolean z);
    }

    /**
     * FragmentSettings implements this view and is handed to the presenter.
     */
    public interface View extends BaseContract.View<Presenter> {
        void hideLoading();

        void showAddMultiAppLoadingDlg();

        void showAddResult(int i);

        void showClearPreCategory(boolean z);

        /**
         * The flag is true only when the package's clone exists, or when the user has just chosen
         * a mode.
         */
        void showMultiAppAccessMode(int i, boolean z);

        /**
         * The flag follows the same rule as in showMultiAppAccessMode.
         */
        void showMultiAppAlias(String str, boolean z);

        void showMultiAppStatus(int i);

        void showRemoveDialog(String str);

        void showRemoveResult(int i);
    }
}
