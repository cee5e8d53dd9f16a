/*
 * Stand-in for the platform's UI kit: a preference screen whose layout carries its own app bar.
 * The screen's title, from getTitle(), is shown on the first COUIToolbar in the fragment's view.
 */
package com.coui.appcompat.preference;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragmentCompat;

import com.coui.appcompat.toolbar.COUIToolbar;

public abstract class COUIPreferenceWithAppbarFragment extends PreferenceFragmentCompat {

    /**
     * The text shown on the screen's toolbar; null leaves the toolbar's title as it is.
     */
    public abstract String getTitle();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        COUIToolbar toolbar = findToolbar(view);
        String title = getTitle();
        if (toolbar != null && title != null) {
            toolbar.setTitle(title);
        }
    }

    private static COUIToolbar findToolbar(View view) {
        if (view instanceof COUIToolbar) {
            return (COUIToolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                COUIToolbar toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }
}
