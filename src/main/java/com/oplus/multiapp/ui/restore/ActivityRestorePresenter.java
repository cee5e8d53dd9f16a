/*
 * Drives the multi-app user repair flow behind the restore screen. handleCheckMultiAppUser
 * verifies that user 999 exists and has cloned apps, then runs a check through MultiAppDataManager
 * and reads errorType, which the check's callback overwrites when it reports a non-zero result.
 * Remove and restore each show a progress dialog, register mRemovedReceiver for the hide-dialog
 * broadcast, and queue the data-manager call on a common background thread. The receiver later
 * hides the dialog, unregisters itself, settles the reset flags and picks a failure or success
 * toast. mNeedReset, mHasReset and mShouldSucceededToastShow are shared between the view's
 * setters, the background callbacks and the receiver, and statistics events record each detected
 * or reset state.
 */
package com.oplus.multiapp.ui.restore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.UserHandle;
import android.os.UserManager;
import android.widget.Toast;

import com.oplus.multiapp.MultiAppReceiver;
import com.oplus.multiapp.MultiAppStatistics;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.multiapp.R;
import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.data.MultiAppDataSource;
import com.oplus.multiapp.utils.AppExecutors;
import com.oplus.multiapp.utils.LogUtils;

import java.util.Iterator;
import java.util.List;

public class ActivityRestorePresenter implements ActivityRestoreContract.Presenter {

