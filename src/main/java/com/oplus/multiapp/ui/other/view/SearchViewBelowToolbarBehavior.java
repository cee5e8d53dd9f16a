/*
 * Couples a search bar and a divider line to a scrolling list in a CoordinatorLayout. When a
 * nested scroll starts, it captures the scroll target, looks up the search view and divider, and
 * on the first start that finds the search view derives window-Y thresholds from the app bar
 * height and dimension resources. Each scroll change finds the first visible child's window Y and
 * maps how far it has risen past those thresholds to divider alpha and margins and to search bar
 * alpha or height and padding. When a RecyclerView stops part-way, a shared spring scrolls it to a
 * resting position; setScaleEnable gates both the scroll-driven updates and this snapping.
 */
package com.oplus.multiapp.ui.other.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import com.coui.appcompat.searchview.COUISearchBar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.multiapp.R;
import com.oplus.multiapp.themeBundle.ThemeBundleUtils;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

public class SearchViewBelowToolbarBehavior extends CoordinatorLayout.Behavior<AppBarLayout> {

    private AppBarLayout.LayoutParams mDividerLayoutParams;
    private COUISearchBar mSearchView;
    private Context mContext;
    /**
     * One spring is shared by every snap; its value is a cumulative scroll distance, turned into
     * scroll steps through mTempLocationY.
     */
    private SpringSystem mSpringSystem = SpringSystem.create();
    private Spring mSpring = mSpringSystem.createSpring();

    private CoordinatorLayout.LayoutParams mSearchViewLayoutParams;

    private View mChild;
    private View mScrollView;
    private Resources mResources;
    private View mDividerLine;

    private int mCurrentOffset = 0;
    /**
     * Height-percent threshold for the non-immersive snap: any percent above 0.01 counts as still
     * partly shown.
     */
    private float mPercent = 0.01F;

    /**
     * Divisor used for halving offsets and heights.
     */
    private int mHalf = 2;
    /**
     * Filled with the window position of the list child at index 1 when scrolling goes idle, then
     * read by setSpring.
     */
    private int[] mLocation = new int[2];
    /**
     * Window Y of the first list child when the search bar is fully expanded; the end Y subtracts
     * the same title height again, so it equals the app bar height.
     */
    private int mListFirstChildInitY = 0;
    private int mListFirstChildEndY = 0;

    private int mDividerAlphaChangeEndY = 0;
    private int mDividerAlphaChangeOffset = 0;
    private int mSearchMarginChangeInitY = 0;
    private int mSearchMarginChangeEndY = 0;
    private int mAlphaTotalOffset = 0;
    private int mHalfStandOffset = 0;
    private int mMarginTotalOffset = 0;
    private int mSearchHeightChangeEndY = 0;
    private int mSearchHeightHalfChangeY = 0;
    private int mSearchAlphaChangeEndY = 0;
    private int mLocationY = 0;
    /**
     * Spring value already applied as scroll, so each spring update scrolls only the difference
     * since the previous one.
     */
    private int mTempLocationY = 0;
    private int mSearchViewInitHeight = 0;
    private int mSearchViewPaddingRL = 0;
    private int mSearchViewInitMarginTop = 0;
    private int mDividerListFirstChildInitY = 0;

    private float mDividerAlphaRange = 0;
    private float mDividerWidthRange = 0;
    private int mDividerWidthChangeInitY = 0;
    private int mDividerWidthChangeEndY = 0;
    private int mDividerWidthChangeOffset = 0;

    private float mSearchAlphaRange = 0;
    private float mSearchChangeOffset = 0;
    private float mTvAlphaRange = 0;
    private int mDividerLineMargin = 0;
    private int mStandardScroll = 0;
    /**
     * Enables both the scroll-driven updates and the idle snapping.
     */
    private boolean mFlagListScroll = true;

    private ReboundListener mReboundListener;

    public SearchViewBelowToolbarBehavior() {
    }

