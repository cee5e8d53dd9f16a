/*
 * Loads the multi-app lists from MultiAppDataManager and drives the view. start refreshes the
 * data, seeds the recommend list, resets state, then on a worker thread updates the infos and
 * posts the recommend list to the main thread. After the list is shown, two icon tasks run on the
 * common thread, one for the recommend apps and one for the other apps; each finish, success or
 * failure, is posted to the main thread and recorded as a bit in mIsDataLoaded. showResult(int)
 * then switches the view to content or empty once, and mIsInitPreference blocks repeats until the
 * next reload. detachView clears mView, so each posted callback checks it.
 */
package com.oplus.multiapp.ui.entry;

import android.content.Context;

import com.oplus.multiapp.MultiAppInfo;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.data.MultiAppDataSource;
import com.oplus.multiapp.utils.AppExecutors;
import com.oplus.multiapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides implementation for the main presenter.
 */
public class ActivityMainPresenter implements ActivityMainContract.Presenter {
    private static final String TAG = "ActivityMainPresenter";
    /**
     * Bit flags combined by OR into mIsDataLoaded, so both finished gives 0x03.
     */
    private static final int MESSAGE_LOAD_RECOMMAND_DATA_FINISHED = 0x01;
    private static final int MESSAGE_LOAD_OTHER_DATA_FINISHED = 0x02;

    private ActivityMainContract.View mView;
    private Context mContext;
    private MultiAppDataManager multiAppDataManager;
    /**
     * Set once showResult() has switched the view; reset only by reload, so later icon completions
     * in the same load do not switch it again.
     */
    private boolean mIsInitPreference = false;
    private int mIsDataLoaded = 0;

    /**
     * Recommend list is show by default, and other apps show when get all apps.
     * So here define two different load values to check if two apps lists are loaded complete.
     *
     * @param context The context.
     * @param view The ActivityMainContract View.
     */

    public ActivityMainPresenter(Context context, ActivityMainContract.View view) {
        mView = view;
        mContext = context;
        multiAppDataManager = MultiAppDataManager.getInstance();
    }

    /**
     * A recommend-list success updates the view and marks its bit; an other-list success marks
     * its own bit.
     */
    private void getIconlistSucc(final boolean isRecommend, final List<String> iconLoaded) {
        // Runs on the main thread. Only a recommend success pushes the loaded package names to the
        // view; an other-list success only records its bit.
        Runnable mainThread = new Runnable() {
            @Override
            public void run() {
                if (null != mView && isRecommend) {
                    mView.updateListIcon(iconLoaded, isRecommend);
                    showResult(MESSAGE_LOAD_RECOMMAND_DATA_FINISHED);
                } else if (null != mView) {
                    showResult(MESSAGE_LOAD_OTHER_DATA_FINISHED);
                }
            }
        };
        AppExecutors.getInstance().mainThread().execute(mainThread);
    }

    private void reload() {
        // Clears the UI and the load bits before a new load so stale bits from the previous load
        // cannot trigger showResult early.
        mView.clearUI();
        mIsDataLoaded = 0;
        mIsInitPreference = false;
        multiAppDataManager.resetStatus();
    }

    @Override
    public void detachView() {
        mView = null;
        mContext = null;
    }

    public void getMultiAppIcons(List<MultiAppInfo> appListData, boolean isRecommend) {
        // load app icon
        LoadIconRunnable loadRecommendRunnable = new LoadIconRunnable(appListData, true);
        LoadIconRunnable loadOtherRunnable = new LoadIconRunnable(MultiAppDataManager.getInstance().getOtherAppInfos(),
                false);
        AppExecutors.getInstance().commonThread().execute(loadRecommendRunnable);
        AppExecutors.getInstance().commonThread().execute(loadOtherRunnable);
    }

    void getMultiAppInfos(final boolean isAsync) {
        final Runnable dataTask = new Runnable() {
            @Override
            public void run() {
                List<MultiAppInfo> multiAppInfos;
                multiAppDataManager.updateMultiAppInfos(null, true);
                multiAppInfos = MultiAppDataManager.getInstance().getRecommendMultiAppInfos();
                onUpdateSuccess(isAsync, 0, multiAppInfos);
            }
        };

        // With isAsync the update runs on the common thread and the result is posted to the main
        // thread; otherwise both run on the caller's thread.
        if (isAsync) {
            AppExecutors.getInstance().commonThread().execute(dataTask);
        } else {
            dataTask.run();
        }
    }

    void getRecommendList() {
        // The recommend list is seeded from the allowed list only when it is empty, so an existing
        // recommend list is kept.
        if (multiAppDataManager.getRecommendApps().isEmpty()) {
            multiAppDataManager.setRecommendApps(multiAppDataManager.getAllowedAppList());
        }
    }