    public static final int CHECK_MULTI_APP_USER = 2;
    private static final String ACTION_MULTI_APP_HIDE_ALERT_DIALOG = "oplus.intent.action.MULTI_APP_HIDE_ALERT_DIALOG";
    private static final String ACTION_REMOVE_MULTIAPP_COMPLETED = "oplus.intent.action.REMOVE_MULTIAPP_COMPLETED";
    private static final String NEED_RESET = "needReset";
    public static final int REMOVE_MULTI_APP_USER = 3;
    private static final String RESTORE_RESULT = "restoreResult";
    public static final int RESTORE_MULTI_APP_USER = 4;
    private static final String TAG = "ActivityRestorePresenter";
    /**
     * Every manageMultiAppUser call uses this fixed package name, not the package name passed to
     * the constructor.
     */
    private String mRestorePackageName = "com.oplus.multiapp";
    /**
     * Holds the last detected error code, set either by setErrorType from the activity or by the
     * check callback; restoreMultiAppUser reads it to choose the statistics state.
     */
    private int errorType = FragmentRestore.NO_ERROR;
    /**
     * When true, the next restore shows the resetting text, and a false RESTORE_RESULT in the
     * broadcast produces the failure toast.
     */
    private boolean mNeedReset = false;
    private boolean mHasReset = false;
    /**
     * Starts true, and the receiver puts it back to true after each hide broadcast, so any
     * suppression lasts for one operation only.
     */
    private boolean mShouldSucceededToastShow = true;
    private Context mContext;
    private BroadcastReceiver mRemovedReceiver = new MultiAppReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts for any user other than 999 are ignored, including broadcasts without the
            // extra, which read as -10000.
            if (intent.getIntExtra(Intent.EXTRA_USER_HANDLE, -10000) != 999) {
                return;
            }
            if (ACTION_MULTI_APP_HIDE_ALERT_DIALOG.equals(action)) {
                mView.hideRestoringDlg();
                // Each handle call registers the receiver again, so it is unregistered as soon as
                // the broadcast for the current operation has been handled.
                mContext.unregisterReceiver(mRemovedReceiver);
                // Example: needReset true with mHasReset false sets mNeedReset, so the next
                // restore becomes a reset. With mHasReset true, both flags are cleared, since the
                // reset already happened. Either way the success toast is suppressed for this
                // broadcast.
                if (intent.getBooleanExtra(NEED_RESET, false)) {
                    mShouldSucceededToastShow = false;
                    if (!mHasReset) {
                        mNeedReset = true;
                    } else {
                        mHasReset = false;
                        mNeedReset = false;
                    }
                }
                LogUtils.d(TAG, "receive ACTION_MULTI_APP_HIDE_ALERT_DIALOG, mNeedReset = " + mNeedReset + " "
                        + "RESTORE_RESULT = " + intent.getBooleanExtra(RESTORE_RESULT, true) + " "
                        + "mShouldSucceededToastShow = " + mShouldSucceededToastShow);
                // A missing RESTORE_RESULT counts as true. The failure toast appears only when a
                // reset is pending and the result is false, and the activity stays open in that
                // case. Otherwise the success toast and finishing happen only if they were not
                // suppressed.
                if(mNeedReset &&!intent.getBooleanExtra(RESTORE_RESULT, true)){
                    Toast.makeText(mContext, R.string.multi_app_restore_failed, Toast.LENGTH_SHORT).show();
                } else if (mShouldSucceededToastShow) {
                    Toast.makeText(mContext, R.string.multi_app_repair_succeeded, Toast.LENGTH_SHORT).show();
                    mView.finishRestoreActivity();
                }
                mShouldSucceededToastShow = true;
            }
        }
    };

    private ActivityRestoreContract.View mView;
    private String mPackageName;
    private MultiAppDataManager multiAppDataManager;

    private UserManager mUserManager;
    private List<String> mCreated;

    public ActivityRestorePresenter(Context context, ActivityRestoreContract.View view, String pkgName) {
        mView = view;
        mContext = context;
        mPackageName = pkgName;

        multiAppDataManager = MultiAppDataManager.getInstance();
        mUserManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
    }

    @Override
    public boolean getResetState() {
        LogUtils.e(TAG, "getResetState " + mNeedReset);
        return mNeedReset;
    }

    @Override
    public boolean handleCheckMultiAppUser() {
        LogUtils.e(TAG, "handleCheckMultiAppUser");
        // Three conditions must all hold: user 999 is a multi-app user, hasMultiAppUser agrees,
        // and getMultiAppList(0) is non-empty. If any fails, the "not created" toast is shown and
        // false is returned.
        boolean userCreate = OplusMultiAppManager.getInstance().isMultiAppUserHandle(new UserHandle(999));
        mCreated = OplusMultiAppManager.getInstance().getMultiAppList(0);
        boolean hasCreatedApps = mCreated != null && mCreated.size() > 0;
        boolean hasMultiAppUser = userCreate && hasMultiAppUser() && hasCreatedApps;
        if (hasMultiAppUser) {
            checkMultiAppUser();
            // If errorType is still NO_ERROR, the check reported nothing, so the "no need" toast
            // is shown and false is returned. Otherwise the view shows the dialog for that code
            // and true is returned.
            if (errorType == FragmentRestore.NO_ERROR) {
                LogUtils.e(TAG, "handleCheckMultiAppUser - errorType = " + errorType);
                showToast(mContext, R.string.multi_app_no_need_to_restore);
                return false;
            }
            mView.showDialog(errorType);
            return true;
        }
        Toast.makeText(mContext, R.string.multi_app_user_has_not_created, Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public void handleRemoveMultiAppUser() {
        LogUtils.d(TAG, "handleRemoveMultiAppUser");
        mView.showRestoringDlg(mContext.getResources().getString(R.string.multi_app_removing));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_MULTI_APP_HIDE_ALERT_DIALOG);
        // The receiver is registered before the work is queued, so a broadcast caused by that work
        // finds it in place. RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
        mContext.registerReceiver(mRemovedReceiver, intentFilter, null, null, Context.RECEIVER_NOT_EXPORTED);
        AppExecutors.getInstance().commonThread().execute(new Runnable() {
            @Override
            public void run() {
                removeMultiAppUser();
            }
        });
    }

    @Override
    public void handleRestoreMultiAppUser(int errorType) {
        LogUtils.d(TAG, "handleRestoreMultiAppUser");
        // Example: ERR_RUNNING_LOCKED with mNeedReset false shows the restoring text, while
        // ERR_VOLD_CORRUPT or a pending reset shows the resetting text.
        if (FragmentRestore.ERR_VOLD_CORRUPT == errorType || mNeedReset) {
            mView.showRestoringDlg(mContext.getResources().getString(R.string.multi_app_resetting));
        } else {
            mView.showRestoringDlg(mContext.getResources().getString(R.string.multi_app_restoreting));
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_MULTI_APP_HIDE_ALERT_DIALOG);
        mContext.registerReceiver(mRemovedReceiver, intentFilter, null, null, Context.RECEIVER_NOT_EXPORTED);
        AppExecutors.getInstance().commonThread().execute(new Runnable() {
            @Override
            public void run() {
                restoreMultiAppUser();
            }
        });
    }

    @Override
    public boolean hasMultiAppUser() {
        // Without a UserManager, the multi-app user is reported as absent.
        if (mUserManager == null) {
            return false;
        }

        List<UserHandle> usersProfile = mUserManager.getUserProfiles();
        Iterator<UserHandle> it = usersProfile.iterator();
        while (it.hasNext()) {
            // True only when user 999 is among the current user's profiles and the data manager's
            // created-app list is non-empty.
            if (999 == it.next().getIdentifier()) {
                return !multiAppDataManager.getCreateAppList().isEmpty();
            }
        }
        return false;
    }

    @Override
    public void init() {

    }

    @Override
    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    @Override
    public void setResetCompletedState(boolean hasReset) {
        LogUtils.e(TAG, "setResetCompletedState " + hasReset);
        mHasReset = hasReset;
    }

    @Override
    public void setResetState(boolean needReset) {
        LogUtils.e(TAG, "setResetState " + needReset);
        mNeedReset = needReset;
    }

    @Override
    public void shouldSucceededToastShowAfterRestore(boolean flag) {
        mShouldSucceededToastShow = flag;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    private void checkMultiAppUser() {
        LogUtils.d(TAG, "checkMultiAppUser");
        // Clearing first keeps an old code from a previous check or setErrorType from being kept
        // if this check reports no error.
        errorType = FragmentRestore.NO_ERROR;
        multiAppDataManager.manageMultiAppUser(mRestorePackageName, CHECK_MULTI_APP_USER, new MultiAppDataSource.UpdateCallback() {

            @Override
            public void onResult(String pkgName, int result) {
                if (result != FragmentRestore.NO_ERROR) {
                    errorType = result;
                    LogUtils.e(TAG, "checkMultiAppUser result = " + result);
                    String state = FragmentRestore.EVENT_STATE_NO_ERROR;
                    if (result == FragmentRestore.ERR_NO_RUNNING) {
                        state = FragmentRestore.EVENT_STATE_NO_RUNNING;
                    } else if (result == FragmentRestore.ERR_RUNNING_LOCKED) {
                        state = FragmentRestore.EVENT_STATE_RUNNING_LOCKED;
                    } else if (result == FragmentRestore.ERR_VOLD_CORRUPT) {
                        state = FragmentRestore.EVENT_STATE_VOLD_CORRUPT;
                        mShouldSucceededToastShow = false;
                    }
                    // Uploads only when one of the three codes matched. An unrecognised non-zero
                    // code still sets errorType but leaves state at the no-error constant, and
                    // nothing is uploaded.
                    if (state != FragmentRestore.EVENT_STATE_NO_ERROR) {
                        MultiAppStatistics.getInstance().uploadSingleAction("multi_app_error_detect", "multi_app_state_field", state);
                    }
                }
            }
        });
    }

    private void removeMultiAppUser() {
        LogUtils.d(TAG, "removeMultiAppUser");
        // mNeedReset is raised before the removal and cleared in its callback, and the success
        // toast is suppressed either way.
        mNeedReset = true;
        multiAppDataManager.manageMultiAppUser(mRestorePackageName, REMOVE_MULTI_APP_USER, new MultiAppDataSource.UpdateCallback() {
            @Override
            public void onResult(String pkgName, int result) {
                String state = FragmentRestore.EVENT_STATE_RESET_FAILED;
                mShouldSucceededToastShow = false;
                mNeedReset = false;
                // Only a result of 1 is recorded as a successful reset; any other value is
                // recorded as a failure.
                if (result == 1) {
                    state = FragmentRestore.EVENT_STATE_RESET_SUCCEEDED;
                }
                MultiAppStatistics.getInstance().uploadSingleAction("multi_app_remove_user", "multi_app_state_field", state);
            }
        });
    }

    private void restoreMultiAppUser() {
        LogUtils.d(TAG, "restoreMultiAppUser");
        multiAppDataManager.manageMultiAppUser(mRestorePackageName, RESTORE_MULTI_APP_USER, new MultiAppDataSource.UpdateCallback() {
            @Override
            public void onResult(String pkgName, int result) {
            }
        });
        // The statistics state comes from errorType at call time, not from the restore result. A
        // vold-corrupt error also suppresses the success toast.
        String state = FragmentRestore.EVENT_STATE_NO_ERROR;
        if (errorType == FragmentRestore.ERR_NO_RUNNING) {
            state = FragmentRestore.EVENT_STATE_NO_RUNNING;
        } else if (errorType == FragmentRestore.ERR_RUNNING_LOCKED) {
            state = FragmentRestore.EVENT_STATE_RUNNING_LOCKED;
        } else if (errorType == FragmentRestore.ERR_VOLD_CORRUPT) {
            state = FragmentRestore.EVENT_STATE_VOLD_CORRUPT;
            mShouldSucceededToastShow = false;
        }
        MultiAppStatistics.getInstance().uploadSingleAction("multi_app_error_detect", "multi_app_state_field", state);
    }

    public static void showToast(Context context, int resId) {
        // The application context is used, so the toast does not depend on the activity that
        // requested it.
        Toast toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        toast.setGravity(23, 0, 0);
        toast.show();
    }
}
