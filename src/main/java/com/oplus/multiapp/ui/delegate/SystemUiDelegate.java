/*
 * Sets system UI flags on an activity or dialog window according to an ActivityConfig status type;
 * the two setStatusBarTint overloads run the same steps on their own window. Immersive and
 * translucent both turn on light status-bar icons. Immersive also draws the bar backgrounds and
 * lays content out under the status bar, while translucent makes the content root fit system
 * windows. Any other type, including STATUS_DEFAULT, leaves the window untouched.
 */
package com.oplus.multiapp.ui.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class SystemUiDelegate {

    /**
     * True only for the two styled types, 1 and 2; 0 and unknown values get no flags.
     */
    private static boolean hasTintStatus(int statusType) {
        return statusType == ActivityConfig.STATUS_IMMERSE || statusType == ActivityConfig.STATUS_TRANSLUCENT;
    }

    public static void setStatusBarTint(Activity activity, int statusType) {
        final View decorView = activity.getWindow().getDecorView();
        if (hasTintStatus(statusType)) {
            // ORs onto the existing flags rather than replacing them, so flags set elsewhere
            // survive.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        switch (statusType) {
            case ActivityConfig.STATUS_IMMERSE:
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Each call reads the current flags again, so earlier additions are kept;
                // LAYOUT_STABLE keeps the reported insets steady when the bars show or hide.
                activity.getWindow().getDecorView().setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                activity.getWindow().getDecorView()
                    .setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                break;
            case ActivityConfig.STATUS_TRANSLUCENT:
                final ViewGroup contentView = decorView.findViewById(android.R.id.content);
                if (contentView != null) {
                    // Only the first child of the content container is adjusted; fitsSystemWindows
                    // pads it clear of the bars, and clipToPadding keeps its drawing inside that
                    // padding.
                    final ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
                    if (rootView != null) {
                        rootView.setClipToPadding(true);
                        rootView.setFitsSystemWindows(true);
                    }
                }
                break;
        }
    }

    public static void setStatusBarTint(Dialog dialog, int statusType) {
        final View decorView = dialog.getWindow().getDecorView();
        if (hasTintStatus(statusType)) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        switch (statusType) {
            case ActivityConfig.STATUS_IMMERSE:
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                dialog.getWindow().getDecorView().setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                dialog.getWindow().getDecorView()
                    .setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                break;
            case ActivityConfig.STATUS_TRANSLUCENT:
                final ViewGroup contentView = decorView.findViewById(android.R.id.content);
                if (contentView != null) {
                    final ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
                    if (rootView != null) {
                        rootView.setClipToPadding(true);
                        rootView.setFitsSystemWindows(true);
                    }
                }
                break;
        }
    }
}
