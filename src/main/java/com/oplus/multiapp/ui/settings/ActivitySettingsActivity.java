/*
 * Hosts the clone settings screen for one package. It reads a title and package name from the
 * launching intent, puts a FragmentSettings in the container, and links an
 * ActivitySettingsPresenter to it, with the fragment acting as the presenter's view. Lifecycle
 * callbacks drive the presenter: resume reloads data, stop is passed on, and destroy detaches the
 * view. The activity also tells MultiAppDataManager whether it is in the foreground, and it
 * watches two settings whose changes close the screen.
 */
package com.oplus.multiapp.ui.settings;

import android.database.ContentObserver;
import android.os.Bundle;
import android.provider.Settings;

import com.oplus.multiapp.R;
import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.ui.base.BaseActivity;
import com.oplus.multiapp.ui.util.StatusBarUtil;
import com.oplus.multiapp.utils.LogUtils;

public class ActivitySettingsActivity extends BaseActivity {
    static final String EXTRA_PACKAGE_NAME = "pkgName";
    static final String EXTRA_TITLE = "title";
    static final String TAG = "ActivitySettingsActivity";
    FragmentSettings mFragmentSettings;
    ActivitySettingsContract.Presenter mPresenter;
    private ContentObserver mFamilyDefendObserver;
    private ContentObserver mMinorsModeObserver;

    /**
     * The fragment gets its doBack call before the default back handling runs.
     */
    public void onBackPressed() {
        if (this.mFragmentSettings != null) {
            this.mFragmentSettings.doBack();
        }
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        String title = null;
        String packageName = null;
        // If reading the extras throws, the exception is only logged. Both values then stay null,
        // so the fragment and presenter are built with a null package name.
        try {
            title = getIntent().getStringExtra(EXTRA_TITLE);
            packageName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
        } catch (Exception e) {
            LogUtils.w(TAG, "" + e.getMessage());
        }
        StatusBarUtil.setStatusBarTransparentAndBlackFont(this, false);
        this.mFragmentSettings = (FragmentSettings) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // On recreation the framework restores the fragment in the container, so a new fragment is
        // made only on a fresh start or when none is found. The presenter is still rebuilt each
        // time and handed to whichever fragment is present.
        if (savedInstanceState == null || this.mFragmentSettings == null) {
            Bundle arguments = new Bundle();
            arguments.putString(EXTRA_TITLE, title);
            arguments.putString(EXTRA_PACKAGE_NAME, packageName);
            this.mFragmentSettings = new FragmentSettings();
            this.mFragmentSettings.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, this.mFragmentSettings).commit();
        }
        this.mPresenter = new ActivitySettingsPresenter(this, this.mFragmentSettings, packageName);
        this.mFragmentSettings.setPresenter(this.mPresenter);
        // Close the settings screen when family defend mode or minors mode changes
        getContentResolver().registerContentObserver(Settings.System.getUriFor("oplus_system_family_defend"), true, mFamilyDefendObserver = new ContentObserver(null) {

            public void onChange(boolean selfChange) {
                // The isFinishing check stops finish from being called a second time when both
                // watched settings change close together.
                if (!ActivitySettingsActivity.this.isFinishing()) {
                    ActivitySettingsActivity.this.finish();
                }
            }
        });
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor("minors_mode_enabled"), true, mMinorsModeObserver = new ContentObserver(null) {

            public void onChange(boolean selfChange) {
                if (!ActivitySettingsActivity.this.isFinishing()) {
                    ActivitySettingsActivity.this.finish();
                }
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
        // These observers are registered in onCreate, so this depends on onCreate having run.
        // Leaving them registered would keep this destroyed activity reachable from the resolver.
        getContentResolver().unregisterContentObserver(mFamilyDefendObserver);
        getContentResolver().unregisterContentObserver(mMinorsModeObserver);
        // This nulls the presenter's view and package, so background callbacks that finish later
        // skip their UI updates.
        this.mPresenter.detachView();
    }

    protected void onPause() {
        super.onPause();
        MultiAppDataManager.getInstance().setForeground(false);
    }

    public void onResume() {
        super.onResume();
        MultiAppDataManager.getInstance().setForeground(true);
        // The need-refresh flag is cleared because resume(), just below, starts its own refresh
        // and reload on the background thread.
        MultiAppDataManager.getInstance().setNeedRefresh(false);
        this.mPresenter.resume();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
        this.mPresenter.stop();
    }
}
