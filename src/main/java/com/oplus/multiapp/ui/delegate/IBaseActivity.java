package com.oplus.multiapp.ui.delegate;

import android.app.ActionBar;

/**
 * Returns the framework android.app.ActionBar, not the AppCompat ActionBar returned by
 * BaseActivity.onGetActionBar.
 */
public interface IBaseActivity {
    /**
     * on get ActionBar
     *
     * @return ActionBar
     */
    ActionBar onGetActionBar();

}
