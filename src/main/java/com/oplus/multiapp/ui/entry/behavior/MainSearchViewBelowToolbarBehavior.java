/*
 * Drives a search bar placed under an app bar from the scroll position of the list that starts a
 * nested scroll, shrinking or fading the bar as the list's first visible child rises, and snapping
 * the list with a Rebound spring when scrolling stops part-way. The start of each nested scroll
 * hooks the target's scroll listener, and the first start that finds the search view under a
 * RecyclerView also measures the reference lines, which are window Y values. Scroll callbacks then
 * feed onListScroll, which updates the bar, and an idle list state feeds setSpring, whose spring
 * is turned into scrollBy calls by ReboundListener. setScaleEnable switches both paths on or off.
 */
package com.oplus.multiapp.ui.entry.behavior;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.coui.appcompat.searchview.COUISearchBar;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.multiapp.R;
import com.oplus.multiapp.themeBundle.ThemeBundleUtils;
import com.oplus.multiapp.ui.util.WindowInsetsUtil;

/**
 * MainSearchViewBelowToolbarBehavior class.
 *
 * @desc searchviews
 **/
public class MainSearchViewBelowToolbarBehavior extends CoordinatorLayout.Behavior<AppBarLayout> {

    /**
     * Window position of the list's second attached child, filled when the list goes idle and read
     * by setSpring; index 1 holds Y.
     */
    private int[] mLocation = new int[2];

    // 弹簧系统
    private SpringSystem mSpringSystem = SpringSystem.create();

    /**
     * Its value counts pixels the list has been scrolled during one snap, from 0 toward the
     * distance set in setSpring.
     */
    private Spring mSpring = mSpringSystem.createSpring();

    private ReboundListener mReboundListener;

    private Context mContext;

    private Resources mResources;

    /**
     * Search bar offset in pixels, from 0 at the rest line up to mHalfStandOffset.
     */
    private int mCurrentOffset = 0;


    /**
     * Height fraction above which the default theme still treats the bar as partly open when
     * snapping.
     */
    private float mPercent = 0.01F;

    private View mChild;

    private int mHalf = 2;

    /**
     * Window Y of the list's first child when the list is at rest; the bar starts changing once
     * the child rises above it.
     */
    private int mListFirstChildInitY = 0;

    /**
     * Window Y that the immersive snap pulls the child up to; it equals the app bar's bottom.
     */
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

    private CoordinatorLayout.LayoutParams mSearchViewLayoutParams;

    private CoordinatorLayout.LayoutParams mAppBarViewLayoutParams;

    private AppBarLayout.LayoutParams mDividerLayoutParams;

    private int mLocationY = 0;

    /**
     * Spring value already applied to the list, so each update scrolls only by the new increment.
     */
    private int mTempLocationY = 0;

    private COUISearchBar mSearchView;

    private View mScrollView;

    private View mDividerLine;

    private int mSearchViewInitHeight = 0;

    private int mSearchViewPaddingRL = 0;

    private int mSearchViewInitMarginTop = 0;

    private int mAppBarViewInitHeight;

    private int mDividerListFirstChildInitY = 0;

    private float mDividerAlphaRange = 0.0F;

    private float mDividerWidthRange = 0.0F;

    private int mDividerWidthChangeInitY = 0;

    private int mDividerWidthChangeEndY = 0;

    private int mDividerWidthChangeOffset = 0;

    private float mSearchAlphaRange = 0.0F;

    private float mSearchChangeOffset = 0.0F;

    private int mLocationOffset = 0;

    private float mTvAlphaRange = 0.0F;

    private int mDividerLineMargin = 0;

    private int mStandardScroll = 0;

    /**
     * Gates both bar updates and the spring snap; set through setScaleEnable.
     */
    private boolean mFlagListScroll = true;

    private View view;

    public MainSearchViewBelowToolbarBehavior() {
    }

    /**
     * Only this constructor runs init, so with the no-argument one the resources and
     * dimension-derived fields stay unset.
     */
    public MainSearchViewBelowToolbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Shrinks the bar by offset pixels and lifts it by half that amount so it stays centred. For
     * offset 40 and an initial height of 80, the height percent is 0.5 and translationY is -20.
     * The stand-scroll factors cancel, and appBarLayout is not read.
     */
    private void changeSearchHeightAlpha(int offset, AppBarLayout appBarLayout) {
        mSearchView.setSearchViewAnimateHeightPercent(1 - (float) offset / (float) mSearchViewInitHeight);
        // 随着搜索框高度缩减，translationY上移对应
        mSearchView.setTranslationY(-((float) offset / (float) mStandardScroll * mStandardScroll) / 2.0F);
    }

