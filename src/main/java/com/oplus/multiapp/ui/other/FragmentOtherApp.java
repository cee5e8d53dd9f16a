/*
 * Shows the app list for the "other apps" screen and a search bar that swaps that list for a
 * filtered result list. onCreateView builds the views; work that needs measured sizes (header
 * spacer, fast scroller, animators) is deferred until after the app bar's first layout. A
 * presenter then pushes data through showApps or showEmpty. Typing runs startSearch, which fills
 * mResult from the data manager, while search bar state changes run the enter or exit animations.
 * Tapping an app launches a settings screen for a result, and the returned status decides whether
 * the list reloads. The static sSearchState and sRuntimeBackupQueryText carry an open search and
 * its text across fragment recreation.
 */
package com.oplus.multiapp.ui.other;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.OplusPackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.COUILinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import com.coui.appcompat.animation.COUIMoveEaseInterpolator;
import com.coui.appcompat.contextutil.COUIContextUtil;
import com.coui.appcompat.grid.COUIPercentWidthRecyclerView;
import com.coui.appcompat.searchview.COUISearchBar;
import com.coui.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.multiapp.MultiAppConstants;
import com.oplus.multiapp.MultiAppInfo;
import com.oplus.multiapp.R;
import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.search.utils.StringsUtils;
import com.oplus.multiapp.themeBundle.ThemeBundleUtils;
import com.oplus.multiapp.ui.other.adapter.MyOtherPageAdapter;
import com.oplus.multiapp.ui.other.adapter.MySearchResultAdapter;
import com.oplus.multiapp.ui.other.view.AlphabeticalAppsList;
import com.oplus.multiapp.ui.other.view.COUIAppListFastScroller;
import com.oplus.multiapp.ui.other.view.CustomRecyclerView;
import com.oplus.multiapp.ui.other.view.PaddingTopView;
import com.oplus.multiapp.ui.other.view.SearchViewBelowToolbarBehavior;
import com.oplus.multiapp.ui.other.view.TopMarginView;
import com.oplus.multiapp.ui.settings.ActivitySettingsActivity;
import com.oplus.multiapp.ui.util.WindowInsetsUtil;
import com.oplus.multiapp.utils.AppFeatureUtil;
import com.oplus.multiapp.utils.CustomHelper;
import com.oplus.multiapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The fragment is its own search bar state listener (registered in initView) and its own
 * TextWatcher (registered in initSearch), so every bar open or close reaches onStateChange and
 * every keystroke reaches onTextChanged.
 */
public class FragmentOtherApp extends Fragment implements COUISearchBar.OnStateChangeListener,TextWatcher {
    private static final String TAG = "FragmentOtherApp";

    private static final String KEY_SEARCH_STATE = "search_state";
    private static final String KEY_QUERY_TEXT = "query_text";
    /**
     * Used as the length of both animator sets and as the start delay of the app bar fade-in on
     * exit, so the app bar reappears only after the list has slid back.
     */
    private static final int TRANS_DURATION = 300;
    private static final int FADE_DURATION = 150;
    /**
     * Start delay of the enter set only; the exit set starts at once.
     */
    private static final int ENTER_START_DELAY = 50;
    private static final int EXIT_START_DELAY = 300;
    /**
     * Alpha for the search bar while it is disabled in updateSearchView.
     */
    private static final float ALPHA = 0.5f;

    private FrameLayout mContainer;
    private View mBackgroundMask;
    private COUISearchBar mSearchView;

    private View mSearchBackgroundView;
    private ObjectAnimator mContainerEnterAnimator;
    private ObjectAnimator mContainerExitAnimator;
    private ObjectAnimator mAppBarLayoutAlphaEnterAnimator;
    private ObjectAnimator mMaskAlphaEnterAnimator;
    private ObjectAnimator mAppBarLayoutAlphaExitAnimator;
    private ObjectAnimator mMaskAlphaExitAnimator;
    private ObjectAnimator mSearchViewMarginEnterAnimator;

    private Interpolator mCubicBezierEnterInterpolator;
    private Interpolator mCubicBezierExitInterpolator;

    private AnimatorSet mAnimatorEnterSet;
    private AnimatorSet mAnimatorExitSet;

