/*
 * Pairs the presenter and view roles for the other-app screen. The presenter adds detaching and a
 * per-package check, and the view receives app lists, the empty or content state, and icon
 * updates.
 */
package com.oplus.multiapp.ui.other;

import com.oplus.multiapp.MultiAppInfo;
import com.oplus.multiapp.base.BaseContract;

import java.util.List;

public interface ActivityOtherAppContract {

    interface Presenter  extends BaseContract.Presenter {
        void detachView();

        boolean isAllowedMultiApp(String app);
    }

    interface View extends BaseContract.View<Presenter> {
        void showApps(final List<MultiAppInfo> list);
        void showEmpty(boolean show, boolean isSupportMultiApp);
        void showContent();
        void updateListIcon(List<String> viewerDirtyList, boolean listType);
    }
}
