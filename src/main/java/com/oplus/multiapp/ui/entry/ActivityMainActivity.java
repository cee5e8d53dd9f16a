/*
 * Hosts the multi-app main screen. On a first launch with no stored agreement and no multi-app
 * user handle, it shows a blocking consent dialog; once the user agrees, or has agreed before, it
 * creates the presenter and FragmentMain and registers a broadcast receiver. The foreground and
 * need-refresh flags in MultiAppDataManager are shared state: onResume sets foreground and reloads
 * through the presenter, onPause clears foreground, and the receiver either reloads at once or
 * only marks a refresh while in the background. View callbacks from the presenter are forwarded to
 * the fragment. onDestroy unregisters the receiver, uploads usage statistics and detaches the
 * presenter.
 */
package com.oplus.multiapp.ui.entry;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.coui.appcompat.dialog.COUIAlertDialogBuilder;
import com.coui.appcompat.panel.COUIBottomSheetDialog;
import com.oplus.multiapp.MultiAppInfo;
import com.oplus.multiapp.MultiAppStatistics;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.multiapp.R;
import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.ui.base.BaseActivity;
import com.oplus.multiapp.ui.util.StatusBarUtil;
import com.oplus.multiapp.utils.MultiAppConfigHelper;
import com.oplus.multiapp.utils.SharedPreferenceUtil;

import java.util.List;

public class ActivityMainActivity extends BaseActivity implements ActivityMainContract.View {
    private static final String TAG = "ActivityMainActivity";

    private ActivityMainContract.Presenter mPresenter;
    private AlertDialog mAlertDialog;