    /**
     * Height of the invisible list header: app bar height plus search bar height plus one more
     * dimension, computed once after the first layout.
     */
    private int mHeaderViewInitHeight;
    private int mCategoryPadding;
    private View mHeaderView;
    private AppBarLayout mAppBarLayout;
    private SearchViewBelowToolbarBehavior mBehavior;
    private ObjectAnimator mSearchViewHeightEnterAnimator;
    private ObjectAnimator mListEnterAnimator;
    private ObjectAnimator mListExitAnimator;
    /**
     * True only between onStateChange(1) and onStateChange(0); onBack reads it to decide whether
     * Back closes the search.
     */
    private boolean mIsSearchViewActivated = false;
    private COUIPercentWidthRecyclerView mRecyclerView;
    private LinearLayout mLoadingView;
    private ConstraintLayout mNullView;
    private COUIAppListFastScroller mCouiFastScroller;
    private COUILinearLayoutManager mCouiLinearLayoutManager;
    private MyOtherPageAdapter mAdapter;
    private OplusPackageManager mPackageManager;
    private ActivityOtherAppContract.Presenter mPresenter;

    private COUIToolbar mToolBar;

    private int mEmptyContainerTopPadding;
    private RelativeLayout mResultContainer;
    private ConstraintLayout mEmptyContainer;
    private CustomRecyclerView mResultListView;
    private MySearchResultAdapter mResultAdapter;
    /**
     * Keyed by the index where the query matched a title, so iterating the TreeMap yields results
     * with earlier matches first.
     */
    private final Map<Integer, List<MultiAppInfo>> mSearchResultMap = new TreeMap<>();
    private int mSearchHeight;

    private View mDividerLine;
    /**
     * The clicked app's created status when its settings screen was launched; updatePreference
     * compares the returned status against it.
     */
    private boolean mLastClickStatus = false;
    private EffectiveAnimationView mImg;
    private String mNewText;
    private ActivityResultLauncher<Intent> mStartForResult = null;
    /**
     * Set true by animateBack and false by animateSearch; while true, startSearch treats every
     * query as empty, so text changes during or after closing never bring up results.
     */
    private boolean mIsQueryTextCleared = false;
    private List<MultiAppInfo> mResult = new ArrayList<MultiAppInfo>();
    /**
     * True while the search bar is open; only then does an empty query restore the full list and
     * hide the result container.
     */
    private boolean mIsRestoreFlag = false;
    /**
     * Static so it outlives the fragment instance: 1 means a search should be reopened, -1 means
     * nothing is pending. Filled from the saved Bundle and consumed in updateSearchView.
     */
    private static int sSearchState = -1;
    /**
     * Last typed query, written on every text change. It is reused to refill the bar on restore,
     * and while it is non-empty the mask fade-in leaves the mask hidden.
     */
    private static String sRuntimeBackupQueryText;

