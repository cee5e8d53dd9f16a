/*
 * Base preference screen: after the superclass builds the view, onCreateView caches the toolbar
 * and the preference RecyclerView and switches off item animations. Subclasses must supply the
 * title.
 */
package com.oplus.multiapp.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.coui.appcompat.preference.COUIPreferenceWithAppbarFragment;
import com.coui.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.multiapp.R;
import com.oplus.multiapp.ui.util.WindowInsetsUtil;

public abstract class BasePreferenceFragment extends COUIPreferenceWithAppbarFragment {
    public COUIToolbar mToolbar;

    public RecyclerView mRecyclerView;

    private AppBarLayout mAppBarLayout;

    private View mDividerLine;

    /**
     * Builds a full-width strip one status bar tall, filled with the status background color;
     * getActivity() must be non-null when this is called.
     */
    private View getStatusBarView() {
        int statusHeight = WindowInsetsUtil.getStatusBarHeight(getActivity());
        ImageView imp = new ImageView(getActivity());
        imp.setBackgroundColor(getActivity().getResources().getColor(R.color.multi_app_color_status_bg));
        imp.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
        imp.setLayoutParams(lp);
        return imp;
    }

    @Override
    public abstract String getTitle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // These public fields are assigned here, so they stay null until onCreateView runs.
        mToolbar = view.findViewById(R.id.toolbar);

        mRecyclerView = getListView();
        // A null item animator makes preference updates redraw in place without change animations.
        mRecyclerView.setItemAnimator(null);
        return view;
    }
}
