/*
 * Keeps one package's clone settings in step between MultiAppDataManager and the view. Loads go
 * through updateMultiAppInfo, which can refresh the manager, asks it to update its app list, then
 * reads this package's cached info and pushes it to the view through refreshUI. Add and remove run
 * on the common background thread and each starts a reload afterwards. Alias and access-mode edits
 * update the view first, then write through to the manager. Callbacks that can arrive late check
 * the view for null before using it.
 */
package com.oplus.multiapp.ui.settings;

import android.content.Context;

import com.oplus.multiapp.MultiAppInfo;
import com.oplus.multiapp.MultiAppStatistics;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.data.MultiAppDataSource;
import com.oplus.multiapp.utils.AppExecutors;

import java.util.List;

public class ActivitySettingsPresenter implements ActivitySettingsContract.Presenter {
    private static final String TAG = "ActivitySettingsActivity";
    private Context mContext;
    private String mPackageName;
    private ActivitySettingsContract.View mView;
    private MultiAppDataManager multiAppDataManager;

    public ActivitySettingsPresenter(Context context, ActivitySettingsContract.View view, String packageName) {
        this.mView = view;
        this.mContext = context;
        this.mPackageName = packageName;
        this.multiAppDataManager = MultiAppDataManager.getInstance();
    }

    /**
     * runInBackground also decides how refreshUI delivers its update. Background loads post to the
     * main thread, while the inline path updates the view on the caller's thread. Success and
     * failure end the same way: the returned list is ignored and the cached info for mPackageName
     * is read.
     */
    private void updateMultiAppInfo(final boolean runInBackground, final boolean refresh) {
        Runnable runnable = new Runnable() {

            public void run() {
                if (refresh) {
                    ActivitySettingsPresenter.this.multiAppDataManager.refreshData();
                }
                ActivitySettingsPresenter.this.multiAppDataManager.updateMultiAppInfos(new MultiAppDataSource.GetAppListCallback() {

                    public void onFail(int errorType, int code) {
                        ActivitySettingsPresenter.this.refreshUI(runInBackground, ActivitySettingsPresenter.this.multiAppDataManager.getMultiAppInfo(ActivitySettingsPresenter.this.mPackageName));
                    }

                    public void onSuccess(int successType, List<MultiAppInfo> appInfos) {
                        ActivitySettingsPresenter.this.refreshUI(runInBackground, ActivitySettingsPresenter.this.multiAppDataManager.getMultiAppInfo(ActivitySettingsPresenter.this.mPackageName));
                    }
                }, true);
            }
        };
        if (runInBackground) {
            AppExecutors.getInstance().commonThread().execute(runnable);
        } else {
            runnable.run();
        }
    }

    public void detachView() {
        this.mView = null;
        this.mPackageName = null;
    }

    public void doRemoveMultiApp(final String packageName) {
        AppExecutors.getInstance().commonThread().execute(new Runnable() {

            public void run() {
                // The result code is not checked. Statistics record a deletion and a reload starts
                // whatever the outcome, and the view gets the raw code.
                ActivitySettingsPresenter.this.multiAppDataManager.removeCreateApp(packageName, new MultiAppDataSource.UpdateCallback() {

                    public void onResult(String resultPackageName, int code) {
                        MultiAppStatistics.getInstance().setPkgAppDeleted(packageName);
                        ActivitySettingsPresenter.this.updateMultiAppInfo(true, true);
                        if (ActivitySettingsPresenter.this.mView != null) {
                            ActivitySettingsPresenter.this.mView.showRemoveResult(code);
                        }
                    }
                });
            }
        });
    }

    public int getAccessModeByPackage(String packageName) {
        return this.multiAppDataManager.getAccessModeMultiApp(packageName);
    }

    public String getAliasByPackage(String packageName) {
        return this.multiAppDataManager.getAliasMultiApp(packageName);
    }

