/*
 * Defines the MVP pair for the restore screen. The Presenter carries the check, remove and restore
 * actions plus the reset and toast flags that the view sets. The View exposes the progress dialog,
 * error dialog and finish operations that the presenter drives.
 */
package com.oplus.multiapp.ui.restore;

import com.oplus.multiapp.base.BaseContract;

public interface ActivityRestoreContract {
    interface Presenter extends BaseContract.Presenter {
        boolean getResetState();

        boolean handleCheckMultiAppUser();

        void handleRemoveMultiAppUser();

        void handleRestoreMultiAppUser(int errorType);

        boolean hasMultiAppUser();

        void setErrorType(int errorType);

        void setResetCompletedState(boolean hasReset);

        void setResetState(boolean needReset);

        void shouldSucceededToastShowAfterRestore(boolean shouldSucceededToastShow);
    }

    interface View extends BaseContract.View<Presenter> {
        void finishRestoreActivity();

        void hideRestoringDlg();

        boolean isDialogShowing();

        void showDialog(int errorType);

        void showRestoringDlg(String text);
    }

}
