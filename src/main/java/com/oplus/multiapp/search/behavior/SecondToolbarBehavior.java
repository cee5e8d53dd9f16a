/*
 * CoordinatorLayout behavior for an AppBarLayout that fades in and widens a divider line inside
 * the bar as the content below scrolls up. The first qualifying vertical nested scroll start
 * records the bar's measured height as the content's resting Y. It also finds the divider, derives
 * the Y thresholds and installs a scroll listener on the scrolling target. Every scroll event,
 * whether from that listener or from AbsListView.onScroll, goes through onListScroll. That method
 * either pins the divider fully visible at full width or derives its alpha and side margins from
 * the screen Y of the first visible child. refreshDividerLine switches between these two modes.
 */
package com.oplus.multiapp.search.behavior;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.oplus.multiapp.R;

public class SecondToolbarBehavior extends CoordinatorLayout.Behavior<AppBarLayout> implements AbsListView.OnScrollListener {

    public final static int STATUE_ALWAYS_VISIBLE = 1;
    public final static int STATUE_DYNAMIC_VISIBLE = 2;

    /**
     * Display mode, set by refreshDividerLine: STATUE_ALWAYS_VISIBLE pins the divider,
     * STATUE_DYNAMIC_VISIBLE ties it to scroll position.
     */
    private int mVisibleStatue = STATUE_DYNAMIC_VISIBLE;
    /**
     * Cached view whose screen Y drives the divider; it is cleared by the RecyclerView listener so
     * that it gets re-picked.
     */
    private View mChild;
    private Resources mResources;

    public int mDividerInitWidth;

    private int[] mLocation = new int[2];
    private int mLocationY;
    private int mNewOffset;
    private int mCurrentOffset;
    /**
     * Resting Y of the content, taken from the bar's measured height; a value of zero or less
     * means setup in onStartNestedScroll has not run yet.
     */
    private int mListFirstChildInitY;

    private View mScrollView;
    private View mDivider;

    private int mMaxWidth;
    private float mDividerAlphaRange;
    private float mDividerWidthRange;
    private int mDividerAlphaChangeOffset;
    /**
     * Y above which (smaller values) the divider is fully opaque: mListFirstChildInitY minus
     * mDividerAlphaChangeOffset.
     */
    private int mDividerAlphaChangeEndY;

    /**
     * Side margin the divider has at rest: one common_margin, shrinking to 0 as the content
     * scrolls through the width window.
     */
    private int mDividerLineMargin;
    private int mMarginLeftRight;
    private int mDividerWidthChangeOffset;
    private int mDividerWidthChangeInitY;
    /**
     * Width changes between mDividerWidthChangeInitY and this value, a span of
     * mDividerWidthChangeOffset pixels.
     */
    private int mDividerWidthChangeEndY;

    private AppBarLayout.LayoutParams mDividerParams;

    public SecondToolbarBehavior() {
    }

    public SecondToolbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Reads the dimensions. mMarginLeftRight is twice common_margin, so mDividerLineMargin comes
     * back to exactly one common_margin.
     */
    private void init(Context context) {
        mResources = context.getResources();
        mMarginLeftRight = mResources.getDimensionPixelOffset(R.dimen.common_margin) * 2;
        mDividerLineMargin = mMarginLeftRight / 2;
        mDividerAlphaChangeOffset = mResources.getDimensionPixelOffset(R.dimen.line_alpha_range_change_offset);
        mDividerWidthChangeOffset = mResources.getDimensionPixelOffset(R.dimen.divider_width_change_offset);
    }

    private void onListScroll() {
        // Does nothing until onStartNestedScroll has located the divider.
        if (mDivider == null) {
            return;
        }
        if (mVisibleStatue == STATUE_ALWAYS_VISIBLE){
            mDividerParams.setMargins(0, 0, 0, 0);
            mDivider.setLayoutParams(mDividerParams);
            mDivider.setAlpha(1);
        } else {
            showDividerLineDynamic();
        }
    }