    private FragmentMain mFragmentMain;
    private COUIBottomSheetDialog mBottomSheetDialog;
    /**
     * Becomes true only inside registerPackageChangeReceiver, so onDestroy unregisters only a
     * receiver that was registered; if the user exits from the consent dialog, initData never runs
     * and this stays false.
     */
    private boolean mReceiverTag = false;

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action is ignored. Package add/remove broadcasts only mark a refresh, and
            // only while the screen is in the background; a config change reloads at once in the
            // foreground.
            String action = intent.getAction();
            String packageName;
            if (action == null) {
                return;
            }
            if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)
                    || TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED)
                    || TextUtils.equals(action, "oplus.intent.action.MULTI_APP_PACKAGE_ADDED")
                    || TextUtils.equals(action, "oplus.intent.action.MULTI_APP_PACKAGE_REMOVED")) {
                if (intent.getData() != null) {
                    packageName = intent.getData().getSchemeSpecificPart();
                } else {
                    // With no data URI the package name becomes the empty string, so
                    // isAllowedMultiApp is still asked and decides whether a refresh is marked.
                    packageName = "";
                }
                if (packageName != null
                        && mPresenter.isAllowedMultiApp(packageName)) {
                    // In the foreground a package add or remove changes nothing here; the flag is
                    // only set for a later reload.
                    if (!MultiAppDataManager.getInstance().isForeground()) {
                        MultiAppDataManager.getInstance().setNeedRefresh(true);
                    }
                }
            } else if ("oplus.intent.action.MULTI_APP_CONFIG_CHANGED".equals(action)) {
                if (MultiAppDataManager.getInstance().isForeground()) {
                    mPresenter.start();
                } else {
                    MultiAppDataManager.getInstance().setNeedRefresh(true);
                }
            }
        }
    };

    private void getDatas() {
        // Foreground is set before start so that a broadcast arriving during the load reloads
        // directly. Need-refresh is cleared afterwards because this call has just reloaded. Before
        // consent mPresenter is null, so only the flags change.
        MultiAppDataManager.getInstance().setForeground(true);
        if (mPresenter != null) {
            mPresenter.start();
        }
        MultiAppDataManager.getInstance().setNeedRefresh(false);
    }

    private void initData() {
        // The presenter must exist before the fragment so it can be handed to it; the fragment
        // then replaces whatever is in the container. This runs from onCreate or from the agree
        // button, never both in one instance, so the receiver is registered once.
        mPresenter = new ActivityMainPresenter(this, this);
        mFragmentMain = new FragmentMain();
        mFragmentMain.setPresenter(mPresenter);

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mFragmentMain).commit();

        // statistics
        MultiAppStatistics.getInstance()
                .uploadSingleAction("multi_app_main_enter",
                        "multi_app_state_field", "1");

        registerPackageChangeReceiver();
    }

    /**
     * Builds the consent dialog; any dialog still showing is dismissed first so only one stays on
     * screen.
     */
    private void showStatement(final Activity activity) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        final COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(this);

        builder.setBlurBackgroundDrawable(true);
        builder.setTitle(getResources().getString(R.string.user_instructions));
        builder.setMessage(getResources().getString(R.string.multi_app_instructions_permissions_tips));
        builder.setPositiveButton(getResources().getString(R.string.button_agree_and_use),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the agreement so the next onCreate skips this dialog.
                        if (!SharedPreferenceUtil.getBoolean(ActivityMainActivity.this, MultiAppConfigHelper.IS_AGREE_USER_PROTOCOL, false)) {
                            SharedPreferenceUtil.saveBoolean(ActivityMainActivity.this, MultiAppConfigHelper.IS_AGREE_USER_PROTOCOL, true);
                        }
                        mAlertDialog.dismiss();
                        // onResume has already run with a null presenter, so getDatas is called
                        // here to start the first load after initData creates the presenter.
                        initData();
                        getDatas();
                    }
                }, true);

        builder.setNegativeButton(getResources().getString(R.string.button_exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAlertDialog.dismiss();
                        activity.finish();
                    }
                });

        mAlertDialog = builder.show();
        mAlertDialog.getWindow().setWindowAnimations(0);
        // Touches outside and normal cancel are blocked; the back key is handled by the key
        // listener below, which closes the dialog and finishes the activity like the exit button.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    mAlertDialog.dismiss();
                    activity.finish();
                }
                return false;
            }
        });
    }

    @Override
    public void clearUI() {
        mFragmentMain.clearUI();
    }

    public boolean isDialogShowing() {
        return mAlertDialog != null && mAlertDialog.isShowing();
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to consume back; only if it returns false does the
        // activity handle it.
        if (mFragmentMain.onBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final boolean isAgreeProtocol = SharedPreferenceUtil.getBoolean(this, MultiAppConfigHelper.IS_AGREE_USER_PROTOCOL, false);
        final UserHandle multiAppUserHandle = OplusMultiAppManager
                .getInstance().getMultiAppUserHandle();

        StatusBarUtil.setStatusBarTransparentAndBlackFont(this, false);
        // The consent dialog is skipped when agreement was stored earlier or when a multi-app user
        // already exists.
        if (isAgreeProtocol || multiAppUserHandle != null) {
            initData();
        } else {
            showStatement(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null && mReceiverTag) {
            unregisterReceiver(mBroadcastReceiver);
        }

        // Usage statistics are updated with the current clone list and uploaded each time the
        // activity is destroyed, whether or not consent was given.
        MultiAppStatistics.getInstance().setBooleanManipulated();
        MultiAppStatistics.getInstance()
                .setListAppCloned(OplusMultiAppManager.getInstance().getMultiAppList(0));
        MultiAppStatistics.getInstance().doUploadUsageData();
        if (null != mPresenter) {
            mPresenter.detachView();
        }
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing foreground makes the receiver defer reloads to the next onResume.
        MultiAppDataManager.getInstance().setForeground(false);
        if (mPresenter != null) {
            mPresenter.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getDatas();
    }

    void registerPackageChangeReceiver() {
        // Listens for system and multi-app package add/remove actions plus config changes. Because
        // a data scheme is added, a matching intent must carry package data; senders must hold
        // DELETE_PACKAGES, and the receiver is not exported.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction("oplus.intent.action.MULTI_APP_PACKAGE_ADDED");
        filter.addAction("oplus.intent.action.MULTI_APP_PACKAGE_REMOVED");
        filter.addAction("oplus.intent.action.MULTI_APP_CONFIG_CHANGED");
        filter.addDataScheme("package");

        registerReceiver(mBroadcastReceiver, filter, Manifest.permission.DELETE_PACKAGES, null,
                Context.RECEIVER_NOT_EXPORTED);
        mReceiverTag = true;
    }

    @Override
    public void showApps(List<MultiAppInfo> allMultiAppList) {
        mFragmentMain.showApps(allMultiAppList);
    }

    @Override
    public void showContent() {
        mFragmentMain.showContent();
    }

    @Override
    public void showEmpty(boolean isUpdated, boolean isMultiAppSupported) {
        mFragmentMain.showEmpty(isUpdated, isMultiAppSupported);
    }

    @Override
    public void updateListIcon(List<String> loadedList, boolean isRecommend) {
        mFragmentMain.updateListIcon(loadedList);
    }
}