    private void init(Context context) {
        mContext = context;
        mResources = context.getResources();
        mDividerLineMargin = mResources.getDimensionPixelOffset(R.dimen.common_margin);
        mStandardScroll = mResources.getDimensionPixelOffset(R.dimen.standard_scroll_height);
        // With a standard scroll of 120 px this gives 60, the most the bar offset can reach.
        mHalfStandOffset = mStandardScroll / mHalf;
        mAlphaTotalOffset = mResources.getDimensionPixelOffset(R.dimen.thirty_dp_below_max_height);
        mMarginTotalOffset = mResources.getDimensionPixelOffset(R.dimen.searchview_margin_offset);
        mDividerAlphaChangeOffset = mResources.getDimensionPixelOffset(R.dimen.line_alpha_range_change_offset);
        mDividerWidthChangeOffset = mResources.getDimensionPixelOffset(R.dimen.divider_width_change_offset);
        mReboundListener = new ReboundListener();
        // Status bar height minus the toolbar's top margin.
        mLocationOffset = WindowInsetsUtil.getStatusBarHeight(context)
            - mResources.getDimensionPixelSize(R.dimen.toolbar_margin_top);
    }

    class ReboundListener extends SimpleSpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {
            // Scrolls the list by the spring's change since the last update. For an end value of
            // -30 with values 0, -12, -30, it scrolls -12 and then -18. Once the applied value
            // equals the end, or the target is no RecyclerView, the spring is put at rest.
            if (mTempLocationY != (int) mSpring.getEndValue()
                && mScrollView instanceof RecyclerView) {
                ((RecyclerView) mScrollView).scrollBy(0, (int) (spring.getCurrentValue() - mTempLocationY));
            } else {
                mSpring.setAtRest();
            }
            mTempLocationY = (int) mSpring.getCurrentValue();
        }
    }

    private void setSearchView(AppBarLayout appBarLayout) {
        if (null  != mSearchView) {
            int offsetInt;
            // Maps the child's Y to an offset clamped to 0..mHalfStandOffset: above
            // mSearchHeightChangeEndY it is the maximum, below the rest line it is 0, and in
            // between it is the distance risen.
            if (mLocationY < mSearchHeightChangeEndY) {
                offsetInt = mHalfStandOffset;
            } else if (mLocationY > mListFirstChildInitY) {
                offsetInt = 0;
            } else {
                offsetInt = mListFirstChildInitY - mLocationY;
            }
            mCurrentOffset = Math.abs(offsetInt);
            if (ThemeBundleUtils.getImmersiveTheme()) {
                if (mCurrentOffset > mAlphaTotalOffset) {
                    // Both operands are ints, so at a nonzero mAlphaTotalOffset this is 1, fully
                    // opaque once the offset passes the alpha range.
                    mSearchAlphaRange = mAlphaTotalOffset / mAlphaTotalOffset;
                } else {
                    mSearchAlphaRange = (float) mCurrentOffset / (float) mAlphaTotalOffset;
                }
                mSearchView.setAlpha(mSearchAlphaRange);
            } else {
                // 非全专题默认搜索框根据其高度百分比设置显示
                changeSearchHeightAlpha(mCurrentOffset, appBarLayout);
            }
        }
    }

    private void setSpring() {
        // Only settles the list when the watched child has moved above its rest line. Each branch
        // runs the spring from 0 to the child's distance from a reference line.
        if (mLocation[1] < mListFirstChildInitY) {
            if (ThemeBundleUtils.getImmersiveTheme()) {
                // Immersive theme: if the child sits in the band from the end line up to the half
                // line, the list is scrolled up so the child reaches mListFirstChildEndY. A
                // positive end value scrolls the content up. Otherwise a negative end value
                // scrolls it back so the child returns to the rest line.
                if (mLocation[1] < mSearchHeightHalfChangeY && mLocation[1] >= mListFirstChildEndY) {
                    if (mLocation[1] >= (mListFirstChildEndY + 1) || mLocation[1] < mSearchHeightHalfChangeY) {
                        mTempLocationY = 0;
                        mSpring.setCurrentValue(0);
                        mSpring.setEndValue(mLocation[1] - mListFirstChildEndY);
                    }
                } else {
                    mTempLocationY = 0;
                    mSpring.setCurrentValue(0);
                    mSpring.setEndValue(mLocation[1] - mListFirstChildInitY);
                }
            } else {
                // 非全专题默认模式下，搜索框高度比例大于0.01时
                if (mSearchView.getSearchViewAnimateHeightPercent() > mPercent) {
                    mTempLocationY = 0;
                    mSpring.setCurrentValue(0);
                    mSpring.setEndValue(mLocation[1] - mListFirstChildInitY);
                } else if (mLocation[1] > mListFirstChildEndY && mSearchViewLayoutParams.height
                    < (mSearchViewInitHeight + mSearchView.getPaddingTop()) / mHalf) {
                    mTempLocationY = 0;
                    mSpring.setCurrentValue(0);
                    mSpring.setEndValue(mLocation[1] - mListFirstChildInitY);
                }
            }
        }
    }

    public void onListScroll(AppBarLayout appBarLayout) {
        // Cleared first so a stale child from a previous call is never measured.
        mChild = null;
        // 由于列表上移过程中，空白区域会显示出底部卡片边角，导致recycleview的child 0 获取到的被隐藏的该区域，需做下处理
        if (mScrollView instanceof ViewGroup && ((ViewGroup) mScrollView).getChildCount() > 0) {
            for (int i = 0; i < ((ViewGroup) mScrollView).getChildCount(); i++) {
                if (((ViewGroup) mScrollView).getChildAt(i).getVisibility() == View.VISIBLE) {
                    mChild = ((ViewGroup) mScrollView).getChildAt(i);
                    break;
                }
            }
        }
        // Falls back to the scroll view itself when it has no visible child or is not a ViewGroup.
        if (mChild == null) {
            mChild = mScrollView;
        }
        int[] location = new int[2];
        mChild.getLocationInWindow(location);
        mLocationY = location[1];
        setSearchView(appBarLayout);
    }

    public void setScaleEnable(boolean enable) {
        mFlagListScroll = enable;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull AppBarLayout child,
                                       @NonNull View directTargetChild,
                                       @NonNull View target,
                                       int axes,
                                       int type) {
        // Run on every nested scroll start, so the spring is wired before any idle event can
        // trigger a snap.
        mSpring.addListener(mReboundListener);
        mScrollView = target;
        // Replaces any earlier scroll-change listener on the target with one that updates the bar
        // for each scroll step.
        mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (mFlagListScroll) {
                    onListScroll(child);
                }
            }
        });
        // Lookup and setup run at most once, since mSearchView stays non-null once found.
        if (null == mSearchView) {
            mSearchView = coordinatorLayout.findViewById(R.id.search_view);

            if (null != mSearchView && mScrollView instanceof RecyclerView) {
                mListFirstChildInitY = child.getBottom() + mResources.getDimensionPixelOffset(2131166291);
                mListFirstChildEndY = mListFirstChildInitY - mResources.getDimensionPixelOffset(2131166291);
                mSearchMarginChangeInitY = mListFirstChildInitY - mHalfStandOffset;
                mSearchMarginChangeEndY = mSearchMarginChangeInitY - mMarginTotalOffset;
                mSearchHeightChangeEndY = mListFirstChildInitY - mHalfStandOffset;
                mSearchHeightHalfChangeY = mSearchHeightChangeEndY + (mHalfStandOffset / mHalf);
                mSearchAlphaChangeEndY = mListFirstChildInitY - mAlphaTotalOffset;
                mSearchChangeOffset = mListFirstChildInitY - mSearchHeightChangeEndY;

                ((RecyclerView) mScrollView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        // The snap only runs when the list has scrolled less than the search bar
                        // height.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // Skips the snap once the list has scrolled at least the bar's initial
                            // height, leaving a list scrolled well down untouched.
                            if (((RecyclerView) mScrollView).computeVerticalScrollOffset() >= mSearchViewInitHeight) {
                                return;
                            }
                            if (mScrollView instanceof ViewGroup) {
                                // Samples the second attached child; a list with fewer than two
                                // children is not snapped.
                                View view = ((ViewGroup) mScrollView).getChildAt(1);
                                if (view != null && mFlagListScroll) {
                                    view.getLocationInWindow(mLocation);
                                    setSpring();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {}
                });
                // Captured after the search view has been laid out, since the initial height and
                // margins are read from its current state.
                mSearchViewLayoutParams = (CoordinatorLayout.LayoutParams) mSearchView.getLayoutParams();
                mSearchViewPaddingRL = mSearchView.getPaddingStart();
                mSearchViewInitMarginTop = mSearchViewLayoutParams.topMargin;
                mSearchViewInitHeight = mSearchView.getHeight();
                mAppBarViewLayoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
                mAppBarViewInitHeight = child.getHeight();
            }
        }
        // Returning false keeps this behavior out of the nested scroll itself; the call only
        // serves to wire listeners and capture geometry.
        return false;
    }
}
