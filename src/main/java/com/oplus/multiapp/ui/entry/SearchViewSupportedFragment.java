/*
 * Abstract preference fragment that puts a search bar above a preference list and filters
 * multi-app entries by title into a separate result list. onCreateView finds the views and wires
 * listeners. onCreateAdapter puts an invisible spacer row in front of the preferences. After the
 * app bar's first layout pass it sizes that spacer and the mask container, builds the enter and
 * exit animators, and applies a saved or guard-forced search state. Search-bar state changes run
 * animateSearch or animateBack, and each text change runs startSearch, which switches between the
 * preference list, result list, empty view and mask. The static fields keep the search state and
 * last query beyond a single instance or recreation.
 */
package com.oplus.multiapp.ui.entry;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.COUILinearLayoutManager;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.coui.appcompat.animation.COUIMoveEaseInterpolator;
import com.coui.appcompat.contextutil.COUIContextUtil;
import com.coui.appcompat.searchview.COUISearchBar;
import com.coui.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.multiapp.MultiAppInfo;
import com.oplus.multiapp.R;
import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.search.utils.StringsUtils;
import com.oplus.multiapp.themeBundle.ThemeBundleUtils;
import com.oplus.multiapp.ui.base.BasePreferenceFragment;
import com.oplus.multiapp.ui.entry.behavior.MainSearchViewBelowToolbarBehavior;
import com.oplus.multiapp.ui.other.adapter.MySearchResultAdapter;
import com.oplus.multiapp.ui.other.view.CustomRecyclerView;
import com.oplus.multiapp.ui.other.view.PaddingTopView;
import com.oplus.multiapp.ui.other.view.TopMarginView;
import com.oplus.multiapp.ui.settings.ActivitySettingsActivity;
import com.oplus.multiapp.ui.util.WindowInsetsUtil;
import com.oplus.multiapp.utils.AppFeatureUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class SearchViewSupportedFragment extends BasePreferenceFragment
        implements COUISearchBar.OnStateChangeListener, TextWatcher {
    /**
     * Static, so every instance in the process shares it; -1 means no pending restore, and it is
     * filled from the saved bundle and reset to -1 once the layout callback has reopened search.
     */
    private static int sSearchState = -1;
    /**
     * Static copy of the latest query text, written on every text change; updateSearchView replays
     * it, and the mask enter animator reads it to decide whether the mask should appear.
     */
    private static String sRuntimeBackupQueryText;
    /**
     * Bundle key for the EditText input state identifies.
     */
    private static final String KEY_SEARCH_STATE = "search_main_state";

    /**
     * Bundle key for the EditText input text identifies.
     */
    private static final String KEY_QUERY_TEXT = "query_main_text";
    /**
     * Length of both the enter and exit animator sets, in milliseconds.
     */
    private static final int TRANS_DURATION = 300;

    //Animation start delays
    private static final int ENTER_START_DELAY = 50;
    /**
     * The toolbar fade-in waits this long, so with a 300 ms exit set it starts only once the list
     * and padding have moved back.
     */
    private static final int EXIT_START_DELAY = 300;

    //alpha animation duration
    private static final int FADE_DURATION = 150;
    /**
     * Alpha given to the disabled search bar in onResume while the minor or family guard is
     * active.
     */
    private static final float ALPHA = 0.5f;
    private PreferenceGroupAdapter mAdapter;
    /**
     * Placed ahead of the preference adapter in the ConcatAdapter; it shows no row until setHeader
     * is called.
     */
    private final HeaderAdapter mHeaderAdapter = new HeaderAdapter();
    /**
     * True while the bar is in state 1, so that startSearch can bring back the mask and preference
     * list when the query becomes empty.
     */
    private boolean mIsRestoreFlag = false;

    public COUISearchBar mSearchView;

    /**
     * Invisible header that reserves space above the list.
     */
    private View mHeaderView;
    /**
     * App bar height plus search view height, both in pixels; used as the spacer height, the
     * container's top padding and the start or end of the paddingTop animations.
     */
    private int mHeaderViewInitHeight;
    /**
     * The parameters of the COUISearchBar.
     */
    private CoordinatorLayout.LayoutParams mSearchViewParams;
    /**
     * Container of the background mask.
     */
    private FrameLayout mContainer;
    /**
     * Taken from the app bar's layout params; scaling is turned off when search opens and turned
     * on again when the exit set ends.
     */
    public MainSearchViewBelowToolbarBehavior mBehavior;
    private RelativeLayout mResultContainer;
    private View mBackgroundMask;
    private Interpolator mCubicBezierEnterInterpolator;
    private Interpolator mCubicBezierExitInterpolator;
    private ObjectAnimator mSearchViewMarginEnterAnimator;
    private ObjectAnimator mSearchViewMarginExitAnimator;
    private ObjectAnimator mSearchViewHeightEnterAnimator;
    private ObjectAnimator mContainerEnterAnimator;
    private ObjectAnimator mListEnterAnimator;
    private AnimatorSet mAnimatorEnterSet;
    private AnimatorSet mAnimatorExitSet;
    private ObjectAnimator mAppBarLayoutAlphaEnterAnimator;
    private ObjectAnimator mAppBarLayoutAlphaExitAnimator;
    private ObjectAnimator mMaskAlphaEnterAnimator;
    private ObjectAnimator mMaskAlphaExitAnimator;
    private ObjectAnimator mContainerExitAnimator;
    private ObjectAnimator mListExitAnimator;
    /**
     * Shown in place of the result list when a search finds nothing.
     */
    private ConstraintLayout mEmptyContainer;

    private CustomRecyclerView mResultListView;

    private MySearchResultAdapter mResultAdapter;

    private COUIToolbar mToolBar;

    /**
     * The result list of the filter.
     */
    private List<MultiAppInfo> mResult;
    /**
     * Spaces in front of emptyContainer i.e. the height of the title bar.
     */
    private int mEmptyContainerTopPadding;
    /**
     * The result map of the filter.
     */
    private final Map<Integer, List<MultiAppInfo>> mSearchResultMap = new TreeMap<>();
    /**
     * The flag of search EditText input state.
     */
    private boolean mIsSearchViewActivated = false;
    /**
     * The flag of query text input State.
     */
    private boolean mIsQueryTextCleared = false;
    /**
     * Search text after input change.
     */
    private String mNewText;
    /**
     * initial AppBarLayout height.
     */
    private int mAppBarLayoutHeight;
    /**
     * Animation played in the empty view each time a search has no matches.
     */
    private EffectiveAnimationView mImg;

    /**
     * Search view height in pixels; the preference list is moved up by this distance while search
     * is open.
     */
    private int mSearchHeight;
    private AppBarLayout mAppBarLayout;

    /**
     * Returns false once onDestroy has cleared mSearchView, as well as before the views exist.
     */
    protected boolean isInSearchMode() {
        return null != mSearchView && mSearchView.getSearchState() == 1;
    }

    /**
     * The one result list is reused: each search clears and refills it and gives it to the adapter
     * again.
     */
    public SearchViewSupportedFragment() {
        mResult = new ArrayList<MultiAppInfo>();
    }

    /**
     * Restore the last search text and run the search again.
     */
    public void updateSearchView() {
        // Replays the saved query only in state 1 and only if a query exists; setText also fires
        // onTextChanged through the TextWatcher added in initSearch, and the cursor is placed at
        // the end of the text.
        if (isInSearchMode() && sRuntimeBackupQueryText != null) {
            mSearchView.getSearchEditText().setText(sRuntimeBackupQueryText);
            mSearchView.getSearchEditText().setSelection(sRuntimeBackupQueryText.length());
            startSearch(sRuntimeBackupQueryText);
        }
        // Runs even outside search mode, so mResultAdapter must already exist, which initView
        // ensures.
        mResultAdapter.notifyDataSetChanged();
    }

    @Override
    public String getTitle() {
        // The title comes from the host activity, so the fragment must be attached.
        return getActivity().getTitle().toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt gives 0 when the key is absent; the value is kept in the shared static
        // field.
        if (savedInstanceState != null) {
            sSearchState = savedInstanceState.getInt(KEY_SEARCH_STATE);
        }
    }

    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        mAdapter = new PreferenceGroupAdapter(preferenceScreen);
        // Without the app bar the listener is never registered, so the header adapter reports no
        // rows and no animators are built.
        if (mAppBarLayout != null) {
            mAppBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Skips the work when the fragment is not attached, because the steps below
                    // need getContext().
                    if (!isAdded()) {
                        return;
                    }

                    // Removed at once, so the sizes come from the first layout pass only.
                    mAppBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mAppBarLayoutHeight = mAppBarLayout.getMeasuredHeight();
                    // For example, a 200 px app bar and a 40 px search view give a 240 px spacer
                    // and a 240 px top padding on the mask container.
                    mHeaderViewInitHeight = mAppBarLayout.getMeasuredHeight() + getContext().getResources().getDimensionPixelSize(R.dimen.coui_design_search_view_height);
                    mContainer.setPadding(0, mHeaderViewInitHeight, 0, 0);
                    mHeaderView = new View(getContext());
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderViewInitHeight);
                    mHeaderView.setLayoutParams(params);
                    // Invisible, so it only reserves room and the first preference is not drawn
                    // under the app bar and search bar.
                    mHeaderView.setVisibility(View.INVISIBLE);
                    mHeaderAdapter.setHeader(mHeaderView);
                    mAdapter.notifyDataSetChanged();

                    // Built here because they read measured heights; this must come before
                    // changeStateWithAnimation(1) below, since that state change starts these
                    // animators.
                    initAnimators();
                    // whether update from child activity,update search state
                    if (AppFeatureUtil.isInMinorOrFamilyGuard(getContext())) {
                        mSearchView.changeStateWithAnimation(0);
                        mSearchView.setEnabled(false);
                    } else {
                        // Reopens search only if the saved state was 1, then resets the field so
                        // later layouts or instances do not reopen it again.
                        if (sSearchState == 1) {
                            mSearchView.changeStateWithAnimation(1);
                            sSearchState = -1;
                        }
                        mSearchView.setEnabled(true);
                    }
                }
            });
        }
        // The spacer row comes first, then the preference rows.
        return new ConcatAdapter(mHeaderAdapter, mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // initView must run first because initSearch uses the mSearchView it finds.
        initView(view);
        initSearch();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this isInSearchMode returns false, and the null check in onStateChange skips the
        // color changes.
        mAppBarLayout = null;
        mSearchView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // whether update from child activity,update search state
        if (AppFeatureUtil.isInMinorOrFamilyGuard(getContext())) {
            if (mSearchView.getSearchState() == 1) {
                mSearchView.changeStateWithAnimation(0);
            }
            if (mSearchView.getSearchViewAnimateHeightPercent() != 1.0f) {
                mSearchView.setSearchViewAnimateHeightPercent(1.0f);
            }
            mSearchView.setEnabled(false);
            mSearchView.setAlpha(ALPHA);
        } else {
            mSearchView.setEnabled(true);
            mSearchView.setAlpha(1f);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // The state is restored into the static sSearchState by onCreate and onViewStateRestored;
        // the query text goes under its own key.
        outstate.putInt(KEY_SEARCH_STATE, mSearchView.getSearchState());
        outstate.putString(KEY_QUERY_TEXT, mNewText);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Writes the same static field that onCreate set, so the later of the two calls
            // decides the value.
            sSearchState = savedInstanceState.getInt(KEY_SEARCH_STATE);
        }
    }

    @Override
    public void onStateChange(int oldState, int newState) {
        // Entering state 1 sets both flags before the animations start, so text typed during the
        // animation is already filtered.
        if (newState == 1) {
            mIsRestoreFlag = true;
            mIsSearchViewActivated = true;
            if (mSearchView != null) {
                mSearchView.setBackgroundColor(getContext().getColor(R.color.multi_app_color_status_bg));
            }
            animateSearch();
            getActivity().getWindow().setNavigationBarColor(COUIContextUtil.getColor(getContext(), R.color.coui_card_bg_color));
        } else if (newState == 0) {
            mIsRestoreFlag = false;
            mIsSearchViewActivated = false;
            if (mResultContainer != null) {
                mResultContainer.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }

            if (mSearchView != null) {
                mSearchView.setBackgroundColor(COUIContextUtil.getColor(getContext(), R.color.coui_card_bg_color));
            }
            animateBack();
            getActivity().getWindow().setNavigationBarColor(COUIContextUtil.getAttrColor(getContext(), R.attr.theme_color_appcolor));
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    private void initAnimators() {
        mAnimatorEnterSet = new AnimatorSet();
        // The fades come from creatAnimation, and one TopMarginView and one PaddingTopView are
        // shared by the enter and exit animators, so both drive the same targets.
        int searchTopMargin = WindowInsetsUtil.getStatusBarHeight(getContext()) + mAppBarLayout.getHeight();
        mCubicBezierEnterInterpolator = new COUIMoveEaseInterpolator();
        mCubicBezierExitInterpolator = new COUIMoveEaseInterpolator();
        creatAnimation();
        // The wrappers provide the "topMargin" and "paddingTop" properties that ObjectAnimator
        // sets by name, which is why ObjectAnimatorBinding is suppressed.
        TopMarginView topMarginView = new TopMarginView().addView(mSearchView);
        PaddingTopView paddingTopView = new PaddingTopView(mContainer);
        enterAnimator(searchTopMargin, topMarginView, paddingTopView);
        exitAnimator(searchTopMargin, paddingTopView, topMarginView);
    }

    @SuppressLint("ObjectAnimatorBinding")
    private void exitAnimator(int searchTopMargin, PaddingTopView paddingTopView, TopMarginView topMarginView) {
        // Reverses the enter padding, going from the spacer height minus the toolbar height back
        // to the full spacer height.
        mContainerExitAnimator = ObjectAnimator.ofInt(
                paddingTopView,
                "paddingTop", mHeaderViewInitHeight - mToolbar.getHeight(), mHeaderViewInitHeight);

        //转场动画改变RecyclerView transY
        ValueAnimator listExitAnimator = ValueAnimator.ofFloat(0f, 1f);
        listExitAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float)animation.getAnimatedValue();
                // Goes from minus mSearchHeight back to 0; with a 40 px search view, a value of
                // 0.5 gives -20 px.
                mRecyclerView.setTranslationY(-1 * (1 - value) * mSearchHeight);
            }
        });

        // Goes from the status bar height back to the margin the wrapper held when the animators
        // were built.
        mSearchViewMarginExitAnimator = ObjectAnimator.ofInt(
                topMarginView,
                "topMargin", WindowInsetsUtil.getStatusBarHeight(getContext()), topMarginView.getTopMargin() );

        mAnimatorExitSet = new AnimatorSet();
        mAnimatorExitSet.setInterpolator(mCubicBezierExitInterpolator);
        mAnimatorExitSet.setDuration(TRANS_DURATION);
        // Only the padding and list translation run in this set. The toolbar and mask fades, and
        // in the immersive theme the search bar's margin, are started separately by animateBack.
        mAnimatorExitSet.playTogether(mContainerExitAnimator, listExitAnimator);

        mAnimatorExitSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Scaling is turned on again only after the padding and list have finished moving
                // back.
                mBehavior.setScaleEnable(true);
            }
        });
    }

    @SuppressLint("ObjectAnimatorBinding")
    private void enterAnimator(int searchTopMargin, TopMarginView topMarginView, PaddingTopView paddingTopView) {
        // For example, a 240 px spacer and a 150 px toolbar give padding that goes from 240 down
        // to 90.
        mContainerEnterAnimator = ObjectAnimator.ofInt(
                paddingTopView,
                "paddingTop", mHeaderViewInitHeight, mHeaderViewInitHeight-mToolbar.getHeight());



        //转场动画改变RecyclerView transY
        ValueAnimator listEnterAnimator = ValueAnimator.ofFloat(0f, 1f);
        listEnterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float)animation.getAnimatedValue();
                // Moves the list from 0 up to minus mSearchHeight, the opposite of the exit
                // listener.
                mRecyclerView.setTranslationY(-1 * value * mSearchHeight);
            }
        });

        // The start margin is read once, here, so later changes to the bar's margin are not picked
        // up.
        mSearchViewMarginEnterAnimator = ObjectAnimator.ofInt(
                topMarginView,
                "topMargin", topMarginView.getTopMargin(), WindowInsetsUtil.getStatusBarHeight(getContext()) );

        mAnimatorEnterSet.setInterpolator(mCubicBezierEnterInterpolator);
        mAnimatorEnterSet.setDuration(TRANS_DURATION);
        // The set starts 50 ms after the toolbar and mask fades, which have no delay.
        mAnimatorEnterSet.setStartDelay(ENTER_START_DELAY);
        mAnimatorEnterSet.playTogether(mContainerEnterAnimator, listEnterAnimator);
    }

    @SuppressLint("ObjectAnimatorBinding")
    private void creatAnimation() {

        // mAppbarLayout fade out
        mAppBarLayoutAlphaEnterAnimator = ObjectAnimator.ofFloat(mToolBar, "alpha", 1, 0);
        mAppBarLayoutAlphaEnterAnimator.setDuration(FADE_DURATION);
        mAppBarLayoutAlphaEnterAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mToolBar.setVisibility(View.INVISIBLE);
            }
        });

        // mask fade in
        mMaskAlphaEnterAnimator = ObjectAnimator.ofFloat(mBackgroundMask, "alpha", 0, 1);
        mMaskAlphaEnterAnimator.setDuration(FADE_DURATION);
        mMaskAlphaEnterAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                //show the mask only while there is no query text
                if (TextUtils.isEmpty(sRuntimeBackupQueryText)) {
                    mBackgroundMask.setVisibility(View.VISIBLE);
                }
            }
        });
        // mAppbarLayout fade in
        mAppBarLayoutAlphaExitAnimator = ObjectAnimator.ofFloat(mToolBar, "alpha", 0, 1);
        mAppBarLayoutAlphaExitAnimator.setDuration(FADE_DURATION);
        // Delayed by EXIT_START_DELAY so the toolbar appears only after the exit set has finished.
        mAppBarLayoutAlphaExitAnimator.setStartDelay(EXIT_START_DELAY);
        mAppBarLayoutAlphaExitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mToolBar.setVisibility(View.VISIBLE);
            }
        });

        // mask fade out
        mMaskAlphaExitAnimator = ObjectAnimator.ofFloat(mBackgroundMask, "alpha", 1, 0);
        mMaskAlphaExitAnimator.setDuration(FADE_DURATION);
        mMaskAlphaExitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Set to GONE after the fade so the hidden mask takes up no layout space.
                mBackgroundMask.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
    }

    private void animateSearch() {
        // Immediately start animator search COUISearchBar and reveal fragment
        //enable search keyboard in fragment
        mIsQueryTextCleared = false;
        // Turned off for as long as search stays open; the exit set's end listener turns it back
        // on.
        mBehavior.setScaleEnable(false);
        // In the immersive theme the search bar slides up to the status bar and the toolbar is
        // hidden when the slide ends; otherwise the toolbar fades out.
        if (ThemeBundleUtils.getImmersiveTheme()) {
            // Old listeners are removed so end callbacks from earlier entries do not pile up; the
            // listener added after start still runs, because the animation ends later.
            mSearchViewMarginEnterAnimator.removeAllListeners();
            mSearchViewMarginEnterAnimator.start();
            mSearchViewMarginEnterAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (ThemeBundleUtils.getImmersiveTheme()) {
                        mSearchView.setBackgroundResource(R.drawable.toolbar_bg);
                    }
                    mToolBar.setAlpha(0f);
                    mToolBar.setVisibility(View.INVISIBLE);

                }
            });
        } else {
            mAppBarLayoutAlphaEnterAnimator.start();
        }

        // The mask fade starts together with the enter set, which waits ENTER_START_DELAY.
        mMaskAlphaEnterAnimator.start();

        mAnimatorEnterSet.start();
    }

    private void animateBack() {
        //disable keyboard again after collapse fragment
        mIsQueryTextCleared = true;
        if (ThemeBundleUtils.getImmersiveTheme()) {
            // In the immersive theme the toolbar is shown at once and the bar's margin animates
            // back; otherwise the toolbar fades in after its delay.
            mToolBar.setVisibility(View.VISIBLE);
            mToolBar.setAlpha(1f);
            if (ThemeBundleUtils.getImmersiveTheme()) {
                mSearchView.setBackground(null);
            }
            mSearchViewMarginExitAnimator.start();
        } else {
            mAppBarLayoutAlphaExitAnimator.start();
        }
        mMaskAlphaExitAnimator.start();
        mAnimatorExitSet.start();
    }

    /**
     * Initialize the SearchView's hint and click listeners.
     */
    private void initSearch() {
        mSearchView.getSearchEditText().setHint(getContext().getResources().getString(R.string.search_app));
        // Tapping the bar's functional button collapses search to state 0.
        mSearchView.getFunctionalButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.changeStateWithAnimation(0);
            }
        });
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens search only when the bar is at full height and in state 0, so taps on a
                // bar that is scaling or already open do nothing.
                if (mSearchView.getSearchViewAnimateHeightPercent() == 1f
                        && mSearchView.getSearchState() == 0) {
                    mSearchView.changeStateWithAnimation(1);
                }
            }
        });
        // This fragment's onTextChanged then runs startSearch on every edit.
        mSearchView.getSearchEditText().addTextChangedListener(this);
    }

    /**
     * Initialize the view, fill with the corresponding value.
     */
    @SuppressLint("ResourceType")
    private void initView(View view) {
        // mainActivity view
        mAppBarLayout = view.findViewById(R.id.appbar_layout);
        mAppBarLayout.setPadding(0, 0, 0, 0);
        mContainer = view.findViewById(R.id.background_mask_container);
        // COUISearchBar view
        mSearchView = view.findViewById(R.id.search_view);
        mSearchView.addOnStateChangeListener(this);
        mSearchViewParams = (CoordinatorLayout.LayoutParams) mSearchView.getLayoutParams();
        // Places the bar below the toolbar; for example a 56 px minimum toolbar height and a 24 px
        // status bar give an 80 px top margin.
        mSearchViewParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.toolbar_min_height)+getStatusBarHeight(getContext());
        // The app bar's behavior must be a MainSearchViewBelowToolbarBehavior, or this cast
        // throws.
        mBehavior = (MainSearchViewBelowToolbarBehavior) ((CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams()).getBehavior();
        mToolBar = view.findViewById(R.id.toolbar);

        mBackgroundMask = view.findViewById(R.id.background_mask);
        mBackgroundMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the mask are ignored while either animator set is running, so a collapse
                // cannot interrupt a transition.
                if ((mAnimatorEnterSet != null && mAnimatorEnterSet.isRunning())
                        || (mAnimatorExitSet != null && mAnimatorExitSet.isRunning())) {
                    return;
                }
                mSearchView.changeStateWithAnimation(0);
            }
        });

        //result
        mEmptyContainerTopPadding = getContext().getResources().getDimensionPixelSize(R.dimen.toolbar_min_height)  + WindowInsetsUtil.getStatusBarHeight(getContext());
        mResultContainer = view.findViewById(R.id.resultContainer);
        mResultContainer.setPadding(0, mEmptyContainerTopPadding, 0, 0);
        mEmptyContainer = view.findViewById(R.id.emptyContainer);

        // result list
        mResultListView = view.findViewById(R.id.resultList);
        // With no item animator, each new result set appears at once without change animations.
        mResultListView.setItemAnimator(null);
        mResultListView.setLayoutManager(new COUILinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
        mResultAdapter = new MySearchResultAdapter(getContext());
        mResultAdapter.setOnItemClickListener(new MySearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Opens the settings screen for the tapped entry, passing its package name and
                // title.
                MultiAppInfo multiAppInfo = mResultAdapter.getData(position);
                String pkgName = multiAppInfo.getPackageName();
                String title = multiAppInfo.getTitle();
                Intent intent = new Intent(getContext(), ActivitySettingsActivity.class);
                intent.putExtra("pkgName", pkgName);
                intent.putExtra("title", title);
                intent.putExtra("navigate_title_id", R.string.app_name);
                startActivity(intent);
            }
        });
        mResultListView.setAdapter(mResultAdapter);

        mImg = view.findViewById(R.id.img);
        mSearchHeight = getContext().getResources().getDimensionPixelSize(R.dimen.coui_design_search_view_height);
        mSearchView.setExtraActivateMarginTop(getStatusBarHeight(getContext()));
    }

    /**
     * Looks up the platform "status_bar_height" dimension; getIdentifier returns 0 when it is
     * missing, and the height is then 0.
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        int resId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = getContext().getResources().getDimensionPixelSize(resId);
        }
        return result;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Start filtering the list as user types in the search view.
        String newText = s.toString();
        // Each keystroke updates both the instance field and the static copy before the search
        // runs synchronously.
        mNewText = newText;
        sRuntimeBackupQueryText = newText;
        startSearch(newText);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Handle start search
     */
    private void startSearch(String newText) {
        // Non-empty text while search is open shows results; otherwise, while search is open, the
        // mask and preference list come back; in any other case only the adapter is refreshed with
        // the list it already has.
        if (!TextUtils.isEmpty(newText) && !mIsQueryTextCleared) {
            mResult.clear();
            mBackgroundMask.setVisibility(View.GONE);
            searchAndAddToResultMap(newText, mResult);
            mResultContainer.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            // With no matches the empty view replaces the result list and its animation plays.
            if (mResult.isEmpty()) {
                mResultListView.setVisibility(View.GONE);
                mEmptyContainer.setVisibility(View.VISIBLE);
                mImg.playAnimation();
            } else {
                mEmptyContainer.setVisibility(View.GONE);
                mResultListView.setVisibility(View.VISIBLE);
            }
        } else if (mIsRestoreFlag) {
            mResult.clear();
            mBackgroundMask.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mResultContainer.setVisibility(View.GONE);
        }
        // The adapter always receives the same list instance that mResult holds.
        mResultAdapter.setDatas(mResult);
        mResultAdapter.notifyDataSetChanged();
    }

    /**
     * Collects the apps whose title matches the text, ordered by match position.
     */
    private void searchAndAddToResultMap(String text, List<MultiAppInfo> resultList) {
        // Each match gets its start and end index written onto the shared MultiAppInfo object, so
        // those objects carry the match range of the latest search.
        List<MultiAppInfo> sortDatas=MultiAppDataManager.getInstance().getRecommendMultiAppInfos();
        mSearchResultMap.clear();
        for (MultiAppInfo data : sortDatas) {
            int[] pos = StringsUtils.getMatchedIndex(data.getTitle(), text);
            // A null result or a start of -1 means the title does not match.
            if (pos != null && pos[0] != -1) {
                List<MultiAppInfo> list = mSearchResultMap.get(pos[0]);
                if (list == null) {
                    list = new ArrayList();
                    mSearchResultMap.put(pos[0], list);
                }
                data.setStartIndex(pos[0]);
                data.setEndIndex(pos[1]);
                list.add(data);
            }
        }

        // TreeMap keys come out in ascending order, so titles that match earlier come first and
        // matches at the same index keep their source order; for example, with "ap", a title
        // matching at 0 comes before one matching at 1.
        for (Map.Entry<Integer, List<MultiAppInfo>> entry : mSearchResultMap.entrySet()) {
            resultList.addAll(entry.getValue());
        }
    }

    private List<MultiAppInfo> sortData(List<MultiAppInfo> resultList) {
        Collections.sort(resultList, new Comparator<MultiAppInfo>() {
            @Override
            public int compare(MultiAppInfo first, MultiAppInfo second) {
                // create app in front
                if (first.isCreated() ^ second.isCreated()) {
                    return first.isCreated() ? -1 : 1;
                } else {
                    return 0;
                }
            }
        });
        return resultList;
    }

    /**
     * Returns true to consume a back press while search is open, collapsing the bar; otherwise it
     * returns false and the caller handles the back press.
     */
    public boolean onBack() {
        if (mIsSearchViewActivated) {
            mSearchView.changeStateWithAnimation(0);
            return true;
        }
        return false;
    }

    /**
     * Shows the spacer header, once set, as the first row above the preferences.
     */
    private static class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The single spacer view, or null before setHeader is called.
         */
        private View mHeader;

        /**
         * Notifying moves the item count from 0 to 1 so the spacer row appears.
         */
        void setHeader(View header) {
            mHeader = header;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every holder wraps the same view, which works because there is at most one row.
            return new RecyclerView.ViewHolder(mHeader) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // Either 0 or 1 rows, depending on whether a header has been set.
            return mHeader == null ? 0 : 1;
        }
    }
}
