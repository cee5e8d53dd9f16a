/*
 * Hosts the multi-app restore screen. In onCreate it reads a title and package name from the
 * launching intent, reuses or creates a FragmentRestore in the container, and builds a new
 * ActivityRestorePresenter that it injects into that fragment. On every resume it sets up the
 * toolbar again. If the intent carries a checkResult equal to one of three FragmentRestore error
 * codes, it passes that code to the presenter and asks the fragment to show its error dialog.
 * onDestroy calls stop on the presenter.
 */
package com.oplus.multiapp.ui.restore;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.coui.appcompat.toolbar.COUIToolbar;
import com.oplus.multiapp.R;
import com.oplus.multiapp.ui.base.BaseActivity;
import com.oplus.multiapp.ui.util.StatusBarUtil;
import com.oplus.multiapp.utils.LogUtils;

public class ActivityRestoreActivity extends BaseActivity {
    /**
     * These intent extra keys are reused as the fragment's argument keys, so the fragment reads
     * the values under the same names.
     */
    static final String EXTRA_PACKAGE_NAME = "pkgName";

    static final String EXTRA_TITLE = "title";

    static final String TAG = "ActivityRestoreActivity";
    private FragmentRestore mFragmentRestore;

    private ActivityRestoreContract.Presenter mPresenter;

    private boolean shouldShowDialogIfStartActivityFromLauncher = false;

    private void initToolbar() {
        COUIToolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.multi_app_advanced_settings);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore);

        // Both values stay null if reading the extras throws; the warning is logged and the
        // fragment is still created with null arguments.
        String pkgName = null;
        String title = null;
        try {
            title = getIntent().getStringExtra(EXTRA_TITLE);
            pkgName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
        } catch (Exception e) {
            LogUtils.w(TAG, e.getMessage() + "");
        }
        StatusBarUtil.setStatusBarTransparentAndBlackFont(this, false);

        // Restore the fragment's instance
        mFragmentRestore = (FragmentRestore) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);

        // After a configuration change the fragment manager re-attaches the old fragment, which
        // keeps its saved arguments, so a new fragment is built only on a fresh start or when none
        // is found in the container.
        if (savedInstanceState == null || mFragmentRestore == null) {
            final Bundle bundle = new Bundle();
            bundle.putString(EXTRA_TITLE, title);
            bundle.putString(EXTRA_PACKAGE_NAME, pkgName);

            mFragmentRestore = new FragmentRestore();
            mFragmentRestore.setArguments(bundle);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, mFragmentRestore)
                    .commit();
        }

        // Create the presenter
        mPresenter = new ActivityRestorePresenter(this, mFragmentRestore, pkgName);
        // The presenter is rebuilt on every onCreate, including after rotation, so a re-attached
        // fragment gets a presenter bound to the current activity instead of a destroyed one.
        mFragmentRestore.setPresenter(mPresenter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initToolbar();
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        // A missing checkResult reads as 0; only the three listed error codes go on, and any other
        // value returns after the flag is cleared.
        int checkResult = extras.getInt("checkResult", 0);

        shouldShowDialogIfStartActivityFromLauncher = false;
        if (checkResult != FragmentRestore.ERR_NO_RUNNING && checkResult != FragmentRestore.ERR_RUNNING_LOCKED
                && checkResult != FragmentRestore.ERR_VOLD_CORRUPT) {
            return;
        }

        mPresenter.setErrorType(checkResult);
        shouldShowDialogIfStartActivityFromLauncher = true;
        // Nothing is shown while the rotating spinner or another dialog is visible, so resuming
        // during a running repair does not stack a second dialog.
        if (!mFragmentRestore.isRotatingSpinnerDialogShowing() && !mFragmentRestore.isDialogShowing() && shouldShowDialogIfStartActivityFromLauncher) {
            mFragmentRestore.showDialog(checkResult);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
