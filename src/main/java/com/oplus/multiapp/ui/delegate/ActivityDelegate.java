/*
 * Applies the choices of its ActivityConfig activity. The constructor casts the activity to
 * ActivityConfig and adds the translucent-status flag when that type is requested. onCreate sets
 * the Up button and trims the title, and onContentChanged reapplies the status-bar styling. An
 * activity that does not implement ActivityConfig makes construction throw ClassCastException.
 */
package com.oplus.multiapp.ui.delegate;

import android.app.Activity;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

public class ActivityDelegate {

    private final Activity mActivity;

    private final ActivityConfig mActivityConfig;

    public ActivityDelegate(Activity activity) {
        mActivity = activity;
        mActivityConfig = (ActivityConfig) activity;
        if (mActivityConfig.getStatusType() == ActivityConfig.STATUS_TRANSLUCENT) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void onContentChanged() {
        SystemUiDelegate.setStatusBarTint(mActivity, mActivityConfig.getStatusType());
    }

    public void onCreate(AppCompatDelegate appCompatDelegate) {
        ActionBar actionBar = appCompatDelegate.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(mActivityConfig.isHomeAsUpEnabled());
        }
        if (mActivityConfig.isTitleNeedUpdate()) {
            TitleDelegate.setTitle(mActivity);
        }
    }

    /**
     * Handles only Home, which finishes the activity and returns true; every other item returns
     * false for the caller to handle.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mActivity.finish();
                return true;
            default:
                return false;
        }
    }
}