    public SearchViewBelowToolbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Reads every dimension once; for example a 100 px standard scroll height gives a half offset
     * of 50.
     */
    private void init(Context context) {
        mContext = context;
        mResources = mContext.getResources();
        mDividerLineMargin = mResources.getDimensionPixelOffset(R.dimen.common_margin);
        mStandardScroll = mResources.getDimensionPixelOffset(R.dimen.standard_scroll_height);
        mHalfStandOffset = mStandardScroll / mHalf;
        mAlphaTotalOffset = mResources.getDimensionPixelOffset(R.dimen.thirty_dp_below_max_height);
        mMarginTotalOffset = mResources.getDimensionPixelOffset(R.dimen.searchview_margin_offset);
        mDividerAlphaChangeOffset = mResources.getDimensionPixelOffset(R.dimen.line_alpha_range_change_offset);
        mDividerWidthChangeOffset = mResources.getDimensionPixelOffset(R.dimen.divider_width_change_offset);
        mReboundListener = new ReboundListener();
    }

    public void setScaleEnable(boolean flag) {
        mFlagListScroll = flag;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View directTargetChild, View target, int axes, int type) {
        mSpring.addListener(mReboundListener);
        mScrollView = target;
        // Replaces any earlier scroll-change listener on the target, so each scroll of the current
        // target recomputes the divider and search bar.
        target.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (mFlagListScroll) {
                    onListScroll();
                }
            }
        });
        if (mSearchView == null) {
            mSearchView = coordinatorLayout.findViewById(R.id.search_view);
            if (mSearchView != null && mScrollView instanceof COUIRecyclerView) {
                // Example with app bar 200, title 50 and half offset 50: init Y 250, end Y 200,
                // margin and height change end at 200, and the half-change Y used for snapping is
                // 225.
                mListFirstChildInitY = child.getHeight() + mResources.getDimensionPixelOffset(R.dimen.theme_title_height);
                mListFirstChildEndY = mListFirstChildInitY - mResources.getDimensionPixelOffset(R.dimen.theme_title_height);
                mSearchMarginChangeInitY = mListFirstChildInitY - mHalfStandOffset;
                mSearchMarginChangeEndY = mSearchMarginChangeInitY - mMarginTotalOffset;
                mSearchHeightChangeEndY = mListFirstChildInitY - mHalfStandOffset;
                mSearchHeightHalfChangeY = mSearchHeightChangeEndY + mHalfStandOffset / mHalf;
                mSearchAlphaChangeEndY = mListFirstChildInitY - mAlphaTotalOffset;
                // Always equals mHalfStandOffset, because the height-change end Y is init Y minus
                // that half offset.
                mSearchChangeOffset = mListFirstChildInitY - mSearchHeightChangeEndY;
                mDividerListFirstChildInitY = mListFirstChildInitY;
                mDividerAlphaChangeEndY = mDividerListFirstChildInitY - mDividerAlphaChangeOffset;
                mDividerWidthChangeInitY = mDividerListFirstChildInitY
                        - mResources.getDimensionPixelOffset(R.dimen.divider_width_start_count_offset);
                mDividerWidthChangeEndY = mDividerWidthChangeInitY - mDividerWidthChangeOffset;
                ((COUIRecyclerView) mScrollView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                            // Snaps only while the list is scrolled less than the search bar's
                            // initial height, that is, near the top.
                            if (((RecyclerView) mScrollView).computeVerticalScrollOffset() < mSearchViewInitHeight) {
                                if (mScrollView instanceof ViewGroup) {
                                    View child = ((ViewGroup) mScrollView).getChildAt(1);
                                    if (child == null) {
                                        return;
                                    }
                                    if (mFlagListScroll) {
                                        child.getLocationInWindow(mLocation);
                                        setSpring();
                                    }
                                }
                            }
                        }
                    }
                });
                // Records padding, margin and height before scrolling alters them, so later
                // padding is always scaled from these captured values and does not compound.
                mSearchViewLayoutParams = (CoordinatorLayout.LayoutParams) mSearchView.getLayoutParams();
                mSearchViewPaddingRL = mSearchView.getPaddingStart();
                mSearchViewInitMarginTop = mSearchViewLayoutParams.topMargin;
                mSearchViewInitHeight = mSearchView.getHeight();
            }
        }
        mDividerLine = coordinatorLayout.findViewById(R.id.divider_line);
        mDividerLayoutParams = (AppBarLayout.LayoutParams) mDividerLine.getLayoutParams();
        // Returning false declines the nested scroll, so the work is done through the scroll
        // listeners added above.
        return false;
    }

    // Starts a spring that snaps the list back once scrolling stops part-way through the search view.
    private void setSpring() {
        // Snaps only when the reference child has risen above its expanded position.
        if (mLocation[1] < mListFirstChildInitY) {
            if (ThemeBundleUtils.getImmersiveTheme()) {
                // Immersive theme: in the upper half the list returns to init Y; for example Y 240
                // gives end value −10, scrolling content down until the child is back at 250.
                if (mLocation[1] >= mSearchHeightHalfChangeY && mLocation[1] < mListFirstChildInitY) {
                    mTempLocationY = 0;
                    mSpring.setCurrentValue(0.0);
                    mSpring.setEndValue(mLocation[1] - mListFirstChildInitY);
                } else if (mLocation[1] >= mListFirstChildEndY + 1 && mLocation[1] < mSearchHeightHalfChangeY) {
                    mTempLocationY = 0;
                    mSpring.setCurrentValue(0.0);
                    mSpring.setEndValue(mLocation[1] - mListFirstChildEndY);
                }
            } else {
                // Non-immersive theme: both branches target init Y, restoring the expanded search
                // bar when it is still partly visible.
                if (mSearchView.getSearchViewAnimateHeightPercent() > mPercent) {
                    mTempLocationY = 0;
                    mSpring.setCurrentValue(0.0);
                    mSpring.setEndValue(mLocation[1] - mListFirstChildInitY);
                } else if (mLocation[1] > mListFirstChildEndY && mSearchViewLayoutParams.height < (mSearchViewInitHeight + mSearchView.getPaddingTop()) / mHalf) {
                    mTempLocationY = 0;
                    mSpring.setCurrentValue(0.0);
                    mSpring.setEndValue(mLocation[1] - mListFirstChildInitY);
                }
            }
        }
    }

    // Scrolls the list by the distance the spring moved since the last update.
    class ReboundListener extends SimpleSpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {
            // Scrolls by the spring's change since the last update; a spring passing 0, −4, −10
            // scrolls −4 then −6, and once the recorded value reaches the integer end value it is
            // put at rest.
            if (mTempLocationY != (int) mSpring.getEndValue() && mScrollView instanceof COUIRecyclerView) {
                ((COUIRecyclerView) mScrollView).scrollBy(0, (int) (spring.getCurrentValue() - mTempLocationY));
            } else {
                mSpring.setAtRest();
            }
            mTempLocationY = (int) mSpring.getCurrentValue();
        }
    }


    private void onListScroll() {
        // Picks the first visible child as the reference and falls back to the scroll view itself
        // when there is none.
        mChild = null;
        if (mScrollView instanceof ViewGroup) {
            if (((ViewGroup) mScrollView).getChildCount() > 0) {
                for (int i = 0; i < ((ViewGroup) mScrollView).getChildCount(); i++) {
                    if (((ViewGroup) mScrollView).getChildAt(i).getVisibility() == View.VISIBLE) {
                        mChild = ((ViewGroup) mScrollView).getChildAt(i);
                        break;
                    }
                }
            }
        }
        if (mChild == null) {
            mChild = mScrollView;
        }
        int[] location = new int[2];
        mChild.getLocationInWindow(location);
        // All threshold comparisons below use this window Y.
        mLocationY = location[1];
        setDividerLine();
        setSearchView();
    }

    private void setDividerLine() {
        if (mDividerLine != null && ThemeBundleUtils.getImmersiveTheme()) {
            // Alpha offset is how far the child has risen past the divider init Y, clamped between
            // 0 and the alpha change offset; with an offset of 20 px, rising 10 px gives alpha
            // 0.5.
            if (mLocationY < mDividerAlphaChangeEndY) {
                mCurrentOffset = mDividerAlphaChangeOffset;
            } else {
                mCurrentOffset = mLocationY > mDividerListFirstChildInitY ? 0 : mDividerListFirstChildInitY - mLocationY;
            }
            mCurrentOffset = Math.abs(mCurrentOffset);
            if (mLocationY > mDividerAlphaChangeEndY) {
                mDividerAlphaRange = mCurrentOffset / (float) mDividerAlphaChangeOffset;
                mDividerLine.setAlpha(mDividerAlphaRange);
            } else {
                mDividerLine.setAlpha(1);
            }
            // Width offset is clamped the same way between the width start and end Y.
            if (mLocationY < mDividerWidthChangeEndY) {
                mCurrentOffset = mDividerWidthChangeOffset;
            } else {
                mCurrentOffset = mLocationY > mDividerWidthChangeInitY ? 0 : mDividerWidthChangeInitY - mLocationY;
            }
            mCurrentOffset = Math.abs(mCurrentOffset);

            // Side margins shrink from the common margin toward 0; a 16 px margin at range 0.25
            // becomes 12 px, and past the end Y they are 0.
            if (mLocationY > mDividerWidthChangeEndY) {
                mDividerWidthRange = mCurrentOffset / (float) mDividerWidthChangeOffset;
                mDividerLayoutParams.setMargins((int) (mDividerLineMargin * (1 - mDividerWidthRange)), mDividerLayoutParams.topMargin,
                        (int) (mDividerLineMargin * (1 - mDividerWidthRange)), mDividerLayoutParams.bottomMargin);
                mDividerLine.setLayoutParams(mDividerLayoutParams);
            } else {
                mDividerLayoutParams.setMargins(0, mDividerLayoutParams.topMargin,
                        0, mDividerLayoutParams.bottomMargin);
                mDividerLine.setLayoutParams(mDividerLayoutParams);
            }
        }
    }

    private void setSearchView() {
        if (mSearchView != null) {
            // Offset is the distance risen past init Y, clamped between 0 and the half standard
            // offset.
            if (mLocationY < mSearchHeightChangeEndY) {
                mCurrentOffset = mHalfStandOffset;
            } else {
                mCurrentOffset = mLocationY > mListFirstChildInitY ? 0 : mListFirstChildInitY - mLocationY;
            }
            mCurrentOffset = Math.abs(mCurrentOffset);

            if (ThemeBundleUtils.getImmersiveTheme()) {
                // Immersive theme fades the whole bar, with alpha reaching full once the offset
                // passes the alpha total.
                if (mCurrentOffset > mAlphaTotalOffset) {
                    mSearchAlphaRange = mAlphaTotalOffset / mAlphaTotalOffset;
                } else {
                    mSearchAlphaRange = mCurrentOffset / (float) mAlphaTotalOffset;
                }
                mSearchView.setAlpha(mSearchAlphaRange);
            } else {
                // Non-immersive theme shrinks and shifts the bar instead of fading it.
                changeSearchHeightAlpha(mCurrentOffset);
            }

            // Padding offset is clamped between 0 and the margin total offset, measured from the
            // margin init Y.
            if (mLocationY < mSearchMarginChangeEndY) {
                mCurrentOffset = mMarginTotalOffset;
            } else {
                mCurrentOffset = mLocationY > mSearchMarginChangeInitY ? 0 : mSearchMarginChangeInitY - mLocationY;
            }
            mCurrentOffset = Math.abs(mCurrentOffset);
            if (mLocationY > mSearchMarginChangeInitY) {
                mSearchView.setPaddingRelative(mSearchViewPaddingRL, mSearchView.getPaddingTop(),
                        mSearchViewPaddingRL, mSearchView.getPaddingBottom());
            } else {
                // Start and end padding scale by 1 − ratio; 24 px padding at ratio 0.5 becomes 12
                // px, and below the init Y the captured padding is restored.
                float ratio = mCurrentOffset / (float) mMarginTotalOffset;
                mSearchView.setPaddingRelative((int) (mSearchViewPaddingRL * (1 - ratio)), mSearchView.getPaddingTop(),
                        (int) (mSearchViewPaddingRL * (1 - ratio)), mSearchView.getPaddingBottom());
            }
        }
    }

    /**
     * The height percent is 1 − offset/initHeight, and initHeight cancels in the translation,
     * leaving −offset/2. For example, offset 40 and height 80 give 0.5 and −20.
     */
    private void changeSearchHeightAlpha(int currentOffset) {
        mSearchView.setSearchViewAnimateHeightPercent(1 - (currentOffset / (float) mSearchViewInitHeight));
        mSearchView.setTranslationY(-(currentOffset / (float) mSearchViewInitHeight * mSearchViewInitHeight / mHalf));
    }
}