    @Override
    public void init() {
        start();
    }

    @Override
    public boolean isAllowedMultiApp(String packageName) {
        // True when the package is on the allowed list or absent from the black list; for example
        // a package on neither list returns true, and one only on the black list returns false.
        return multiAppDataManager.getAllowedAppList().contains(packageName)
                || !multiAppDataManager.getBlackApps().contains(packageName);
    }

    boolean isSystemSupportMultiApp() {
        return OplusMultiAppManager.getInstance().isMultiAppSupport();
    }

    void onUpdateFail(boolean isAsync, final int code, final int msg) {
        Runnable mainThread = new Runnable() {
            @Override
            public void run() {
                if (mView == null) {
                    return;
                }
                mView.showEmpty(true, isSystemSupportMultiApp());
            }
        };

        if (isAsync) {
            AppExecutors.getInstance().mainThread().execute(mainThread);
        } else {
            mainThread.run();
        }
    }

    void onUpdateSuccess(boolean isAsync, int flag, final List<MultiAppInfo> appList) {
        Runnable mainThread = new Runnable() {
            @Override
            public void run() {
                if (mView == null) {
                    return;
                }
                // An empty list shows the empty UI with the update flag, yet icon loading still
                // starts, so the load bits are still set.
                if (!appList.isEmpty()) {
                    mView.showApps(appList);
                } else {
                    mView.showEmpty(true, isSystemSupportMultiApp());
                }
                getMultiAppIcons(appList, true);
            }
        };

        if (isAsync) {
            AppExecutors.getInstance().mainThread().execute(mainThread);
        } else {
            mainThread.run();
        }
    }

    /**
     * Check if both recommend and other data are loaded complete and then set UI visual.
     *
     * @param type 0x01 indicate recommend data load complete,
     *  0x02 indicate other data load complete.
     */
    public void showResult(int type) {
        if (type == MESSAGE_LOAD_RECOMMAND_DATA_FINISHED) {
            mIsDataLoaded |= MESSAGE_LOAD_RECOMMAND_DATA_FINISHED;
        } else if (type == MESSAGE_LOAD_OTHER_DATA_FINISHED) {
            mIsDataLoaded |= MESSAGE_LOAD_OTHER_DATA_FINISHED;
        }
        // Either bit is enough: after the recommend task alone, 0x01 & 0x03 is non-zero, so the
        // view switches if the manager is ready; the second completion is then blocked by
        // mIsInitPreference.
        if ((mIsDataLoaded & (MESSAGE_LOAD_RECOMMAND_DATA_FINISHED | MESSAGE_LOAD_OTHER_DATA_FINISHED)) != 0
                && !mIsInitPreference) {
            if (multiAppDataManager != null && multiAppDataManager.isReadyToShow()) {
                showResult();
            }
        }
    }

    @Override
    public void start() {
        // Order matters: data is refreshed and the recommend list seeded before reload resets the
        // status, then the asynchronous load begins.
        multiAppDataManager.refreshData();
        getRecommendList();
        reload();
        getMultiAppInfos(true);
    }

    @Override
    public void stop() {
    }

    private void showResult() {
        // Here the empty UI is shown without the update flag, unlike in onUpdateSuccess and
        // onUpdateFail.
        if (multiAppDataManager.isListEmpty(true)) {
            mView.showEmpty(false, isSystemSupportMultiApp());
        } else {
            mView.showContent();
            LogUtils.d(TAG, "showResult----- ");
        }
        mIsInitPreference = true;
    }

    private class LoadIconRunnable implements Runnable {
        private List<MultiAppInfo> mLoadList;
        private boolean mListType;

        public LoadIconRunnable(List<MultiAppInfo> list, boolean type) {
            // Copies the list so the background task works on its own snapshot of the entries.
            mLoadList = new ArrayList<>(list);
            mListType = type;
        }

        @Override
        public void run() {
            multiAppDataManager.loadAppIconMap(mLoadList, mListType, new MultiAppDataSource.GetAppIconCallback() {
                @Override
                public void onFail(final boolean isRecommend) {
                    // A failure still counts as finished for its list, so the screen can leave the
                    // loading state even without icons.
                    AppExecutors.getInstance().mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (mView == null) {
                                return;
                            }
                            if (isRecommend) {
                                showResult(MESSAGE_LOAD_RECOMMAND_DATA_FINISHED);
                            } else {
                                showResult(MESSAGE_LOAD_OTHER_DATA_FINISHED);
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(final boolean isRecommend, final List<String> loadedList) {
                    getIconlistSucc(isRecommend, loadedList);
                }
            });
        }
    }
}
