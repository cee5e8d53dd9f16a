/*
 * Runs the restore screen for a multi-app user. It has one preference that asks the presenter to
 * check that user, an options menu for removing it, and chains of confirmation dialogs chosen by
 * error code. The presenter must be injected through setPresenter, and every presenter call is
 * skipped while it is null. showDialog maps a code to a dialog flow, and each dialog is built by
 * showConfirmDialog, which stores the newest dialog in mCurrentDialog for isDialogShowing and
 * multi-window changes. Progress is shown by posting ShowRestoringTask to a main-thread handler
 * after a short delay, and hideRestoringDlg either cancels that post or dismisses the spinner and
 * finishes the activity.
 */
package com.oplus.multiapp.ui.restore;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.coui.appcompat.dialog.COUIAlertDialogBuilder;
import com.coui.appcompat.preference.COUIPreference;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.multiapp.R;
import com.oplus.multiapp.ui.base.BasePreferenceFragment;
import com.oplus.multiapp.ui.util.ToolUtils;
import com.oplus.multiapp.utils.LogUtils;

/**
 * Multi App fragment.
 */
public class FragmentRestore extends BasePreferenceFragment implements
        Preference.OnPreferenceClickListener, ActivityRestoreContract.View {
    /**
     * the tag of multi app log.
     */
    private static final String TAG = "FragmentRestore";
    /**
     * multi_app_restore key.
     */
    private static final String MULTI_APP_RESTORE = "multi_app_restore";
    /**
     * Key of the preference category that holds the restore item in the inflated XML.
     */
    private static final String RESTORE_PREFERENCE_KEY = "multi_app_restore_pref";
    /**
     * Argument keys read in onCreatePreferences; the title is later returned by getTitle.
     */
    private static final String EXTRA_PACKAGE_NAME = "pkgName";
    private static final String EXTRA_TITLE = "title";
    /**
     * Dialog types and error codes.
     */
    public static final int NO_ERROR = 0;
    /**
     * Negative codes accepted by showDialog: -4 and -5 open the restore confirmation unless a
     * reset is pending, -6 always opens the reset flow, and -7 opens user removal.
     */
    public static final int ERR_NO_RUNNING = -4;
    public static final int ERR_RUNNING_LOCKED = -5;
    public static final int ERR_VOLD_CORRUPT = -6;
    public static final int ERR_REMOVE_USER = -7;
    public static final String EVENT_STATE_NO_ERROR = "0";
    public static final String EVENT_STATE_RESET_SUCCEEDED = "1";
    public static final String EVENT_STATE_RESET_FAILED = "-1";
    public static final String EVENT_STATE_NO_RUNNING = "1";
    public static final String EVENT_STATE_RUNNING_LOCKED = "2";
    public static final String EVENT_STATE_VOLD_CORRUPT = "3";
    public static final String ENTER_FORM = "enter_from";
    /**
     * Milliseconds before the spinner appears; if hideRestoringDlg runs inside this window, the
     * posted task is removed and no spinner is shown at all.
     */
    private static final long DIALOG_SHOW_DELAY = 300;
    private String mTitle = "";
    private String mPackageName = "";
    private String mRestoringTitle;
    private PreferenceCategory mRestorePrefCategory = null;
    private COUIPreference mRestorePref = null;
    private PreferenceCategory mResetPrefCategory = null;
    private COUIPreference mResetPref = null;
    /**
     * Newest dialog built by showConfirmDialog; each cancel button sets it back to null, so
     * isDialogShowing then reports false.
     */
    private AlertDialog mCurrentDialog;
    private AlertDialog firstConfirmationDialog;
    private AlertDialog secondConfirmationDialog;
    /**
     * Spinner dialog created by ShowRestoringTask.run and dismissed by hideRestoringDlg or
     * onDestroy.
     */
    private AlertDialog mRestoringDialog;
    private ShowRestoringTask mShowRestoringTask;

    private EffectiveAnimationView mAnimationView;

    /**
     * Bound to the main looper, so the delayed spinner task runs on the UI thread even when the
     * request comes from elsewhere.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private ActivityRestoreContract.Presenter mPresenter;
    /**
     * Set to true once the spinner task has run; read through isRotatingSpinnerDialogShowing.
     */
    private boolean isRotatingSpinnerDialogShowing = false;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The fragment must be created with arguments; otherwise getArguments returns null and
        // this line throws.
        mTitle = getArguments().getString(EXTRA_TITLE);
        mPackageName = getArguments().getString(EXTRA_PACKAGE_NAME);
        addPreferencesFromResource(R.xml.fragment_preference_restore);
        // Both lookups expect the keys to exist in the XML resource; a missing key gives null and
        // the next call throws.
        mRestorePrefCategory = findPreference(RESTORE_PREFERENCE_KEY);
        mRestorePrefCategory.setPersistent(false);
        mRestorePref = findPreference(MULTI_APP_RESTORE);
        mRestorePref.setTitle(R.string.multi_app_anomaly_detection);
        mRestorePref.setKey(MULTI_APP_RESTORE);
        mRestorePref.setOnPreferenceClickListener(this);

        mRestoringTitle = getResources().getString(
                R.string.multi_app_restoreting);
        // A single task instance is kept so removeCallbacks in hideRestoringDlg and onDestroy can
        // match the one that was posted.
        mShowRestoringTask = new ShowRestoringTask();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework would not call onCreateOptionsMenu, and the remove-user
        // menu would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.remove_user_menu, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending or showing spinner goes with the screen.
        uiHandler.removeCallbacks(mShowRestoringTask);
        if (mRestoringDialog != null && mRestoringDialog.isShowing()) {
            mRestoringDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (mCurrentDialog == null) {
            return;
        }
        // A dialog that is open is dismissed and shown again on the same object, so its buttons
        // and listeners stay in place across the window-mode change.
        if (mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
            mCurrentDialog.show();
        }
    }

    /**
     * Handles the top right menu items, such as removing the multi-app user.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.remove_multi_app_user) {
            // Removal is offered only when the presenter reports an existing multi-app user; with
            // no presenter or no user, only a toast appears.
            if (mPresenter != null && mPresenter.hasMultiAppUser()) {
                showDialog(ERR_REMOVE_USER);
            } else {
                Toast.makeText(getContext(), R.string.multi_app_no_need_to_reset, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (itemId == R.id.retry) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Click the option box, that is, let the presenter check the multi-app user.
     *
     * @param preference the preference clicked.
     * @return the presenter's result, or false if not handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The key is compared rather than the object, so any preference carrying the restore key
        // triggers the check; other clicks return false and stay unhandled.
        if (preference != null && preference.getKey() != null && preference.getKey().equals(MULTI_APP_RESTORE)) {
            if (mPresenter != null) {
                return mPresenter.handleCheckMultiAppUser();
            }
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setPresenter(ActivityRestoreContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showDialog(int type) {
        LogUtils.d(TAG, "showDialog - type = " + type);
        // NO_ERROR needs no dialog.
        if (type == NO_ERROR) {
            return;
        }
        // a corrupt volume or a pending reset always leads to the reset flow
        boolean isResetFlow = ERR_VOLD_CORRUPT == type
                || (mPresenter != null && mPresenter.getResetState());

        // Example: type -4 with no pending reset reaches this branch, and its positive button
        // passes the same -4 back to the presenter's restore handler.
        if (!isResetFlow && (ERR_NO_RUNNING == type || ERR_RUNNING_LOCKED == type)) {
            showConfirmDialog(firstConfirmationDialog,
                    R.string.multi_app_restore_start,
                    R.string.multi_app_cancle,
                    R.string.multi_app_restore_tip,
                    "",
                    2131886406,
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            if (mPresenter != null) {
                                mPresenter.handleRestoreMultiAppUser(type);
                            }
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            mCurrentDialog = null;
                        }
                    });
        } else if (isResetFlow) {
            // When storage is low, a storage warning replaces the reset confirmation, so no reset
            // starts from this branch.
            if (ToolUtils.isStorageLow()) {
                boolean isCleanFeatureEnable = ToolUtils.isCleanFeatureEnable(getContext());
                // When the clean feature is off, the positive id is NO_ERROR - 1 = -1.
                // showConfirmDialog adds a positive button only for ids above zero, so that dialog
                // has only the acknowledge button.
                showConfirmDialog(firstConfirmationDialog,
                        isCleanFeatureEnable ? R.string.multi_app_alert_msg_button_open
                                : NO_ERROR - 1,
                        isCleanFeatureEnable ? R.string.multi_app_cancle :
                                R.string.multi_app_alert_msg_storage_button_know,
                        isCleanFeatureEnable ? R.string.multi_app_alert_msg_storage :
                                R.string.multi_app_alert_msg_storage_no_clean,
                        getContext().getString(R.string.multi_app_alert_title_storage),
                        2131886406,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the cleaning screen by intent action and passes an
                                // enter_from extra that names this app's package.
                                Intent it = new Intent("oplus.intent.action.CLEAR_MAIN_ACTIVITY");
                                it.putExtra(FragmentRestore.ENTER_FORM, "com.oplus.multiapp");
                                getContext().startActivity(it);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                mCurrentDialog = null;
                            }
                        });
            } else {
                // Reset needs two confirmations: the first dialog's positive button opens the
                // second, and only the second one starts the reset.
                showConfirmDialog(firstConfirmationDialog, R.string.multi_app_reset_start,
                        R.string.multi_app_cancle,
                        R.string.multi_app_clear_first_confirmation_tip,
                        "",
                        2131886406,
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                showConfirmDialog(secondConfirmationDialog,
                                        R.string.multi_app_reset_confirm,
                                        R.string.multi_app_cancle,
                                        R.string.multi_app_clear_second_confirmation_tip,
                                        "",
                                        2131886406,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (mPresenter != null) {
                                                    // Order matters: the restore is started with the
                                                    // original type first, and getResetState is read
                                                    // before setResetState(false) clears it, so a
                                                    // pending reset is recorded as completed.
                                                    mPresenter.handleRestoreMultiAppUser(type);
                                                    mPresenter.shouldSucceededToastShowAfterRestore(
                                                            false);
                                                    if (mPresenter.getResetState()) {
                                                        mPresenter.setResetCompletedState(true);
                                                    }
                                                    mPresenter.setResetState(false);
                                                }

                                            }
                                        },
                                        new DialogInterface.OnClickListener() {
                                            @Override public void onClick(DialogInterface dialog, int which) {
                                                mCurrentDialog = null;
                                            }
                                        });
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                mCurrentDialog = null;
                            }
                        });
            }
        } else if (ERR_REMOVE_USER == type) {
            // Removal also takes two steps: a titled dialog, then an untitled one with the same
            // message, whose positive button asks the presenter to remove the user.
            showConfirmDialog(firstConfirmationDialog, R.string.multi_app_remove_confirm,
                    R.string.multi_app_cancle,
                    R.string.multi_app_remove_tip,
                    getString(R.string.multi_app_remove_title),
                    2131886411,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showConfirmDialog(firstConfirmationDialog,
                                    R.string.multi_app_remove_confirm,
                                    R.string.multi_app_cancle,
                                    R.string.multi_app_remove_tip,
                                    "",
                                    2131886406,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (mPresenter != null) {
                                                mPresenter.handleRemoveMultiAppUser();
                                                mPresenter.shouldSucceededToastShowAfterRestore(
                                                        false);
                                            }
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override public void onClick(DialogInterface dialog, int which) {
                                            mCurrentDialog = null;
                                        }
                                    });
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            mCurrentDialog = null;
                        }
                    });
        }
    }

    private void showConfirmDialog(
            AlertDialog showdialog, int postiveID, int negativeID, int messageID,
            String title, int theme,
            DialogInterface.OnClickListener posLiestener, DialogInterface.OnClickListener nevLiestener) {
        // If the given dialog is already open, nothing new is built; otherwise a fresh dialog is
        // created on every call.
        if (showdialog != null && showdialog.isShowing()) {
            return;
        }

        // The theme id is passed through unchanged from the caller.
        COUIAlertDialogBuilder ab = new COUIAlertDialogBuilder(getContext(), theme);
        ab.setBlurBackgroundDrawable(true);
        // The positive id must be above zero to add a button; callers pass -1 to leave it out.
        if (postiveID > 0) {
            ab.setNeutralButton(postiveID, posLiestener);
        }
        // Not cancelable, so only the buttons close the dialog; the shown dialog becomes
        // mCurrentDialog.
        mCurrentDialog = ab.setNegativeButton(negativeID, nevLiestener)
                .setMessage(messageID)
                .setTitle(title)
                .setCancelable(false)
                .show();

    }

    @Override
    public boolean isDialogShowing() {
        // Only the newest confirmation dialog is checked; the spinner dialog is not counted here.
        if (mCurrentDialog != null) {
            return mCurrentDialog.isShowing();
        }

        return false;
    }

    @Override
    public void showRestoringDlg(String message) {
        // The title is stored before posting so that run reads it when the delay ends.
        mShowRestoringTask.setTitle(message);
        uiHandler.postDelayed(mShowRestoringTask, DIALOG_SHOW_DELAY);
    }

    @Override
    public void hideRestoringDlg() {
        // If the delay has not ended yet, removing the task keeps the spinner from ever appearing.
        if (uiHandler.hasCallbacks(mShowRestoringTask)) {
            uiHandler.removeCallbacks(mShowRestoringTask);
        }
        // The activity is finished only when the spinner is actually visible; a cancelled task
        // leaves the activity open.
        if (mRestoringDialog != null && mRestoringDialog.isShowing()) {
            mRestoringDialog.dismiss();
            isRotatingSpinnerDialogShowing = true;
            finishRestoreActivity();
        }
    }

    /**
     * Gets the flag of showing spinner
     *
     * @return true if shows spinner, else return false.
     */
    public boolean isRotatingSpinnerDialogShowing() {
        // Becomes true once ShowRestoringTask.run has built the spinner.
        return isRotatingSpinnerDialogShowing;
    }

    /**
     * Runnable that shows the restoring progress dialog.
     */
    private class ShowRestoringTask implements Runnable {
        private String mTitle;

        @Override
        public void run() {
            // No dialog is built while the hosting activity is finishing.
            if (getActivity().isFinishing()) {
                return;
            }
            // The builder uses a fixed theme id, blurs the background and loads the spinner
            // layout; the dialog cannot be cancelled by the user.
            COUIAlertDialogBuilder
                    ab =
                    new COUIAlertDialogBuilder(getContext(),
                            2131886423);
            ab.setBlurBackgroundDrawable(true);
            mRestoringDialog = ab.setView(R.layout.multi_app_spinner_dialog_layout).setCancelable(false).show();
            if (mRestoringDialog != null) {
                // The title is written into the inflated layout after show(), because the view
                // does not exist before that.
                TextView titleView = mRestoringDialog.findViewById(R.id.spinner_title);
                if (titleView != null) {
                    titleView.setText(mTitle);
                }
                // Adds the listener that plays the animation in the dialog's window.
                addOnWindowAttachListener(mRestoringDialog);
            }
            isRotatingSpinnerDialogShowing = true;
        }

        public void setTitle(String title) {
            mTitle = title;
        }
    }

    /**
     * Finds the animation view in the dialog and links it to the window's attach state: it plays
     * on attach and pauses on detach. The field is overwritten each time a new spinner is built.
     */
    private void addOnWindowAttachListener(final AlertDialog dialog) {
        mAnimationView = dialog.findViewById(R.id.multi_app_dialog_animation);
        ViewTreeObserver observer = dialog.getWindow().getDecorView().getViewTreeObserver();
        observer.addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {
                if (mAnimationView != null) {
                    mAnimationView.playAnimation();
                }
            }

            @Override
            public void onWindowDetached() {
                if (mAnimationView != null) {
                    mAnimationView.pauseAnimation();
                }
            }
        });
    }

    @Override
    public void finishRestoreActivity() {
        // getActivity returns null once the fragment is detached, so the finish call is skipped in
        // that case.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public String getTitle() {
        // Returns the title read from the fragment arguments, not the spinner title.
        return mTitle;
    }
}
