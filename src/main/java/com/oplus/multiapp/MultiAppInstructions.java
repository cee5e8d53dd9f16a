/*
 * Shows the multi-app instructions screen. onCreate inflates the layout, builds the body text from
 * a feature check and the clone limit, then sets up the action bar and window style and records
 * that the instructions were read. The up arrow on the action bar is kept only when a parent title
 * can be found, first as a string resource of the calling package and then as plain text from the
 * intent. Pressing up finishes the activity.
 */
package com.oplus.multiapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import com.oplus.multiapp.utils.AppFeatureUtil;
import com.oplus.multiapp.utils.CustomHelper;
import com.oplus.multiapp.utils.LogUtils;

public class MultiAppInstructions extends Activity {

    static final String TAG = "Instructions";

    /**
     * Uses the launching intent to find a parent title, which decides whether up navigation is
     * offered, then removes the bar's backgrounds and home icon and sets the screen's own title.
     */
    private void initActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            String parentTitle = null;
            int resId = 0;

            // Any exception while reading the extra is logged and leaves resId at 0, which skips
            // the resource lookup.
            try {
                resId = getIntent().getIntExtra(MultiAppConstants.NAVIGATE_UP_TITLE_ID, 0);
            } catch (Exception e) {
                LogUtils.w(TAG, e.getMessage());
            }

            if (resId != 0) {
                String parentPackage = "";

                try {
                    parentPackage = getIntent().getStringExtra(MultiAppConstants.NAVIGATE_UP_PACKAGE);
                } catch (Exception e) {
                    LogUtils.w(TAG, e.getMessage());
                }

                // The id only has meaning inside the parent's resources, so the lookup runs only
                // for another package. An empty name or this app's own name falls through to the
                // plain-text extra below.
                if (!TextUtils.isEmpty(parentPackage) && !parentPackage.equals(this.getPackageName())) {
                    Context parentContext = null;
                    try {
                        // A package context is needed to read another package's resources. If that
                        // package is not installed, the context stays null and parentTitle stays
                        // null.
                        parentContext = createPackageContext(parentPackage, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (parentContext != null) {
                        try {
                            parentTitle = parentContext.getResources().getString(resId);
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // This fallback covers no id, no other package, or a failed lookup: it takes a
            // ready-made title string from the intent.
            if (TextUtils.isEmpty(parentTitle)) {
                try {
                    parentTitle = getIntent().getStringExtra(MultiAppConstants.NAVIGATE_UP_TITLE_TEXT);
                } catch (Exception e) {
                    LogUtils.w(TAG, e.getMessage());
                }
            }

            // Example: with neither extra present the title is empty, so the up arrow enabled at
            // the start is turned off again.
            if (!TextUtils.isEmpty(parentTitle)) {
                actionBar.setTitle(parentTitle);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }

            actionBar.setBackgroundDrawable(null);
            actionBar.setStackedBackgroundDrawable(null);
            // The mask includes DISPLAY_SHOW_HOME but the options do not, so the home icon is
            // cleared while the title is set and up keeps the state chosen above.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE
                    | (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP),
                    ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);

            // This replaces any parent title set above. The parent title therefore only decides
            // whether the up arrow stays on, and that state was carried through DISPLAY_HOME_AS_UP
            // in the options just applied.
            actionBar.setTitle(R.string.multi_app_instructions_title);
        }
    }

    /**
     * Chooses the window style by whether the action bar is showing. A visible bar lets the window
     * draw the system bar backgrounds; otherwise the status bar is made translucent.
     */
    private void initActivityStyle() {
        if (getActionBar() != null && getActionBar().isShowing()) {
            int tintIconFlag = getResources().getInteger(R.integer.theme_status_bar_icon_tint_boolean);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Tint the status bar icons when the theme asks for it
            if (tintIconFlag == 1) {
                // setSystemUiVisibility sets the decor view's whole visibility value, so after
                // this call the tint flag is the only one set.
                getWindow().getDecorView().setSystemUiVisibility(
                        StatusbarTintUtil.SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT);
            }
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_app_instructions_layout);

        // The view is null-checked, so a layout without it just skips setting the text.
        TextView contentI = findViewById(R.id.multi_app_instructions_content_i);
        if (null != contentI) {
            boolean changeTips = AppFeatureUtil.changeTips(this);
            int maxNum = CustomHelper.getMaxCreateNum();
            String content = getResources().getString(R.string.multi_app_instructions_content_I_new);
            // Example: with the extra tip enabled and a limit of 2 clones, the text is
            // content_I_new, then content_exp_extra, then content_II. Any other limit leaves out
            // the last part.
            if (changeTips) {
                content += getResources().getString(R.string.multi_app_instructions_content_exp_extra);
            }
            if (maxNum == 2) {
                content += getResources().getString(R.string.multi_app_instructions_content_II);
            }
            contentI.setText(content);
        }

        initActionBar();
        initActivityStyle();

        // This runs after initActivityStyle, so the status bar ends up transparent in both style
        // branches.
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // This also marks the usage record as changed, which lets the next usage upload go out if
        // the config allows it.
        MultiAppStatistics.getInstance().setBooleanInstructionRead();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the action bar up arrow. Finishing returns to whatever launched this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
