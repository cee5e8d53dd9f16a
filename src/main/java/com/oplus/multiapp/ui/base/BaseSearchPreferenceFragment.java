/*
 * Builds a preference screen that puts a list under a toolbar and app bar and keeps a placeholder
 * animation for searches that find nothing. The framework calls onAttach first, which stores the
 * context that onCreateRecyclerView and the placeholder inflation later use. onCreateView then
 * finds the toolbar, app bar, empty container and mask view around the list. A one-time layout
 * listener sizes the first list row to the app bar height. Subclasses supply the menu and title
 * and call the play and cancel helpers to drive the placeholder.
 */
package com.oplus.multiapp.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.window.embedding.SplitController;

import com.airbnb.lottie.LottieAnimationView;
import com.coui.appcompat.darkmode.COUIDarkModeUtil;
import com.coui.appcompat.grid.COUIPercentWidthRecyclerView;
import com.coui.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.multiapp.R;
import com.oplus.multiapp.themeBundle.ThemeBundleUtils;

/**
 * BaseSearchPreferenceFragment
 */
public class BaseSearchPreferenceFragment extends BasePreferenceFragment {
    protected ViewGroup mContentContainer;
    protected AppBarLayout mAppBarLayout;
    /**
     * Set in onAttach; both list inflation and placeholder inflation read it, so they depend on
     * the fragment being attached.
     */
    protected Context mContext;
    protected RecyclerView mRecyclerView;
    protected LinearLayout mSearchEmptyContainer;
    protected View mMaskView;
    /**
     * Stays null until onCreateView reaches addEmptyImg, so the play and cancel helpers do nothing
     * before then or when the layout has no toolbar.
     */
    private LottieAnimationView mEmptyImg;
    protected View mDividerLine;

    private void addEmptyImg(ViewGroup container) {
        // Inflated without attaching so it can be inserted at index 0, above whatever the
        // container already holds.
        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.no_search_result, container, false);
        mEmptyImg = emptyView.findViewById(R.id.img);
        // Lottie is told not to cache this composition.
        mEmptyImg.setCacheComposition(false);
        mEmptyImg.setVisibility(View.VISIBLE);
        mEmptyImg.setAnimation(R.raw.search_results);
        container.addView(emptyView, 0);
    }

    protected void cancelSearchEmptyAnimation() {
        if (mEmptyImg != null) {
            mEmptyImg.cancelAnimation();
        }
    }

    @Override
    public String getTitle() {
        // Subclasses override this; onCreateView passes the result to the toolbar.
        return null;
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent,
                                             Bundle savedInstanceState) {
        COUIPercentWidthRecyclerView recyclerView = (COUIPercentWidthRecyclerView) inflater.inflate(
                2131493017, parent, false);
        recyclerView.setEnablePointerDownAction(false);
        recyclerView.setLayoutManager(onCreateLayoutManager());
        if (SplitController.d().e((Activity) mContext)) {
            recyclerView.setPercentIndentEnabled(false);
        }
        // Keeps the system's forced dark mode from recoloring the list.
        COUIDarkModeUtil.setForceDarkAllow(recyclerView, false);
        return recyclerView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the layout, including the list returned by onCreateRecyclerView.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mToolbar = rootView.findViewById(R.id.toolbar);
        mDividerLine = rootView.findViewById(R.id.divider_line);
        if (ThemeBundleUtils.getImmersiveTheme()) {
            if (mDividerLine != null) {
                mDividerLine.setVisibility(View.GONE);
            }
        }
        // Without a toolbar, the app bar, list setup, empty placeholder and mask view are all left
        // unset.
        if (mToolbar == null) {
            return rootView;
        }
        // Runs before the title is set, so a subclass menu is already in place when the title is
        // applied.
        onInflateMenu(mToolbar);
        mToolbar.setTitle(getTitle());
        mAppBarLayout = rootView.findViewById(R.id.appbar_layout);
        mRecyclerView = getListView();
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setVerticalScrollBarEnabled(false);
        // Size the first list item to the app bar height once the list is laid out
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mRecyclerView != null) {
                            View view = mRecyclerView.getChildAt(0);
                            if (view != null) {
                                int appBarHeight = mAppBarLayout.getMeasuredHeight();
                                ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                                layoutParams.height = appBarHeight;
                                view.setLayoutParams(layoutParams);
                                // Removed only once a first child exists, so the listener keeps
                                // running on each layout pass while the list is empty. For
                                // example, a 200px app bar makes the first row 200px tall, so the
                                // first row acts as a spacer under it.
                                mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                }
        );
        mSearchEmptyContainer = rootView.findViewById(R.id.search_empty_container);
        // The layout must contain search_empty_container, because addEmptyImg adds a child to it
        // directly.
        addEmptyImg(mSearchEmptyContainer);
        mMaskView = rootView.findViewById(R.id.search_view_masking);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hook with no default behavior; subclasses add their toolbar menu here.
     */
    protected void onInflateMenu(COUIToolbar toolbar) {

    }

    protected void playSearchEmptyAnimation() {
        if (mEmptyImg != null) {
            mEmptyImg.playAnimation();
        }
    }
}