    /**
     * Called from initView during onCreateView, before the fragment reaches STARTED, which
     * AndroidX requires for registerForActivityResult. The launcher is used by both item click
     * listeners.
     */
    private void initPrefForRlm() {
        MultiAppDataManager.getInstance().setNeedRefresh(false);
        mStartForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Only a RESULT_OK return is handled, and a missing "pkgStatus" extra reads as
                // false.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    String pkgName = data.getStringExtra("pkgName");
                    boolean pkgStatus = data.getBooleanExtra("pkgStatus",false);
                    LogUtils.e(TAG,"initPrefForRlm-onActivityResult pkgName="+pkgName+"--pkgStatus="+pkgStatus+"----mLastClickStatus="+mLastClickStatus);
                    // The list reloads only if the returned status differs from mLastClickStatus.
                    updatePreference(pkgStatus,pkgName);
                }
            }
        });
    }

    private void initSearch() {
        mSearchView.getSearchEditText().setHint(
                getContext().getResources().getString(R.string.search_app));
        // The bar's functional button always closes the search (state 0).
        mSearchView.getFunctionalButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.changeStateWithAnimation(0);
            }
        });
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar opens only when it is fully expanded (height percent 1.0) and closed, so
                // taps during its collapse animation are ignored.
                if (mSearchView.getSearchViewAnimateHeightPercent() == 1.0
                        && mSearchView.getSearchState() == 0) {
                    mSearchView.changeStateWithAnimation(1);
                }
            }
        });
        mSearchView.getSearchEditText().addTextChangedListener(this);
    }

    /**
     * Must run before initSearch, which uses mSearchView found here. The app bar's layout params
     * must carry a SearchViewBelowToolbarBehavior, or the cast below throws.
     */
    @SuppressLint("ResourceType")
    private void initView(View view) {
        initPrefForRlm();
        mLoadingView = view.findViewById(R.id.loading_app_container_set);
        mAppBarLayout = view.findViewById(R.id.appbar_layout);
        View statusBarView = getStatusbarView();
        // The status bar placeholder goes in at index 0, so it sits above the toolbar inside the
        // app bar.
        mAppBarLayout.addView(statusBarView, 0, statusBarView.getLayoutParams());
        mBehavior = (SearchViewBelowToolbarBehavior) ((CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams()).getBehavior();
        mContainer = view.findViewById(R.id.background_mask_container);
        mSearchView = view.findViewById(R.id.search_view);
        mNullView = view.findViewById(R.id.empty_view_group);
        mToolBar = view.findViewById(R.id.toolbar);
        mToolBar.setTitle(getContext().getResources().getString(
                R.string.multi_app_title_other_apps));
        mToolBar.setNavigationIcon(2131231291);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setItemAnimator(null);
        mCouiLinearLayoutManager = new COUILinearLayoutManager(getContext(),
                OrientationHelper.VERTICAL, false);
        mRecyclerView.setLayoutManager(mCouiLinearLayoutManager);
        mRecyclerView.setItemAnimator(null);
        mBackgroundMask = view.findViewById(R.id.background_mask);
        mBackgroundMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mask taps are ignored while either animator set runs, so the bar state cannot
                // flip mid-animation. The sets are null until the posted setup has run.
                if (mAnimatorEnterSet != null && mAnimatorEnterSet.isRunning()
                        || mAnimatorExitSet != null && mAnimatorExitSet.isRunning()) {
                    return;
                }
                mSearchView.changeStateWithAnimation(0);
            }
        });
        // Top padding for the result and mask containers, so content starts below toolbar and
        // status bar; for example, a 168px toolbar minimum and a 96px status bar give 264px.
        mEmptyContainerTopPadding = getContext().getResources().getDimensionPixelSize(R.dimen.toolbar_min_height)
                + WindowInsetsUtil.getStatusBarHeight(getContext());
        mSearchView.addOnStateChangeListener(this);
        mResultContainer = view.findViewById(R.id.resultContainer);
        mResultContainer.setPadding(0,mEmptyContainerTopPadding,0,0);
        mEmptyContainer = view.findViewById(R.id.emptyContainer);
        mResultListView = view.findViewById(R.id.resultList);
        mResultListView.setItemAnimator(null);
        mResultListView.setLayoutManager(new COUILinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));
        mResultAdapter = new MySearchResultAdapter(getContext());
        // A search result tap opens the settings screen for that package and records its created
        // status first, so the returned status can be compared.
        mResultAdapter.setOnItemClickListener(new MySearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MultiAppInfo info = mResultAdapter.getData(position);
                String pkgName = info.getPackageName();
                String label = info.getTitle();
                Intent intent = new Intent(getContext(), ActivitySettingsActivity.class);
                intent.putExtra("pkgName", pkgName);
                intent.putExtra("title", label);
                intent.putExtra("navigate_title_id", R.string.app_name);
                mLastClickStatus = info.isCreated();
                mStartForResult.launch(intent);
            }
        });
        mSearchBackgroundView = view.findViewById(R.id.view);
        mResultRootView = view.findViewById(R.id.result_root_view);
        mResultListView.setAdapter(mResultAdapter);
        mImg = view.findViewById(R.id.img);
        mAdapter = new MyOtherPageAdapter(getContext());
        mSearchHeight = getContext().getResources().getDimensionPixelSize(2131166291);
        // Posted so that it runs after layout, when mAppBarLayout.getHeight() is measured. The
        // isAdded check stops it if the fragment was removed before the post ran, when
        // getContext() would be null.
        mAppBarLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                mCategoryPadding = getContext().getResources().getDimensionPixelSize(R.dimen.category_top_padding_other);
                mSearchView.setExtraActivateMarginTop(getStatusBarHeight(getContext()));
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mSearchView.getLayoutParams();
                // Places the search bar directly under the measured app bar.
                params.topMargin = mAppBarLayout.getHeight();
                mHeaderViewInitHeight = mAppBarLayout.getHeight() + mSearchHeight
                        + getContext().getResources().getDimensionPixelSize(2131165980);
                mContainer.setPadding(0,mEmptyContainerTopPadding,0,0);
                CoordinatorLayout.LayoutParams searchBackgroundParams =
                        (CoordinatorLayout.LayoutParams)mSearchBackgroundView.getLayoutParams();
                searchBackgroundParams.topMargin = WindowInsetsUtil.getStatusBarHeight(getContext());
                mSearchBackgroundView.setLayoutParams(searchBackgroundParams);
                // An invisible spacer as the adapter header, as tall as app bar plus search bar,
                // so the first real row starts below them.
                mHeaderView = new View(getContext());
                AbsListView.LayoutParams headerParams =
                        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeaderViewInitHeight);
                mHeaderView.setLayoutParams(headerParams);
                mHeaderView.setVisibility(View.INVISIBLE);
                mAdapter.setHeaderVidw(mHeaderView);
                mRecyclerView.setAdapter(mAdapter);
                // One-shot listener: it removes itself on the first layout. mCouiFastScroller is
                // assigned a few lines below, but before any layout can fire this, so it is
                // non-null here.
                mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                if (mCouiLinearLayoutManager.getChildCount() > 0) {
                                    // Position 1 is the first row after the single spacer header;
                                    // its height sets where the scroller thumb starts.
                                    View firstItem = mCouiLinearLayoutManager.findViewByPosition(1);
                                    if (firstItem != null) {
                                        int nameHeight = firstItem.getHeight();
                                        // Thumb top margin is row height plus header height minus
                                        // status bar height; for example, 120 + 500 - 96 = 524px.
                                        mCouiFastScroller.setThumbTopMargin(nameHeight + mHeaderViewInitHeight - getStatusBarHeight(getContext()));
                                        mCouiFastScroller.setReadyToDraw(true);
                                    }
                                }
                            }
                        }
                );
                mCouiFastScroller = new COUIAppListFastScroller(mRecyclerView, getContext());
                mCouiFastScroller.setNeedShowMessage(true);
                mCouiFastScroller.setThumbBottomMargin(getResources().getDimensionPixelSize(R.dimen.category_top_padding_other));
                mCouiFastScroller.setBehave(mBehavior);
                mCouiFastScroller.setHeaderCount(mAdapter.getHeaderCount());
                mCouiFastScroller.setOffsetY(mAppBarLayout.getHeight());
                // Section info for the scroller is built here only if data arrived before this
                // post ran; otherwise showApps supplies it.
                if (!mAdapter.getDatas().isEmpty()) {
                    AlphabeticalAppsList apps = new AlphabeticalAppsList(getContext());
                    apps.setAppEntries(mAdapter.getDatas());
                    apps.createSectionInfo();
                    mCouiFastScroller.setAlphabeticalAppsList(apps);
                }
                ViewCompat.setNestedScrollingEnabled(mRecyclerView, true);
                // Needs the measured app bar height and the views found above, so it can only run
                // here.
                initAnimators();
                mAdapter.setOnItemClickListener(new MyOtherPageAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Clicks on header positions and on the last adapter position are ignored.
                        // The data index is the position minus the header count; with one header,
                        // position 3 opens data item 2.
                        if (position >= mAdapter.getHeaderCount()
                                && position < mAdapter.getItemCount() - 1) {
                            MultiAppInfo info =
                                    mAdapter.getData(position - mAdapter.getHeaderCount());
                            String pkgName = info.getPackageName();
                            String label = info.getTitle();
                            Intent intent = new Intent(getContext(), ActivitySettingsActivity.class);
                            intent.putExtra("pkgName", pkgName);
                            intent.putExtra("title", label);
                            intent.putExtra("navigate_title_id", R.string.app_name);
                            mLastClickStatus = info.isCreated();
                            mStartForResult.launch(intent);
                        }
                    }

                });
            }
        });
    }

    /**
     * Appends matches to result without clearing it, so callers pass a cleared or new list. Each
     * match also stores its start and end index on the shared MultiAppInfo for the result adapter
     * to use.
     */
    private void searchAndAddToResultMap(String query, List<MultiAppInfo> result) {
        List<MultiAppInfo> apps = MultiAppDataManager.getInstance().getOtherAppInfos();
        mSearchResultMap.clear();
        for (MultiAppInfo info : apps) {
            int nameIndex[] = StringsUtils.getMatchedIndex(info.getTitle(), query);
            // A null array or a start index of -1 means the title did not match, and the app is
            // skipped.
            if (nameIndex == null || nameIndex[0] == -1) {
                continue;
            }
            List<MultiAppInfo> searchResultList = mSearchResultMap.get(nameIndex[0]);
            if (searchResultList == null) {
                searchResultList = new ArrayList<MultiAppInfo> ();
                mSearchResultMap.put(nameIndex[0], searchResultList);
            }
            info.setStartIndex(nameIndex[0]);
            info.setEndIndex(nameIndex[1]);
            searchResultList.add(info);
        }
        // Ascending key order: if one title matched at 0 and another at 3, the first comes first;
        // apps with the same start keep source order.
        for (Map.Entry<Integer, List<MultiAppInfo>> entry : mSearchResultMap.entrySet()) {
            List<MultiAppInfo> appInfoList = entry.getValue();
            result.addAll(appInfoList);
        }
    }

    /**
     * Runs on every text change and on restore. Whichever branch runs, the adapter is refreshed
     * with mResult at the end.
     */
    private void startSearch(String query) {
        if (TextUtils.isEmpty(query) || mIsQueryTextCleared) {
            // With an empty query outside an active search, mResult and the views are left as they
            // are.
            if (mIsRestoreFlag) {
                mResult.clear();
                mBackgroundMask.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mResultContainer.setVisibility(View.GONE);
            }
        } else {
            mResult.clear();
            // The dim mask is hidden while results show, and the full list gives way to the result
            // container.
            mBackgroundMask.setVisibility(View.GONE);
            searchAndAddToResultMap(query, mResult);
            mResultContainer.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            // No matches: the empty container replaces the list and its animation plays.
            if (mResult.isEmpty()) {
                mResultListView.setVisibility(View.GONE);
                mEmptyContainer.setVisibility(View.VISIBLE);
                mImg.playAnimation();
            } else {
                mEmptyContainer.setVisibility(View.GONE);
                mResultListView.setVisibility(View.VISIBLE);
            }
        }
        mResultAdapter.setDatas(mResult);
        mResultAdapter.notifyDataSetChanged();
    }

    private FrameLayout mResultRootView;

    /**
     * Builds the four fade animators that animateSearch and animateBack start alongside the slide
     * sets; each end listener finishes the visibility change the fade implies.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private void creatAnimation() {
        mAppBarLayoutAlphaEnterAnimator = ObjectAnimator.ofFloat(mAppBarLayout,
                "alpha", 1.0f, 0.0f);
        mAppBarLayoutAlphaEnterAnimator.setDuration(FADE_DURATION);
        mAppBarLayoutAlphaEnterAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Alpha 0 alone would still leave the app bar in layout passes; INVISIBLE is set
                // once the fade completes.
                mAppBarLayout.setVisibility(View.INVISIBLE);
            }
        });

        mMaskAlphaEnterAnimator = ObjectAnimator.ofFloat(mBackgroundMask,
                "alpha", 0.0f, 1.0f);
        mMaskAlphaEnterAnimator.setDuration(FADE_DURATION);
        mMaskAlphaEnterAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // When a query is being restored, the mask and search background stay hidden so
                // they do not cover the results.
                if (TextUtils.isEmpty(sRuntimeBackupQueryText)) {
                    mBackgroundMask.setVisibility(View.VISIBLE);
                    mSearchBackgroundView.setVisibility(View.VISIBLE);
                }
            }
        });

        mAppBarLayoutAlphaExitAnimator = ObjectAnimator.ofFloat(mAppBarLayout,
                "alpha", 0.0f, 1.0f);
        mAppBarLayoutAlphaExitAnimator.setDuration(FADE_DURATION);
        // Delayed by the slide length, so the app bar fades back only after the list has returned.
        mAppBarLayoutAlphaExitAnimator.setStartDelay(TRANS_DURATION);
        mAppBarLayoutAlphaExitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAppBarLayout.setVisibility(View.VISIBLE);
            }
        });

        mMaskAlphaExitAnimator = ObjectAnimator.ofFloat(mBackgroundMask,
                "alpha", 1.0f, 0.0f);
        mMaskAlphaExitAnimator.setDuration(FADE_DURATION);
        mMaskAlphaExitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Both views are hidden only after the fade ends, so the fade stays visible.
                mSearchBackgroundView.setVisibility(View.GONE);
                mBackgroundMask.setVisibility(View.GONE);
            }
        });
    }

    /**
     * mAnimatorEnterSet must already exist; initAnimators creates it before calling. The container
     * padding goes from header height minus category padding back to its current padding.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private void enterAnimator(int totalHeight, TopMarginView searchBarLp, PaddingTopView recyclerLp) {
        mContainerEnterAnimator = ObjectAnimator.ofInt(recyclerLp, "paddingTop", mHeaderViewInitHeight -
                        mCategoryPadding,
                recyclerLp.getPaddingTop());

        ValueAnimator listValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        listValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final Float percent = (Float) animation.getAnimatedValue();
                // Slides the list up by the search bar height as the set runs; at percent 0.5 with
                // a 120px bar, translationY is -60px.
                mRecyclerView.setTranslationY((percent) * mSearchHeight * (-1.0f));
            }
        });

        // Not part of the enter set; animateSearch starts it only under the immersive theme,
        // moving the bar up to the status bar height.
        mSearchViewMarginEnterAnimator = ObjectAnimator.ofInt(searchBarLp, "topMargin",
                searchBarLp.getTopMargin(), WindowInsetsUtil.getStatusBarHeight(getContext()));

        mAnimatorEnterSet.setInterpolator(mCubicBezierEnterInterpolator);
        mAnimatorEnterSet.setDuration(TRANS_DURATION);
        mAnimatorEnterSet.setStartDelay(ENTER_START_DELAY);
        mAnimatorEnterSet.playTogether(mContainerEnterAnimator, listValueAnimator);
    }

    /**
     * Reverse of the enter slide: the container padding returns to header height minus category
     * padding, and the list goes from -mSearchHeight back to 0.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private void exitAnimator(int totalHeight, PaddingTopView recyclerLp) {
        mContainerExitAnimator = ObjectAnimator.ofInt(recyclerLp, "paddingTop", recyclerLp.getPaddingTop(), mHeaderViewInitHeight -
                mCategoryPadding);

        ValueAnimator listExitValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        listExitValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final Float percent = (Float) animation.getAnimatedValue();
                mRecyclerView.setTranslationY((1.0f - percent) * mSearchHeight * (-1.0f));
            }
        });

        mAnimatorExitSet = new AnimatorSet();
        mAnimatorExitSet.setInterpolator(mCubicBezierExitInterpolator);
        mAnimatorExitSet.setDuration(TRANS_DURATION);
        mAnimatorExitSet.playTogether(mContainerExitAnimator, listExitValueAnimator);

        mAnimatorExitSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Scaling was disabled in animateSearch; it is restored only once the exit slide
                // has finished.
                mBehavior.setScaleEnable(true);
            }
        });
    }

    /**
     * Clears mIsQueryTextCleared first, so text entered after opening is searched.
     */
    private void animateSearch() {
        mIsQueryTextCleared = false;
        mBehavior.setScaleEnable(false);
        if (ThemeBundleUtils.getImmersiveTheme()) {
            // Drops the listener left from a previous opening, so at most one end listener is
            // attached when it runs.
            mSearchViewMarginEnterAnimator.removeAllListeners();
            mSearchViewMarginEnterAnimator.start();
            mSearchViewMarginEnterAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (ThemeBundleUtils.getImmersiveTheme()) {
                        mSearchView.setBackgroundResource(R.drawable.toolbar_bg);
                    }
                    mToolBar.setAlpha(0.0f);
                    mToolBar.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            // Without the immersive theme, the app bar fades out instead of the bar moving up.
            mAppBarLayoutAlphaEnterAnimator.start();
        }
        mMaskAlphaEnterAnimator.start();
        mAnimatorEnterSet.start();
    }

    /**
     * Sets mIsQueryTextCleared, so startSearch ignores text changes fired while the bar closes.
     */
    private void animateBack() {
        mIsQueryTextCleared = true;
        if (ThemeBundleUtils.getImmersiveTheme()) {
            // Under the immersive theme the toolbar comes back at once and the bar's background is
            // removed, undoing animateSearch.
            mToolBar.setVisibility(View.VISIBLE);
            mToolBar.setAlpha(1.0f);
            if (ThemeBundleUtils.getImmersiveTheme()) {
                mSearchView.setBackground(null);
            }
        } else {
            mAppBarLayoutAlphaExitAnimator.start();
        }
        mMaskAlphaExitAnimator.start();
        mAnimatorExitSet.start();
    }

    /**
     * Order matters: the enter set exists before enterAnimator configures it, and the fades exist
     * before animateSearch or animateBack can start them. The same PaddingTopView drives both
     * slides.
     */
    private void initAnimators() {
        mAnimatorEnterSet = new AnimatorSet();
        int appBarHeight = mAppBarLayout.getHeight();
        int topMargin = WindowInsetsUtil.getStatusBarHeight(getContext());
        int totalHeight = appBarHeight + topMargin;
        mCubicBezierEnterInterpolator = new COUIMoveEaseInterpolator();
        mCubicBezierExitInterpolator = new COUIMoveEaseInterpolator();
        creatAnimation();
        TopMarginView searchBarLp = new TopMarginView().addView(mSearchView);
        PaddingTopView recyclerLp= new PaddingTopView(mContainer);
        enterAnimator(totalHeight, searchBarLp, recyclerLp);
        exitAnimator(totalHeight, recyclerLp);
    }

    /**
     * Looks up the platform "status_bar_height" dimension by name and returns 0 when it is not
     * found.
     */
    private int getStatusBarHeight(Context ctx) {
        int result = 0;
        int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * A colored view exactly one status bar tall, inserted into the app bar by initView.
     */
    private View getStatusbarView() {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(getContext()));
        view.setBackgroundColor(getActivity().getResources().getColor(R.color.multi_app_color_status_bg));
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Skips the reload when the settings screen returned the same status as before the click.
     * Otherwise it reloads only when the list is non-empty and CustomHelper.isAppLimited() returns
     * true.
     */
    private void updatePreference(boolean pkgStatus,String pkgName) {
        if(pkgStatus == mLastClickStatus){
            return;
        }

        List<MultiAppInfo> otherInfoList = MultiAppDataManager.getInstance().getOtherAppInfos();
        if (MultiAppConstants.DEBUG) {
            if (!otherInfoList.isEmpty()) {
                LogUtils.d(TAG, "otherInfoList size==" + otherInfoList.size());
            }
        }
        if (!otherInfoList.isEmpty()) {
            boolean isRefresh = CustomHelper.isAppLimited();
            if (isRefresh && null != mAdapter) {
                mAdapter.setDatas(otherInfoList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * State 1 is the open search, as in onStateChange.
     */
    protected boolean isInSearchMode() {
        return mSearchView != null && mSearchView.getSearchState() == 1;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Saves the text in both the instance and the static backup before searching, so a recreated
     * fragment can refill the bar.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mNewText = s.toString();
        sRuntimeBackupQueryText = mNewText;
        startSearch(mNewText);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onStateChange(int oldState, int newState) {
        // Opening: enables restoring the full list on an empty query, starts the enter animations
        // and recolors the navigation bar.
        if (newState == 1) {
            mIsRestoreFlag = true;
            mIsSearchViewActivated = true;
            animateSearch();
            getActivity().getWindow().setNavigationBarColor(
                    COUIContextUtil.getColor(getContext(), 2131101095));
        } else if (newState == 0) {
            mIsRestoreFlag = false;
            mIsSearchViewActivated = false;
            // On closing, the full list is shown before the exit animation, so the slide runs on
            // it and not on results.
            if(mResultContainer != null) {
                mResultContainer.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            animateBack();
            getActivity().getWindow().setNavigationBarColor(COUIContextUtil.getAttrColor(getContext(), R.attr.theme_color_appcolor));
        }
    }

    /**
     * Lets the host route Back here: it returns true when it closed an open search, false when
     * nothing was handled.
     */
    public boolean onBack() {
        if (mIsSearchViewActivated) {
            mSearchView.changeStateWithAnimation(0);
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mPackageManager = new OplusPackageManager(getContext());
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // getInt yields 0 when the key is absent, which counts as "closed", not -1.
        if (saveInstanceState != null) {
            sSearchState = saveInstanceState.getInt(KEY_SEARCH_STATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_app, container, false);
        initView(view);
        initSearch();
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            sSearchState = savedInstanceState.getInt(KEY_SEARCH_STATE);
        }
    }

    /**
     * Saves the current bar state so onCreate and onViewStateRestored can set sSearchState on
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SEARCH_STATE, mSearchView.getSearchState());
        outState.putString(KEY_QUERY_TEXT, mNewText);
    }

    /**
     * Refreshes both lists on return, for example from the settings screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
        mResultAdapter.notifyDataSetChanged();
    }

    private void updateSearchView() {
        if (!AppFeatureUtil.isInMinorOrFamilyGuard(getContext())) {
            // Restores the search only once: sSearchState goes back to -1 as soon as the bar
            // reopens, so later calls do not reopen it. The cursor is placed at the end of the
            // restored text.
            if (sSearchState == 1) {
                mSearchView.changeStateWithAnimation(1);
                sSearchState = -1;
                if (isInSearchMode() && sRuntimeBackupQueryText != null) {
                    mSearchView.getSearchEditText().setText(sRuntimeBackupQueryText);
                    mSearchView.getSearchEditText().setSelection(sRuntimeBackupQueryText.length());
                    startSearch(sRuntimeBackupQueryText);
                    sSearchState = -1;
                }
            }
            // Undoes the disabled, dimmed state a guard mode may have set earlier.
            mSearchView.setEnabled(true);
            mSearchView.setAlpha(1.0f);
        } else {
            // Minor mode / Family Guard: exit the search state and disable the search bar
            if(mSearchView.getSearchState() == 1){
                mSearchView.changeStateWithAnimation(0);
            }
            mSearchView.setEnabled(false);
            mSearchView.setAlpha(ALPHA);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setPresenter(ActivityOtherAppContract.Presenter presenter) {
        mPresenter = presenter;
    }

    public void showContent() {
    }

    /**
     * The null checks let the presenter call this before onCreateView has found the views.
     */
    public void showView() {
        if (null != mLoadingView) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (null != mSearchView) {
            mSearchView.setVisibility(View.VISIBLE);
        }

        if (null != mRecyclerView) {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        if (null != mNullView) {
            mNullView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the empty-state group instead of the list, then runs updateSearchView so the pending
     * restore and guard check still apply.
     */
    public void hideView() {
        if (null != mLoadingView) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (null != mSearchView) {
            mSearchView.setVisibility(View.GONE);
        }
        if (null != mRecyclerView) {
            mRecyclerView.setVisibility(View.GONE);
        }
        if (null != mNullView) {
            mNullView.setVisibility(View.VISIBLE);
        }
        updateSearchView();
    }

    public void showEmpty(boolean show) {
        if (show) {
            hideView();
        } else {
            showView();
        }
    }

    @SuppressLint("WrongConstant")
    public void showApps(List<MultiAppInfo> appInfoListTemp) {
        LogUtils.debugD(TAG, "showApps appInfoList.size: " + appInfoListTemp.size());
        showView();
        if (mAdapter != null) {
            appInfoListTemp = sortData(appInfoListTemp);
            if (!appInfoListTemp.equals(mAdapter.getDatas())) {
                List<MultiAppInfo> allAppsList = new ArrayList<>();
                allAppsList.addAll(appInfoListTemp);
                AlphabeticalAppsList newApps = new AlphabeticalAppsList(getContext());
                newApps.setAppEntries(allAppsList);
                newApps.createSectionInfo();
                if(mCouiFastScroller != null){
                    mCouiFastScroller.setAlphabeticalAppsList(newApps);
                }
                mAdapter.setDatas(appInfoListTemp);
                mAdapter.notifyDataSetChanged();
            }
            // While results are on screen, the query is re-run against the new data into a fresh
            // list, and the adapter is swapped only if the results changed.
            if ((mResultListView.getVisibility() == View.VISIBLE) &&
                    !TextUtils.isEmpty(mNewText)) {
                List<MultiAppInfo> newList = new ArrayList<MultiAppInfo>();
                searchAndAddToResultMap(mNewText, newList);
                if (!newList.equals(mResult)) {
                    mResult = newList;
                    mResultAdapter.setDatas(newList);
                    mResultAdapter.notifyDataSetChanged();
                }
            }
        }
        // Run after data arrives, so a search pending restore reopens once the list is filled.
        updateSearchView();
    }

    /**
     * Sorts in place and returns the same list. Collections.sort is stable, so for created A,
     * other B, created C the order becomes A, C, B, and each group keeps its input order.
     */
    private List<MultiAppInfo> sortData(List<MultiAppInfo> data) {
        Collections.sort(data, new Comparator<MultiAppInfo>() {
            @Override
            public int compare(final MultiAppInfo lhs, final MultiAppInfo rhs) {
                if (lhs.isCreated() ^ rhs.isCreated()) {
                    return lhs.isCreated() ? -1 : 1;
                } else {
                    return 0;
                }
            }
        });
        return data;
    }

    public void updateListIcon(List<String> pkgList) {

    }
}
