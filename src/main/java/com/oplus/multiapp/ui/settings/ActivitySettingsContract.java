/*
 * Declares the presenter and view pair for the clone settings screen. The presenter loads, adds,
 * removes and edits a package's clone through the data manager, while the view shows status,
 * alias, access mode, loading and result dialogs.
 */
package com.oplus.multiapp.ui.settings;

import com.oplus.multiapp.base.BaseContract;

public interface ActivitySettingsContract {

    public interface Presenter extends BaseContract.Presenter {
        void detachView();

        void doRemoveMultiApp(String packageName);

        int getAccessModeByPackage(String packageName);

        String getAliasByPackage(String packageName);

        void handleAddMultiApp(String packageName);

        void handleRemoveMultiApp(String packageName);

        void reLoadData();

        void removeAliasByPackage(String packageName);

        void resume();

        void setAccessMode(int accessMode);

        void setAlias(String alias);

        void setStatus(boolean z);
    }

    public interface View extends BaseContract.View<Presenter> {
        void hideLoading();

        void showAddMultiAppLoadingDlg();

        void showAddResult(int result);

        void showClearPreCategory(boolean visible);

        /**
         * isCloned tells the view whether a clone exists. The presenter passes true after user
         * edits and the info's created state after a reload.
         */
        void showMultiAppAccessMode(int accessMode, boolean isCloned);

        void showMultiAppAlias(String alias, boolean isCloned);

        void showMultiAppStatus(int status);

        void showRemoveDialog(String pkg);

        void showRemoveResult(int result);
    }
}
