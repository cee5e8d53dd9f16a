/*
 * Loads the other-app list through MultiAppDataManager, loads icons for it, and tells the view
 * whether to show content or the empty state. start refreshes the manager, resets the local flags,
 * then fetches app infos on the common thread. On success, icon loading is queued on the common
 * thread, and icon callbacks post back to the main thread to show the list and call showResult.
 * Each main-thread step checks mView first, because detachView sets it to null.
 */
package com.oplus.multiapp.ui.other;

import android.content.Context;

import com.oplus.multiapp.MultiAppConstants;
import com.oplus.multiapp.MultiAppInfo;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.data.MultiAppDataSource;
import com.oplus.multiapp.utils.AppExecutors;
import com.oplus.multiapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityOtherAppPresenter implements ActivityOtherAppContract.Presenter {

    private static final String TAG = "ActivityOtherAppPresenter";
    /**
     * Values 1 and 2 are separate bits, so both loads can be recorded together in mIsDataLoaded.
     */
    private static final int MESSAGE_LOAD_RECOMMAND_DATA_FINISHED = 1;
    private static final int MESSAGE_LOAD_OTHER_DATA_FINISHED = 2;

    private Context mContext;
    private MultiAppDataManager mMultiAppDataManager;
    private ActivityOtherAppContract.View mView;
    /**
     * Set once showResult() has chosen content or empty. Cleared only by reload.
     */
    private boolean mIsInitPreference = false;
    /**
     * Bitmask of the finished loads, built from the two MESSAGE_ values.
     */
    private int mIsDataLoaded = 0;

    public ActivityOtherAppPresenter(Context context, ActivityOtherAppContract.View view) {
        mView = view;
        mContext = context;
        mMultiAppDataManager = MultiAppDataManager.getInstance();
    }

    /**
     * Called from the icon loader's callback. The list to show is read from the manager's
     * getOtherAppInfos when the posted runnable runs on the main thread.
     */
    private void getIconlistSucc(final boolean isRecommendList, List<String> viewerDirtyList) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mView == null) {
                    return;
                }
                List<MultiAppInfo> appInfos = mMultiAppDataManager.getOtherAppInfos();
                if (appInfos == null || appInfos.isEmpty()) {
                    mView.showEmpty(true, true);
                } else {
                    mView.showApps(appInfos);
                }
                showResult(isRecommendList ? MESSAGE_LOAD_RECOMMAND_DATA_FINISHED :
                        MESSAGE_LOAD_OTHER_DATA_FINISHED);
            }
        };
        AppExecutors.getInstance().mainThread().execute(runnable);
    }

    /**
     * Clears both flags so that the next showResult can decide again. start calls this after
     * refreshData and before loading.
     */
    private void reload() {
        mIsDataLoaded = 0;
        mIsInitPreference = false;
        mMultiAppDataManager.resetStatus();
    }

    @Override
    public void detachView() {
        // After this, every posted runnable returns at its mView check. showResult() has no check
        // of its own, but inside this class it is reached only from runnables that have already
        // checked mView.
        mView = null;
        mContext = null;
    }

    /**
     * The branches differ only in the boolean they pass. LoadIconRunnable copies the list, so
     * later changes to the caller's list do not reach the loader.
     */
    public void getMultiAppIcons(List<MultiAppInfo> appListToLoadIcon, boolean listType) {
        LoadIconRunnable loadIconRunnable;
        if (listType) {
            loadIconRunnable = new LoadIconRunnable(appListToLoadIcon, true);
        } else {
            loadIconRunnable = new LoadIconRunnable(appListToLoadIcon, false);
        }
        AppExecutors.getInstance().commonThread().execute(loadIconRunnable);
    }

    /**
     * When needLoadRichData is true, the update runs on the common thread and its results are
     * posted to the main thread. When false, everything runs on the calling thread. start always
     * passes true.
     */
    void getMultiAppInfos(final boolean needLoadRichData) {
        Runnable loadOtherAppRunnable = new Runnable() {
            @Override
            public void run() {
                mMultiAppDataManager.updateMultiAppInfos(new MultiAppDataSource.GetAppListCallback() {
                    @Override
                    public void onFail(int errorCode, int userId) {
                        onUpdateFail(needLoadRichData, errorCode, userId);
                    }

                    @Override
                    public void onSuccess(int userId, List<MultiAppInfo> multiAppInfoList) {
                        if (MultiAppConstants.DEBUG) {
                            for (int i = 0; i < multiAppInfoList.size(); i++) {
                                LogUtils.d(TAG, "onSuccess: pkgName " + multiAppInfoList.get(i).getPackageName()
                                        + " status: " + multiAppInfoList.get(i).getStatus());
                            }
                        }
                        onUpdateSuccess(needLoadRichData, userId, multiAppInfoList);
                    }
                }, false);
            }
        };
        if (needLoadRichData) {
            AppExecutors.getInstance().commonThread().execute(loadOtherAppRunnable);
        } else {
            loadOtherAppRunnable.run();
        }
    }

    void getRecommendList() {
        // Seeds the recommended apps from the allowed list only when none are set, so repeated
        // init calls keep an existing set.
        if (mMultiAppDataManager.getRecommendApps().isEmpty()) {
            mMultiAppDataManager.setRecommendApps(mMultiAppDataManager.getAllowedAppList());
        }
    }

    @Override
    public void init() {
        getRecommendList();
        start();
    }

    @Override
    public boolean isAllowedMultiApp(String packageName) {
        // A package on the allowed list returns true even if it is also black-listed. A package on
        // neither list returns true. Only a black-listed package that is not also allowed returns
        // false.
        return mMultiAppDataManager.getAllowedAppList().contains(packageName) ||
                !mMultiAppDataManager.getBlackApps().contains(packageName);
    }

    boolean isSystemSupportMultiApp() {
        return OplusMultiAppManager.getInstance().isMultiAppSupport();
    }

    void onUpdateFail(boolean needLoadRichData, int errorCode, int userId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mView == null) {
                    return;
                }
                // A failed load passes the real system-support flag, while an empty successful
                // load passes true.
                mView.showEmpty(true, isSystemSupportMultiApp());
            }
        };
        if (needLoadRichData) {
            AppExecutors.getInstance().mainThread().execute(runnable);
        } else {
            runnable.run();
        }
    }

    void onUpdateSuccess(boolean needLoadRichData, int userId,
                         List<MultiAppInfo> multiAppInfoList) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mView == null) {
                    return;
                }
                if (multiAppInfoList == null || multiAppInfoList.isEmpty()) {
                    mView.showEmpty(true, true);
                } else {
                    // Icons are loaded for the manager's other-app infos, not for multiAppInfoList
                    // itself, which only decides between empty and loading. false marks this as
                    // the non-recommended list.
                    getMultiAppIcons(mMultiAppDataManager.getOtherAppInfos(), false);
                }
            }
        };
        if (needLoadRichData) {
            AppExecutors.getInstance().mainThread().execute(runnable);
        } else {
            runnable.run();
        }
    }

    public void showResult(int messageType) {
        // Example: the other list finishes, so messageType is 2 and mIsDataLoaded becomes 0|2=2.
        // Then 2&3=2 is non-zero, so showResult() runs if it has not yet run and the manager is
        // ready. If isReadyToShow is false, nothing is shown until a later call.
        if (messageType == MESSAGE_LOAD_RECOMMAND_DATA_FINISHED ) {
            mIsDataLoaded |= MESSAGE_LOAD_RECOMMAND_DATA_FINISHED;
        } else if (messageType == MESSAGE_LOAD_OTHER_DATA_FINISHED) {
            mIsDataLoaded |= MESSAGE_LOAD_OTHER_DATA_FINISHED;
        }

        if ((mIsDataLoaded & (MESSAGE_LOAD_RECOMMAND_DATA_FINISHED | MESSAGE_LOAD_OTHER_DATA_FINISHED)) != 0 &&
                !mIsInitPreference && mMultiAppDataManager != null && mMultiAppDataManager.isReadyToShow()) {
            showResult();
        }
    }

    private void showResult() {
        // mIsInitPreference is set after either branch, so further load callbacks before the next
        // reload do not redraw.
        if (mMultiAppDataManager.isListEmpty(false)) {
            mView.showEmpty(true, isSystemSupportMultiApp());
        } else {
            mView.showContent();
            LogUtils.d(TAG, "showResult----- ");
        }
        mIsInitPreference = true;
    }

    @Override
    public void start() {
        // The order matters. The manager refreshes, reload resets its status and the local flags,
        // and only then does the new load start.
        mMultiAppDataManager.refreshData();
        reload();
        getMultiAppInfos(true);
    }

    @Override
    public void stop() {
    }

    /**
     * Runs on the common thread and sends success to getIconlistSucc. A failed icon load still
     * calls showResult on the main thread, so that list still counts as finished.
     */
    private class LoadIconRunnable implements Runnable {

        private List<MultiAppInfo> mLoadList;
        private boolean mListType;

        public LoadIconRunnable(List<MultiAppInfo> list, boolean isRecommendList) {
            mLoadList = new ArrayList<>(list);
            mListType = isRecommendList;
        }

        @Override
        public void run() {
            mMultiAppDataManager.loadAppIconMap(mLoadList, mListType, new MultiAppDataSource.GetAppIconCallback() {
                @Override
                public void onSuccess(final boolean isRecommendList, final List<String> viewerDirtyList) {
                    getIconlistSucc(isRecommendList, viewerDirtyList);
                }

                @Override
                public void onFail(final boolean isRecommendList) {
                    AppExecutors.getInstance().mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (mView == null) {
                                return;
                            }
                            showResult(isRecommendList ? MESSAGE_LOAD_RECOMMAND_DATA_FINISHED :
                                    MESSAGE_LOAD_OTHER_DATA_FINISHED);
                        }
                    });
                }
            });
        }
    }

}