    /**
     * An add starts only when the package is known and has no clone yet; otherwise no add runs
     * and the loading dialog is hidden again.
     */
    public void handleAddMultiApp(final String packageName) {
        // The dialog shown here is hidden by refreshUI once the reload after the add completes, or
        // by hideLoading in the else branch.
        this.mView.showAddMultiAppLoadingDlg();
        MultiAppInfo multiAppInfo = this.multiAppDataManager.getMultiAppInfo(packageName);
        if (multiAppInfo != null && !multiAppInfo.isCreated()) {
            AppExecutors.getInstance().commonThread().execute(new Runnable() {

                public void run() {
                    ActivitySettingsPresenter.this.multiAppDataManager.addCreateApp(packageName, new MultiAppDataSource.UpdateCallback() {

                        public void onResult(String resultPackageName, final int code) {
                            ActivitySettingsPresenter.this.updateMultiAppInfo(true, true);
                            // Queued behind the reload, so the result shows on the main thread once
                            // the switch shows the platform's state.
                            AppExecutors.getInstance().commonThread().execute(() -> AppExecutors.getInstance().mainThread().execute(() -> {
                                if (ActivitySettingsPresenter.this.mView != null) {
                                    ActivitySettingsPresenter.this.mView.showAddResult(code);
                                }
                            }));
                        }
                    });
                }
            });
        } else {
            this.mView.hideLoading();
        }
    }

    /**
     * The dialog appears only when this screen's package already has a clone; packageName is only
     * passed through to the dialog.
     */
    public void handleRemoveMultiApp(String packageName) {
        if (packageName != null) {
            MultiAppInfo multiAppInfo = this.multiAppDataManager.getMultiAppInfo(this.mPackageName);
            if (this.mView != null && multiAppInfo != null && multiAppInfo.isCreated()) {
                this.mView.showRemoveDialog(packageName);
            }
        }
    }

    /**
     * Runs the load on the calling thread with no manager refresh, so refreshUI then also runs
     * inline.
     */
    public void init() {
        updateMultiAppInfo(false, false);
    }

    boolean isSystemSupportMultiApp() {
        return OplusMultiAppManager.getInstance().isMultiAppSupport();
    }

    public void reLoadData() {
        updateMultiAppInfo(true, true);
    }

    /**
     * When onMainThread is true the update is posted to the main executor; otherwise it runs at
     * once. Status, alias and mode are shown only when info exists and the platform supports
     * clones. hideLoading is still called whenever a view is attached, so the dialog closes even
     * for an unknown package.
     */
    void refreshUI(boolean onMainThread, final MultiAppInfo multiAppInfo) {
        Runnable runnable = new Runnable() {

            public void run() {
                if (ActivitySettingsPresenter.this.mView != null) {
                    if (multiAppInfo != null && ActivitySettingsPresenter.this.isSystemSupportMultiApp()) {
                        ActivitySettingsPresenter.this.mView.showMultiAppStatus(multiAppInfo.getStatus());
                        // Both branches pass the same alias and mode and differ only in isCloned.
                        // For example, a package with no clone still shows its stored alias, with
                        // false.
                        if (multiAppInfo.isCreated()) {
                            ActivitySettingsPresenter.this.mView.showMultiAppAlias(multiAppInfo.getAlias(), true);
                            ActivitySettingsPresenter.this.mView.showMultiAppAccessMode(multiAppInfo.getAccessMode(), true);
                        } else {
                            ActivitySettingsPresenter.this.mView.showMultiAppAlias(multiAppInfo.getAlias(), false);
                            ActivitySettingsPresenter.this.mView.showMultiAppAccessMode(multiAppInfo.getAccessMode(), false);
                        }
                    }
                    ActivitySettingsPresenter.this.mView.hideLoading();
                }
            }
        };
        if (onMainThread) {
            AppExecutors.getInstance().mainThread().execute(runnable);
        } else {
            runnable.run();
        }
    }

    public void removeAliasByPackage(String packageName) {
        this.multiAppDataManager.removeAliasByPackage(packageName);
    }

    public void resume() {
        updateMultiAppInfo(true, true);
    }

    /**
     * The view shows the new mode before the write, always with isCloned true. The write and
     * refreshData then run on the calling thread.
     */
    public void setAccessMode(int accessMode) {
        this.mView.showMultiAppAccessMode(accessMode, true);
        this.multiAppDataManager.setAccessModeMultiApp(this.mPackageName, accessMode);
        this.multiAppDataManager.refreshData();
    }

    public void setAlias(String alias) {
        this.mView.showMultiAppAlias(alias, true);
        this.multiAppDataManager.setCreateAppAlias(this.mPackageName, alias);
        this.multiAppDataManager.refreshData();
    }

    public void setStatus(boolean z) {
    }

    /**
     * start, resume and reLoadData all do the same background refresh-and-reload.
     */
    public void start() {
        updateMultiAppInfo(true, true);
    }

    public void stop() {
    }
}
