/*
 * Base activity that forwards lifecycle and menu callbacks to an ActivityDelegate and draws
 * content edge to edge, padding the content root by the system-bar bottom inset. The delegate is
 * created before super.onCreate so that it is in place when onContentChanged calls into it. The
 * ActivityConfig defaults here choose immersive status styling, title trimming, menu descriptions
 * and an Up button. Subclasses override them to change what the delegate does.
 */
package com.oplus.multiapp.ui.base;

import android.graphics.Insets;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentManager;

import com.coui.appcompat.theme.COUIThemeOverlay;
import com.oplus.multiapp.R;
import com.oplus.multiapp.ui.delegate.ActivityConfig;
import com.oplus.multiapp.ui.delegate.ActivityDelegate;
import com.oplus.multiapp.ui.util.WindowInsetsUtil;

public abstract class BaseActivity extends AppCompatActivity implements ActivityConfig, View.OnApplyWindowInsetsListener {

    private ActivityDelegate mActivityDelegate = null;

    private ViewGroup mContentView;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Reapplies the status-bar styling for getStatusType() each time the content view is set.
        mActivityDelegate.onContentChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivityDelegate = new ActivityDelegate(this);
        super.onCreate(savedInstanceState);
        mActivityDelegate.onCreate(getDelegate());
        COUIThemeOverlay.getInstance().applyThemeOverlays(this);
        mContentView = findViewById(android.R.id.content);
        if (mContentView != null) {
            mContentView.setOnApplyWindowInsetsListener(this);
            mContentView.setBackgroundColor(getResources().getColor(R.color.multi_app_color_status_bg));
        }
        // Removes the navigation-bar contrast scrim and lets content draw under the system bars;
        // only the bottom inset is given back, as padding.
        getWindow().setNavigationBarContrastEnforced(false);
        getWindow().setDecorFitsSystemWindows(false);
    }

    protected FragmentManager onGetFragmentManager() {
        return getSupportFragmentManager();
    }

    protected void onInvalidateOptionsMenu() {
        supportInvalidateOptionsMenu();
    }

    protected androidx.appcompat.app.ActionBar onGetActionBar() {
        return getSupportActionBar();
    }

    protected ActionMode onStartActionMode(ActionMode.Callback callback) {
        return startSupportActionMode(callback);
    }

    @Override
    public int getStatusType() {
        return ActivityConfig.STATUS_IMMERSE;
    }

    @Override
    public boolean isTitleNeedUpdate() {
        return true;
    }

    @Override
    public boolean isShowMenuDescription() {
        return true;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delegate's result is not used: Up still finishes the activity, and super's result is
        // what gets returned.
        mActivityDelegate.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns a new, unattached, full-width view one status bar tall, with its drawable stretched
     * by FIT_XY.
     */
    public View getStatusBarView() {
        int statusHeight = WindowInsetsUtil.getStatusBarHeight(getBaseContext());
        ImageView imp = new ImageView(getBaseContext());
        imp.setImageResource(R.drawable.color_statusbar_bg);
        imp.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            statusHeight);
        imp.setLayoutParams(lp);
        return imp;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // Insets are returned unconsumed, so child views still receive them.
        if (insets != null) {
            setPaddingBottomByInsets(insets);
        }
        return insets;
    }

    public void setPaddingBottomByInsets(WindowInsets insets) {
        // Only the bottom system-bar inset is applied; for example, a 48px navigation bar gives
        // 48px of bottom padding while left, top and right padding stay as they were.
        Insets systemBars = insets.getInsets(WindowInsets.Type.systemBars());
        if (systemBars != null) {
            int paddingBottom = systemBars.bottom;
            mContentView.setPadding(mContentView.getPaddingLeft(), mContentView.getPaddingTop(),
                mContentView.getPaddingRight(), paddingBottom);
        }
    }
}