    /**
     * Picks the first VISIBLE child of the scroll view, or the scroll view itself if there is
     * none, then maps its screen Y onto alpha and margins.
     */
    private void showDividerLineDynamic() {
        if (mChild == null) {
            if (mScrollView instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) mScrollView;
                if (group.getChildCount() > 0) {
                    for (int i = 0; i < group.getChildCount(); i++) {
                        if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                            mChild = group.getChildAt(i);
                            break;
                        }
                    }
                }
            }
        }
        if (mChild == null) {
            mChild = mScrollView;
        }
        // The child's screen Y is compared directly with thresholds derived from the bar's
        // measured height.
        mChild.getLocationOnScreen(mLocation);
        mLocationY = mLocation[1];
        mNewOffset = 0;
        // Alpha offset is clamped to 0..mDividerAlphaChangeOffset. Example: rest Y 200 and alpha
        // offset 40 give an end Y of 160; a child at Y 180 yields offset 20 and alpha 0.5, at Y
        // 150 alpha 1, and at Y 220 alpha 0.
        if (mLocationY < mDividerAlphaChangeEndY) {
            mNewOffset = mDividerAlphaChangeOffset;
        } else if (mLocationY > mListFirstChildInitY) {
            mNewOffset = 0;
        } else {
            mNewOffset = mListFirstChildInitY - mLocationY;
        }
        mCurrentOffset = mNewOffset;

        if (!(mDividerAlphaRange > 1)) {
            mDividerAlphaRange = Math.abs(mCurrentOffset) / (float) mDividerAlphaChangeOffset;
            mDivider.setAlpha(mDividerAlphaRange);
        }

        // Same clamping for width. Example: rest Y 200, a start offset of 30 and a width offset of
        // 60 give a start Y of 170 and an end Y of 110; at Y 140 the range is 0.5, so each side
        // margin is half of mDividerLineMargin.
        if (mLocationY < mDividerWidthChangeEndY) {
            //0 ~ change range
            mNewOffset = mDividerWidthChangeOffset;
        } else if (mLocationY > mDividerWidthChangeInitY) {
            mNewOffset = 0;
        } else {
            mNewOffset = mDividerWidthChangeInitY - mLocationY;
        }
        mCurrentOffset = mNewOffset;
        mDividerWidthRange = Math.abs(mCurrentOffset) / (float) mDividerWidthChangeOffset;
        int margin = (int)(mDividerLineMargin * (1 - mDividerWidthRange));
        mDividerParams.setMargins(margin, 0, margin, 0);
        mDivider.setLayoutParams(mDividerParams);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //when scroll state change
    }

    /**
     * Invoke this to refresh the Divider line
     *
     * @param scrollView the divider line view, used while the divider has not been found yet
     * @param runType visible statue
     */
    public void refreshDividerLine(View scrollView, int runType) {
        // Before setup the passed view is treated as the divider: margins are reset and it is
        // shown or hidden outright by mode. Its layout params must be AppBarLayout.LayoutParams,
        // or the cast fails.
        mVisibleStatue = runType;
        if (mDivider == null) {
            if (scrollView != null) {
                AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) scrollView.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                if (mVisibleStatue == STATUE_ALWAYS_VISIBLE) {
                    scrollView.setAlpha(1);
                } else {
                    scrollView.setAlpha(0);
                }
                scrollView.setLayoutParams(layoutParams);
            }
        } else {
            onListScroll();
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       AppBarLayout child,
                                       View directTargetChild,
                                       View target,
                                       int nestedScrollAxes,
                                       int type) {
        // Reacts only to vertical scrolls, and only when the space left beside the target is no
        // more than the bar's height. Example: coordinator 2000, target 1800, bar 200 gives 200 ≤
        // 200, which qualifies.
        boolean isNeedScroll = (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0
                && coordinatorLayout.getHeight() - directTargetChild.getHeight() <= child.getHeight();
        if (isNeedScroll) {
            // Setup runs once; if the bar measured 0 high, it is retried on the next qualifying
            // scroll start.
            if (mListFirstChildInitY <= 0) {
                if (mResources == null) {
                    // Built with the no-argument constructor: the dimensions are read here.
                    init(coordinatorLayout.getContext());
                }
                mListFirstChildInitY = child.getMeasuredHeight();
                mScrollView = target;
                mDivider = child.findViewById(R.id.divider_line);
                mDividerInitWidth = mDivider.getWidth();
                mDividerParams = (AppBarLayout.LayoutParams) mDivider.getLayoutParams();
                mMaxWidth = child.getMeasuredWidth();

                mDividerAlphaChangeEndY = mListFirstChildInitY - mDividerAlphaChangeOffset;
                // The width window starts divider_width_start_count_offset above the rest Y and
                // spans mDividerWidthChangeOffset pixels upward from there.
                mDividerWidthChangeInitY = mListFirstChildInitY - mResources.getDimensionPixelOffset(R.dimen.divider_width_start_count_offset);
                mDividerWidthChangeEndY = mDividerWidthChangeInitY - mDividerWidthChangeOffset;
            }
            // Installed again on every qualifying scroll start; setOnScrollChangeListener replaces
            // the target's previous listener instead of adding another.
            target.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (mScrollView instanceof RecyclerView) {
                        if (((RecyclerView) mScrollView).getLayoutManager() instanceof LinearLayoutManager) {
                            int index  = ((LinearLayoutManager) ((RecyclerView) mScrollView).getLayoutManager())
                                    .findFirstCompletelyVisibleItemPosition();
                            // When the first item is fully visible, the cached child is dropped so
                            // showDividerLineDynamic re-picks the first visible child on this
                            // pass.
                            if (index == 0) {
                                mChild = null;
                            }
                        }
                    }
                    onListScroll();
                }
            });
        }
        // Returning false means CoordinatorLayout does not route this nested scroll to the
        // behavior; updates come only from the listener installed above and from onScroll.
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //when onScroll
        onListScroll();
    }
}
