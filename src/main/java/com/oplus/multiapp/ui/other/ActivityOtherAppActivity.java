/*
 * Hosts FragmentOtherApp in fragment_container and links it to an ActivityOtherAppPresenter that
 * it creates with itself as the view. The View callbacks from the presenter are passed straight on
 * to the fragment. Resume marks the data manager as foreground and restarts the presenter's load,
 * and pause clears that flag. Destroy records usage statistics and detaches the presenter, so
 * callbacks that arrive later find no view.
 */
package com.oplus.multiapp.ui.other;

import android.os.Bundle;

import com.oplus.multiapp.MultiAppInfo;
import com.oplus.multiapp.MultiAppStatistics;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.multiapp.R;
import com.oplus.multiapp.base.BaseContract;
import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.ui.base.BaseActivity;
import com.oplus.multiapp.ui.util.StatusBarUtil;

import java.util.List;

public class ActivityOtherAppActivity extends BaseActivity implements ActivityOtherAppContract.View {

    private static final String TAG = "ActivityOtherAppActivity";
    private ActivityOtherAppContract.Presenter mPresenter;
    private FragmentOtherApp mFragmentOther;

    /**
     * Must run after setContentView, because the fragment transaction targets fragment_container
     * in activity_other_app. The fragment gets the same presenter instance that the activity
     * keeps.
     */
    private void initData() {
        StatusBarUtil.setStatusBarTransparentAndBlackFont(this, true);
        mPresenter = new ActivityOtherAppPresenter(this, this);
        mFragmentOther = new FragmentOtherApp();
        mFragmentOther.setPresenter(mPresenter);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                mFragmentOther).commit();
    }

    @Override
    public void onBackPressed() {
        // A true result from the fragment means it handled the press, so the default back handling
        // is skipped.
        if (mFragmentOther.onBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_app);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Statistics are recorded after super.onDestroy, using the multi-app list that the manager
        // returns for argument 0, and then uploaded.
        MultiAppStatistics.getInstance().setBooleanManipulated();
        MultiAppStatistics.getInstance().setListAppCloned(OplusMultiAppManager.getInstance().getMultiAppList(0));
        MultiAppStatistics.getInstance().doUploadUsageData();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MultiAppDataManager.getInstance().setForeground(false);
        if (mPresenter != null) {
            mPresenter.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MultiAppDataManager.getInstance().setForeground(true);
        // initData sets mFragmentOther in onCreate, so this condition is true on every resume.
        // Each return to the foreground therefore restarts loading and then clears the
        // need-refresh flag.
        if (MultiAppDataManager.getInstance().isNeedRefresh() || (mFragmentOther != null)) {
            if (mPresenter != null) {
                mPresenter.start();
            }
            MultiAppDataManager.getInstance().setNeedRefresh(false);
        }
    }

    @Override
    public void showApps(List<MultiAppInfo> appList) {
        mFragmentOther.showApps(appList);
    }

    @Override
    public void showContent() {
        mFragmentOther.showContent();
    }

    /**
     * Only the show flag reaches the fragment. isSupportMultiApp is not passed on.
     */
    @Override
    public void showEmpty(boolean isShow, boolean isSupportMultiApp) {
        mFragmentOther.showEmpty(isShow);
    }

    /**
     * Only the dirty list is forwarded to the fragment, and listType is dropped.
     */
    @Override
    public void updateListIcon(List<String> viewerDirtyList, boolean listType) {
        mFragmentOther.updateListIcon(viewerDirtyList);
    }

}
