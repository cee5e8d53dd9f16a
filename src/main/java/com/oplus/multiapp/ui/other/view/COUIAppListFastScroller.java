/*
 * Draws a draggable fast-scroll thumb over a RecyclerView, with an optional tip bubble showing the
 * current section name. As an item decoration it paints the thumb in onDrawOver, and a scroll
 * listener moves the thumb in proportion to the summed scroll offset. As a touch listener it
 * claims presses on the thumb and turns finger position into a jump to the matching alphabetical
 * section. Three state fields cooperate: mState (hidden, visible, dragging) written through
 * setState, mAnimationState for the alpha fade, and mPressAnimatorState for the press scale and
 * tip animation. Visible states schedule an auto-hide runnable on the view, and scrolling feeds
 * haptic ticks through a linear motor vibrator when one exists.
 */
package com.oplus.multiapp.ui.other.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.NonNull;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.animation.PathInterpolator;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coui.appcompat.vibrateutil.VibrateUtils;
import com.oplus.multiapp.R;
import com.oplus.multiapp.utils.LogUtils;
import com.oplus.os.LinearmotorVibrator;
import com.oplus.util.OplusContextUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

/**
 * Implementing both decoration and touch listener lets one object own drawing and input for the
 * same thumb geometry; the context given to the constructor must be an Activity, because drawing
 * casts it to one.
 */
public class COUIAppListFastScroller extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener
{
    private static final int ALPHA_TIME = 160;

    /**
     * Fade states for mShowHideAnimator; show() and hide() move between them, and AnimatorListener
     * settles IN or OUT when a fade finishes without being canceled. The same values are reused
     * for mPressAnimatorState.
     */
    private static final int ANIMATION_STATE_FADING_IN = 1;

    private static final int ANIMATION_STATE_FADING_OUT = 3;

    private static final int ANIMATION_STATE_IN = 2;

    private static final int ANIMATION_STATE_OUT = 0;

    /**
     * Drag axis; only DRAG_Y is ever set by the touch handlers, and only it triggers section
     * jumps.
     */
    private static final int DRAG_NONE = 0;

    private static final int DRAG_X = 1;

    private static final int DRAG_Y = 2;

    private static final String HEIGHT_ANIM_HOLDER = "HEIGHT_ANIM_HOLDER";

    private static final int HIDE_DELAY_AFTER_DRAGGING_MS = 2000;

    private static final int HIDE_DELAY_AFTER_VISIBLE_MS = 2000;

    private static final int HIDE_DURATION_MS = 160;

    /**
     * Secure setting read by isGestureNavigation; values 2 and 3 below count as gesture
     * navigation.
     */
    private static final String KEY_MODE_NAVIGATIONBAR_GESTURE = "hide_navigationbar_enable";

    private static final String MEDIUM_FONT = "sans-serif-medium";

    /**
     * The scroll listener updates the thumb only for adapters with more than this many items, so
     * short lists never show it from scrolling.
     */
    private static final int MIN_SHOW_SIZE = 16;

    /**
     * Drag speeds in px/s: below 70 there is no vibration, between 70 and 250 vibrations are
     * throttled by filterVibrator, and faster drags vibrate on every scroll callback.
     */
    private static final int MIN_VELOCITY_WEAK = 250;

    private static final int MIN_VELOCITY_WEAKEST = 70;

    /**
     * Minimum gap in ms between throttled vibrations, checked in filterVibrator.
     */
    private static final int MIN_VIBRATOR_TIME = 100;

    private static final int MODE_NAVIGATIONBAR_GESTURE = 2;

    private static final int MODE_NAVIGATIONBAR_GESTURE_EXT = 3;

    private static final int SCALE_TIME = 200;

    private static final int SCROLLBAR_FULL_OPAQUE = 255;

    private static final int SHOW_DURATION_MS = 160;

    /**
     * Values of mState; setState is the only writer.
     */
    private static final int STATE_DRAGGING = 2;

    private static final int STATE_HIDDEN = 0;

    private static final int STATE_VISIBLE = 1;

    private static final String TAG = "COUIAppListFastScroller";

    private static final String THUMB_TRANSLATE_X_HOLDER = "THUMB_TRANSLATE_X_HOLDER";

    /**
     * Multiplies the shadow paddings in isPointInsideVerticalThumb, shrinking the touch area
     * inward from the drawn thumb edges.
     */
    private static final float TOUCH_SCALE_FACTOR = 2.5F;

    private static final String WIDTH_ANIM_HOLDER = "WIDTH_ANIM_HOLDER";

    /**
     * Supplies the section list read by verticalScrollTo; it must be set and non-empty before a
     * drag moves.
     */
    private AlphabeticalAppsList mAppList;

    SearchViewBelowToolbarBehavior mBehavior;

    private Context mContext;

    private float mCurrentHeightScale = 1.0F;

    private float mCurrentThumbShadowX = 0.0F;

    private float mCurrentThumbShadowY = 0.0F;

    private float mCurrentThumbTranslateScaleX = 0.0F;

    private float mCurrentThumbTranslateX = 0.0F;

    private float mCurrentThumbTranslateY = 0.0F;

    private float mCurrentWidthScale = 1.0F;

    private final int mDefaultVerticalMarginEnd;

    private final int mDefaultVerticalThumbHeight;

    private final int mDefaultVerticalThumbWidth;

    private final String mDots;

    private int mDragState = DRAG_NONE;

    private AnimatorSet mPressAnimators = new AnimatorSet();

    private int mPressAnimatorState = ANIMATION_STATE_OUT;

    private int mHeaderCount;

    private PropertyValuesHolder mHeightScaleHolder;

    /**
     * Pressed-to-default height ratio, used as the press animation's target height scale.
     */
    private final float mHeightEndScale;

    private boolean mIsReadyDraw;

    /**
     * Shared easing for the fade, press scale and tip alpha animators.
     */
    private final PathInterpolator mCommonInterpolator = new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);

    private int mMessageBackgroundHeight = 0;

    private final Drawable mMessageBackgroundDrawable;

    private final int mMessageBackgroundInternalPadding;

    private ValueAnimator mMessageAlphaAnimator;

    /**
     * Current tip alpha fraction 0..1; drawVerticalScrollbar skips the tip while it is 0.
     */
    private float mMessageAlphaAnimatedValue = 0.0F;

    private MessageAnimatorUpdateListener mMessageAnimatorUpdateListener;

    private final int mMessageBackgroundTopOffset;

    private final int mMessageMinimumWidth;

    private final int mMessageMaximumWidth;

    private final int mMessageMarginEnd;

    private final int mMessageTextPadding;

    private TextPaint mMessagePaint;

    private float mMessageTextShadowPaddingY = 0.0F;

    /**
     * Tip background width: text width plus paddings, raised to the minimum or reduced by
     * truncation in setMessage.
     */
    private float mMessageWidth;

    private boolean mNeedShowMessage;

    private int mNewState;

    private PressAnimatorListener mPressAnimatorListener;

    private final int mScaleEndVerticalThumbHeight;

    private final int mScaleEndVerticalThumbWidth;

    private final float mWidthEndScale;

    /**
     * Full section name last accepted by setMessage; mRealShowMessage is the possibly truncated
     * form that is actually drawn.
     */
    private String mMessage = "";

    private String mRealShowMessage = "";

    private boolean mIsThumbAlwaysShow = false;

    private RecyclerView mRecyclerView;

    private int mRecyclerViewHeight = 0;

    private int mRecyclerViewWidth = 0;

    /**
     * VelocityTracker settings: velocity is computed per 1000 ms, so in px/s, capped at 8000;
     * above mMidVelocityThreshold the direction argument passed to the vibrator becomes 0 instead
     * of 1.
     */
    private int mTrackerMaxVelocity = 8000;

    private int mLowVelocityThreshold = 3000;

    private int mMidVelocityThreshold = 6000;

    private int mTrackerPeriod = 1000;

    /**
     * Wall-clock ms of the last allowed throttled vibration, -1 until filterVibrator first runs.
     */
    private long lastVibratorTime = -1L;

    /**
     * Held as Object and cast at the call; obtained lazily by performAdaptiveFeedback.
     */
    private Object mLinearMotorVibrator = null;

    /**
     * Starts from the device check in the constructor and drops to false if no vibrator instance
     * can be obtained, after which performFeedback stops trying.
     */
    private boolean mHasMotorVibrator = true;

    private boolean mEnableAdaptiveVibrator = true;

    /**
     * Adapter section position of the last jump; verticalScrollTo scrolls only when the chosen
     * section differs from it.
     */
    private int mTargetPosition = 0;

    /**
     * Thumb center y at drag start; calculateScrollerTouchFraction measures finger travel from it.
     */
    private int mThumbInitCenterY = 0;

    private final int mScaleEndThumbTranslateX;

    private float mScaleEndThumbTranslateY = 0.0F;

    private final int mScrollbarMinimumRange;

    private final int mThumbDrawableBackgroundScaleCenterX;

    private final int mThumbDrawableBackgroundScaleCenterY;

    /**
     * Scroll range captured on the first updateScrollPosition and kept until
     * setAlphabeticalAppsList clears it, so thumb math uses a fixed content length.
     */
    private int mListContentLength = 0;

    private final Drawable mVerticalThumbDrawable;

    private final Drawable mVerticalThumbDrawableBackground;

    /**
     * Running vertical scroll offset summed from onScrolled deltas; reset at the top and replaced
     * with the view's real offset after data changes and drag moves, so drift does not build up.
     */
    private int mRealDy = 0;

    private int mOffsetY;

    private OnDraggingListener mOnDraggingListener;

    private PropertyValuesHolder mWidthScaleHolder;

    /**
     * True only when content is long enough and drawing is enabled; onDrawOver draws nothing while
     * false.
     */
    private boolean mNeedVerticalScrollbar = false;

    /**
     * Thumb center y in RecyclerView coordinates, written by updateScrollPosition and
     * updateScrollPositionInDragging.
     */
    private int mVerticalThumbCenterY;

    private float mVerticalDragY;

    private PropertyValuesHolder mThumbTranslateXHolder;

    private ValueAnimator mThumbScaleAnimator;

    private ThumbScaleAnimatorUpdateListener mThumbScaleAnimatorUpdateListener;

    private VelocityTracker mVelocityTracker;

    private int mVibrateLevel;

    private int mState = STATE_HIDDEN;

    private int mThumbTopMargin;

    private int mThumbBottomMargin;

    private int mMessageBackgroundShadowPaddingEnd = 0;

    private int mThumbBackgroundShadowPaddingEnd = 0;

    private int mMessageBackgroundShadowPaddingTop = 0;

    private int mThumbBackgroundShadowPaddingTop = 0;

    private boolean up;

    private float mTextWidth;

    private float mTextX;

    private float mTextY;

    private float mVibrateIntensity = 1.0F;

    /**
     * Shared output of getVerticalRange: [0] is the track top and [1] the track bottom; every call
     * overwrites it, so callers read it before calling again.
     */
    private final int[] mVerticalRange = new int[2];

    /**
     * Runs 0 to 1 to show and back toward 0 to hide; its value is the thumb alpha fraction.
     */
    final ValueAnimator mShowHideAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);

    int mAnimationState = ANIMATION_STATE_OUT;

    /**
     * Posted on the RecyclerView by resetHideDelay and removed by cancelHide.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            // While the thumb is set to always show, or held by a drag, a pending hide does
            // nothing; the drag's end schedules its own.
            if (!mIsThumbAlwaysShow && mState != STATE_DRAGGING) {
                hide(HIDE_DURATION_MS);
            }
        }
    };

    /**
     * Keeps the thumb in step with list scrolling and triggers scroll haptics.
     */
    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        private int getAppListSize() {
            RecyclerView listView = mRecyclerView;
            if (listView != null && listView.getAdapter() != null) {
                return listView.getAdapter().getItemCount();
            }
            return 0;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            mNewState = scrollState;
            // Idle schedules a hide after 2 s. Any scrolling cancels a pending hide, so
            // the thumb stays while the list moves.
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                resetHideDelay(HIDE_DELAY_AFTER_VISIBLE_MS);
            } else {
                cancelHide();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Deltas are summed instead of asking the view for its offset each time; when the real
            // offset reads 0 the sum is reset, discarding drift at the top.
            mRealDy = mRealDy + dy;
            if (recyclerView.computeVerticalScrollOffset() == 0) {
                reSetDy();
            }
            // Runs on every onScrolled call, whatever caused the scroll, so drag speed can tick
            // the vibrator.
            performFeedback();
            // While dragging the finger positions the thumb, so scroll updates are skipped then;
            // zero deltas and lists of 16 items or fewer are skipped too.
            if (mState != STATE_DRAGGING && dy != 0 && getAppListSize() > MIN_SHOW_SIZE) {
                updateScrollPosition(recyclerView.computeHorizontalScrollOffset(), mRealDy);
            }
        }
    };

    /**
     * After the whole data set changes the summed offset is stale, so it is re-read from the view
     * after the next layout.
     */
    private final RecyclerView.AdapterDataObserver mDataObserver =
            new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    setRealDy();
                }
            };

    float mLastTouchY = 0.0f;

    /**
     * Reads all sizes and drawables from resources and builds the paint and animators before
     * attaching, since attaching makes the object live on the view.
     */
    public COUIAppListFastScroller(RecyclerView recyclerView, Context context) {
        mContext = context;
        Resources resources = context.getResources();
        mDefaultVerticalThumbWidth = resources.getDimensionPixelOffset(2131165788);
        mDefaultVerticalThumbHeight = resources.getDimensionPixelOffset(2131165786);
        mDefaultVerticalMarginEnd = resources.getDimensionPixelOffset(2131165787);
        mScaleEndVerticalThumbWidth = resources.getDimensionPixelOffset(2131165804);
        mScaleEndVerticalThumbHeight = resources.getDimensionPixelOffset(2131165803);
        mThumbDrawableBackgroundScaleCenterX = resources.getDimensionPixelOffset(2131165781);
        mThumbBackgroundShadowPaddingEnd = resources.getDimensionPixelOffset(2131165805);
        mThumbBackgroundShadowPaddingTop = resources.getDimensionPixelOffset(2131165806);
        // The vertical pivot for scaling is the middle of the default thumb height.
        mThumbDrawableBackgroundScaleCenterY = mDefaultVerticalThumbHeight / 2;
        // Scales the default thumb size to the pressed size; for example a default width of 8 px
        // and a pressed width of 12 px give a width scale of 1.5.
        mWidthEndScale = (float) mScaleEndVerticalThumbWidth / (float) mDefaultVerticalThumbWidth;
        mHeightEndScale = (float) mScaleEndVerticalThumbHeight / (float) mDefaultVerticalThumbHeight;
        mVerticalThumbDrawableBackground = context.getDrawable(2131231383);
        mVerticalThumbDrawableBackground.setBounds(0, 0, mDefaultVerticalThumbWidth, mDefaultVerticalThumbHeight);
        mVerticalThumbDrawableBackground.setAlpha(SCROLLBAR_FULL_OPAQUE);
        mVerticalThumbDrawable = context.getDrawable(2131231384);
        mScaleEndThumbTranslateX = resources.getDimensionPixelOffset(2131165784);
        mScaleEndThumbTranslateY = resources.getDimensionPixelOffset(2131165785);
        mCurrentThumbShadowY = resources.getDimensionPixelOffset(2131165783);
        mCurrentThumbShadowX = resources.getDimensionPixelOffset(2131165782);
        int innerThumbWidth = resources.getDimensionPixelOffset(2131165811);
        int innerThumbHeight = resources.getDimensionPixelOffset(2131165810);
        // center the inner thumb inside the thumb background
        int innerThumbLeft = (mDefaultVerticalThumbWidth - innerThumbWidth) / 2;
        int innerThumbTop = (mDefaultVerticalThumbHeight - innerThumbHeight) / 2;
        mVerticalThumbDrawable.setBounds(innerThumbLeft, innerThumbTop, innerThumbLeft + innerThumbWidth, innerThumbTop + innerThumbHeight);
        mVerticalThumbDrawable.setAlpha(SCROLLBAR_FULL_OPAQUE);
        mMessageBackgroundDrawable = context.getDrawable(2131231382);
        // The tip starts fully transparent, as does its text paint, and only appears through the
        // tip alpha animator.
        mMessageBackgroundDrawable.setAlpha(0);
        mMessageTextPadding = resources.getDimensionPixelOffset(2131165799);
        mMessageBackgroundInternalPadding = resources.getDimensionPixelOffset(2131165792);
        mMessageBackgroundTopOffset = resources.getDimensionPixelOffset(2131165793);
        mMessageBackgroundHeight = resources.getDimensionPixelOffset(2131165795);
        mMessageBackgroundShadowPaddingEnd = resources.getDimensionPixelOffset(2131165797);
        mMessageBackgroundShadowPaddingTop = resources.getDimensionPixelOffset(2131165798);
        mMessageTextShadowPaddingY = resources.getDimensionPixelOffset(2131165800);
        mMessageMaximumWidth = resources.getDimensionPixelOffset(2131165790);
        mMessageMinimumWidth = resources.getDimensionPixelOffset(2131165796);
        mMessageMarginEnd = resources.getDimensionPixelOffset(2131165794);
        mDots = context.getString(2131820688);
        mScrollbarMinimumRange = resources.getDimensionPixelOffset(2131165802);
        mThumbTopMargin = resources.getDimensionPixelOffset(2131165808);
        mThumbBottomMargin = resources.getDimensionPixelOffset(2131165807);
        // Initial guess whether a linear motor exists; performAdaptiveFeedback corrects it once it
        // tries to obtain the vibrator.
        mHasMotorVibrator = VibrateUtils.isLinearMotorVersion(context);
        initMessagePaint(context);
        initAnimators();
        attachToRecyclerView(recyclerView);
    }

    /**
     * Maps finger y to a 0..1 fraction of the usable track, measured from the thumb center at drag
     * start. With track 12..980, a 40 px thumb and start center 32, the usable length is 928, so a
     * touch at 496 moves 464 and gives 0.5; touches beyond either end clamp to 0 or 1.
     */
    private float calculateScrollerTouchFraction(float touchScrollY) {
        float moveDistance = (touchScrollY - (float) mThumbInitCenterY);
        int[] scrollerRange = getVerticalRange();
        float visibleScrollerLength = scrollerRange[1] - scrollerRange[0] - mDefaultVerticalThumbHeight;
        moveDistance = Math.max(0.0f, Math.min(visibleScrollerLength, moveDistance));
        return moveDistance / visibleScrollerLength;
    }

    private void cancelHide() {
        mRecyclerView.removeCallbacks(mHideRunnable);
    }

    /**
     * Feeds the drag velocity used by performAdaptiveFeedback: a fresh tracker on each down,
     * samples on move, and release on up or cancel, so no tracker exists between gestures.
     */
    private void computeVelocityWithTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initOrResetVelocityTracker();
                mVelocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                initVelocityTrackerIfNotExists();
                mVelocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                break;
        }
    }

    /**
     * Undoes setupCallbacks on the old view; the adapter observer is unregistered only from the
     * adapter the view holds now.
     */
    private void destroyCallbacks() {
        mRecyclerView.removeItemDecoration(this);
        mRecyclerView.removeOnItemTouchListener(this);
        mRecyclerView.removeOnScrollListener(mOnScrollListener);
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().unregisterAdapterDataObserver(mDataObserver);
        }
        cancelHide();
    }

    /**
     * Draws the thumb background, the inner thumb and, when enabled and not fully transparent, the
     * tip bubble; all offsets and scales come from fields the animators update.
     */
    private void drawVerticalScrollbar(Canvas canvas) {
        // mutate keeps the alpha changes made on these drawables from spreading to other users of
        // the same resource.
        mVerticalThumbDrawableBackground.mutate();
        mVerticalThumbDrawable.mutate();
        final int dockingHeight = mContext.getResources().getDimensionPixelSize(2131165979);
        // Under gesture navigation with a non-zero offset, the thumb is shifted up by the
        // navigation bar inset minus a fixed docking height.
        int verticalMissedHeight = getFootViewHeight((Activity) mContext) - dockingHeight;
        float x;
        int y;
        if (mRealDy != 0 && isGestureNavigation(mContext)) {
            y = mVerticalThumbCenterY - (mDefaultVerticalThumbHeight / 2) - verticalMissedHeight + mThumbBackgroundShadowPaddingTop;
        } else {
            y = mVerticalThumbCenterY - (mDefaultVerticalThumbHeight / 2) + mThumbBackgroundShadowPaddingTop;
        }
        // The tip top sits above the thumb center by half the pressed thumb height plus a top
        // offset, so the tip lines up with the enlarged thumb.
        float tipTopY = mVerticalThumbCenterY - (mScaleEndVerticalThumbHeight / 2.0f) - mMessageBackgroundTopOffset + mMessageBackgroundShadowPaddingTop;
        float savedThumbOffset = -mCurrentThumbTranslateY;
        float savedThumbShadowOffset = -mCurrentThumbShadowY;
        float savedTipShadowOffset = -mMessageTextShadowPaddingY;
        int thumbWidth;
        float tipScaleCenterX;
        float thumbTranslateX;
        float thumbShadowOffsetX;
        // The translation named thumbWidth is the thumb's left edge: in RTL it hugs the left side,
        // in LTR the right side less the margin, and the tip is placed further inward by its own
        // width.
        if (isLayoutRTL()) {
            thumbWidth = mDefaultVerticalMarginEnd - mThumbBackgroundShadowPaddingEnd;
            x = mDefaultVerticalMarginEnd + mScaleEndVerticalThumbWidth + mMessageMarginEnd - mMessageBackgroundShadowPaddingEnd;
            thumbShadowOffsetX = -mCurrentThumbShadowX;
            thumbTranslateX = 0;
            tipScaleCenterX = mThumbDrawableBackgroundScaleCenterX - thumbWidth;
        } else {
            thumbWidth = mRecyclerViewWidth - mDefaultVerticalThumbWidth - mDefaultVerticalMarginEnd + mThumbBackgroundShadowPaddingEnd;
            x = mRecyclerViewWidth - mMessageWidth - mScaleEndVerticalThumbWidth - mDefaultVerticalMarginEnd - mMessageMarginEnd + mMessageBackgroundShadowPaddingEnd;
            thumbShadowOffsetX = mCurrentThumbShadowX;
            thumbTranslateX = -mCurrentThumbTranslateX;
            tipScaleCenterX = mRecyclerViewWidth - thumbWidth - mThumbDrawableBackgroundScaleCenterX;
        }
        // The background is scaled inside its own save so the shadow and slide offsets below apply
        // only to the inner thumb; both scale around the same pivot.
        int restoreCount = canvas.save();
        canvas.translate(thumbWidth, y);
        int saveCount = canvas.save();
        canvas.scale(mCurrentWidthScale, mCurrentHeightScale, tipScaleCenterX, mThumbDrawableBackgroundScaleCenterY);
        mVerticalThumbDrawableBackground.draw(canvas);
        canvas.restoreToCount(saveCount);
        canvas.translate(thumbShadowOffsetX, savedThumbShadowOffset);
        canvas.translate(thumbTranslateX, savedThumbOffset);
        canvas.scale(mCurrentWidthScale, mCurrentHeightScale, tipScaleCenterX, mThumbDrawableBackgroundScaleCenterY);
        mVerticalThumbDrawable.draw(canvas);
        canvas.restoreToCount(restoreCount);
        if (mNeedShowMessage && mMessageAlphaAnimatedValue != 0) {
            saveCount = canvas.save();
            canvas.translate(x, tipTopY);
            mMessageBackgroundDrawable.draw(canvas);
            canvas.translate(0, savedTipShadowOffset);
            canvas.drawText(mRealShowMessage, mTextX, mTextY, mMessagePaint);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Retargets every press animation from its current value, so releasing midway reverses
     * smoothly instead of jumping; tip alpha is retargeted only when the tip is part of the set.
     */
    private void executePressAnimator(boolean press) {
        mWidthScaleHolder.setFloatValues(mCurrentWidthScale, press ? mWidthEndScale : 1.0f);
        mHeightScaleHolder.setFloatValues(mCurrentHeightScale, press ? mHeightEndScale : 1.0f);
        mThumbTranslateXHolder.setFloatValues(mCurrentThumbTranslateScaleX, press ? 1.0f : 0.0f);
        if (mNeedShowMessage) {
            mMessageAlphaAnimator.setFloatValues(mMessageAlphaAnimatedValue, press ? 1.0f : 0.0f);
        }
        mPressAnimators.start();
    }

    /**
     * Returns true to suppress a vibration that follows the last allowed one by under 100 ms; the
     * first call and any call after the gap record the current time and allow it.
     */
    private boolean filterVibrator() {
        boolean result = false;
        if (lastVibratorTime == -1) {
            lastVibratorTime = System.currentTimeMillis();
            result = false;
        } else if (System.currentTimeMillis() - lastVibratorTime < MIN_VIBRATOR_TIME) {
            result = true;
        } else {
            lastVibratorTime = System.currentTimeMillis();
            result = false;
        }
        return result;
    }

    /**
     * Returns the navigation bar bottom inset only under gesture navigation, otherwise 0, and 0
     * for a null activity.
     */
    public static int getFootViewHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        int result = 0;
        // 确定哪种类型
        boolean isGesture = isGestureNavigation(activity);
        if (isGesture) {
            result += getNavigationBarHeightCurrent(activity);
        }
        return result;
    }

    /**
     * Uses current window metrics, which need API level 30 or later.
     */
    public static int getNavigationBarHeightCurrent(Activity activity) {
        return activity.getWindowManager().getCurrentWindowMetrics().getWindowInsets().getInsets(WindowInsets.Type.navigationBars()).bottom;
    }

    /**
     * The track top adds the shadow padding to the top margin; the track bottom is the view height
     * minus the bottom margin.
     */
    private int[] getVerticalRange() {
        mVerticalRange[0] = mThumbTopMargin + mThumbBackgroundShadowPaddingTop;
        mVerticalRange[1] = mRecyclerViewHeight - mThumbBottomMargin;
        return mVerticalRange;
    }

    /**
     * Three property holders drive one scale animator so width, height and slide stay in sync;
     * their placeholder values are replaced in executePressAnimator before each start.
     */
    private void initAnimators() {
        mShowHideAnimator.addListener(new AnimatorListener());
        mShowHideAnimator.addUpdateListener(new AnimatorUpdater());
        mShowHideAnimator.setInterpolator(mCommonInterpolator);
        mThumbScaleAnimatorUpdateListener = new ThumbScaleAnimatorUpdateListener();
        mPressAnimatorListener = new PressAnimatorListener();
        mMessageAnimatorUpdateListener = new MessageAnimatorUpdateListener();
        mWidthScaleHolder = PropertyValuesHolder.ofFloat(WIDTH_ANIM_HOLDER, 0.0f, 0.0f);
        mHeightScaleHolder = PropertyValuesHolder.ofFloat(HEIGHT_ANIM_HOLDER, 0.0f, 0.0f);
        mThumbTranslateXHolder = PropertyValuesHolder.ofFloat(THUMB_TRANSLATE_X_HOLDER, 0.0f, 0.0f);
        mThumbScaleAnimator = ValueAnimator.ofPropertyValuesHolder(mWidthScaleHolder, mHeightScaleHolder, mThumbTranslateXHolder);
        mThumbScaleAnimator.setDuration(SCALE_TIME);
        mThumbScaleAnimator.setInterpolator(mCommonInterpolator);
        mThumbScaleAnimator.addUpdateListener(mThumbScaleAnimatorUpdateListener);
        mMessageAlphaAnimator = ValueAnimator.ofFloat();
        mMessageAlphaAnimator.addUpdateListener(mMessageAnimatorUpdateListener);
        mMessageAlphaAnimator.setDuration(ALPHA_TIME);
        mMessageAlphaAnimator.setInterpolator(mCommonInterpolator);
        // Builds the first press set without the tip animator, matching mNeedShowMessage starting
        // false.
        resetPressAnimator(false);
    }

    private void initMessagePaint(Context context) {
        mMessagePaint = new TextPaint();
        mMessagePaint.setAntiAlias(true);
        mMessagePaint.setTextSize(context.getResources().getDimensionPixelSize(2131165801));
        mMessagePaint.setTypeface(Typeface.create(MEDIUM_FONT, Typeface.NORMAL));
        mMessagePaint.setColor(OplusContextUtil.getAttrColor(context, R.attr.colorOnPrimary));
        mMessagePaint.setAlpha(0);
        Paint.FontMetrics fontMetrics = mMessagePaint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // Baseline that centers the text in a box as tall as the pressed thumb: with font top -20
        // and bottom 5 (height 25) and a 60 px box, the baseline is 37.5, so the text spans 17.5
        // to 42.5 around the middle at 30.
        mTextY = (fontHeight + mScaleEndVerticalThumbHeight) / 2.0f - fontMetrics.bottom;
    }

    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Reads the navigation mode from secure settings with default 0; a null context gives false.
     */
    public static boolean isGestureNavigation(Context context) {
        boolean result = false;
        if (context == null) {
            return false;
        }
        int mode = Settings.Secure.getInt(context.getContentResolver(), KEY_MODE_NAVIGATIONBAR_GESTURE, 0);
        if (mode == MODE_NAVIGATIONBAR_GESTURE || mode == MODE_NAVIGATIONBAR_GESTURE_EXT) {
            result = true;
        }
        return result;
    }

    private boolean isLayoutRTL() {
        return ViewCompat.getLayoutDirection(mRecyclerView) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Releases the press look: a running press-in is canceled and falls through to start the
     * reverse, a finished one just reverses, and out or already fading out are left alone.
     */
    private void letGo() {
        switch (mPressAnimatorState) {
            case ANIMATION_STATE_OUT:
                break;
            case ANIMATION_STATE_FADING_IN:
                mPressAnimators.cancel();
            case ANIMATION_STATE_IN:
                mPressAnimatorState = ANIMATION_STATE_FADING_OUT;
                executePressAnimator(false);
                break;
            default:
                break;
        }
    }

    /**
     * Lazily obtains the vibrator, then ticks it with strength derived from the current vertical
     * drag velocity. Under 70 px/s nothing vibrates, 70 to 250 is limited to one tick per 100 ms,
     * faster ticks every call. Without a tracker, which exists only during a touch gesture,
     * nothing vibrates.
     */
    private boolean performAdaptiveFeedback() {
        if (mLinearMotorVibrator == null) {
            mLinearMotorVibrator = VibrateUtils.getLinearMotorVibrator(mRecyclerView.getContext());
            mHasMotorVibrator = (mLinearMotorVibrator != null);
        }

        if (mLinearMotorVibrator != null && mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(mTrackerPeriod, mTrackerMaxVelocity);
            int absVelocity = (int) Math.abs(mVelocityTracker.getYVelocity());
            int velocityDireciton = 1;
            if (absVelocity > mMidVelocityThreshold) {
                velocityDireciton = 0;
            }

            if (absVelocity > MIN_VELOCITY_WEAKEST && absVelocity < MIN_VELOCITY_WEAK) {
                if (filterVibrator()) {
                    return true;
                }
            } else if (absVelocity < MIN_VELOCITY_WEAKEST) {
                return true;
            }

            VibrateUtils.setLinearMotorVibratorStrength((LinearmotorVibrator) mLinearMotorVibrator, velocityDireciton, absVelocity, mTrackerMaxVelocity, 1200, 1600, mVibrateLevel, mVibrateIntensity);
            return true;
        }
        return false;
    }

    /**
     * Vibration runs only while a motor is known and adaptive feedback is enabled.
     */
    private void performFeedback() {
        if (mHasMotorVibrator && mEnableAdaptiveVibrator) {
            performAdaptiveFeedback();
            return;
        }
    }

    /**
     * Mirrors letGo: a fading-out press is canceled and falls through to restart toward pressed,
     * while in or fading in is left alone.
     */
    private void press() {
        switch (mPressAnimatorState) {
            case ANIMATION_STATE_FADING_OUT:
                mPressAnimators.cancel();
            case ANIMATION_STATE_OUT:
                mPressAnimatorState = ANIMATION_STATE_FADING_IN;
                executePressAnimator(true);
                break;
            default:
                break;
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Replaces any pending hide with one after delay ms; with always-show on, only the cancel
     * happens.
     */
    private void resetHideDelay(int delay) {
        cancelHide();
        if (!mIsThumbAlwaysShow) {
            mRecyclerView.postDelayed(mHideRunnable, delay);
        }
    }

    /**
     * A fresh set is built because the tip animator's membership changes with needShowMessage;
     * when present, both animators start together.
     */
    private void resetPressAnimator(boolean needShowMessage) {
        mPressAnimators = new AnimatorSet();
        mPressAnimators.play(mThumbScaleAnimator);
        mPressAnimators.addListener(mPressAnimatorListener);
        if (needShowMessage) {
            mPressAnimators.playTogether(mMessageAlphaAnimator);
        }
    }

    /**
     * Deferred to the next layout so the offset reflects the changed data; the alive flag is not
     * checked.
     */
    private void setRealDy() {
        runOnceAfterLayout(mRecyclerView, alive -> {
            mRealDy = mRecyclerView.computeVerticalScrollOffset();
        });
    }

    /**
     * Registers the decoration, touch and scroll hooks plus a haptic observer tied to window
     * attach; the data observer goes only to the adapter present now, so an adapter set later is
     * not observed.
     */
    private void setupCallbacks() {
        mRecyclerView.addItemDecoration(this);
        mRecyclerView.addOnItemTouchListener(this);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mRecyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                VibrateUtils.registerHapticObserver(mRecyclerView.getContext());
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                VibrateUtils.unRegisterHapticObserver();
                cancelHide();
            }
        });
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().registerAdapterDataObserver(mDataObserver);
        }
    }

    /**
     * Starts or resumes fading in from the current alpha; a running fade-out is canceled and falls
     * through. For example at alpha 0.4 the animator runs 0.4 to 1 over 160 ms.
     */
    private void show() {
        switch (mAnimationState) {
            case ANIMATION_STATE_FADING_OUT:
                mShowHideAnimator.cancel();
            case ANIMATION_STATE_OUT:
                mAnimationState = ANIMATION_STATE_FADING_IN;
                mShowHideAnimator.setFloatValues((float) mShowHideAnimator.getAnimatedValue(), 1.0f);
                mShowHideAnimator.setDuration(SHOW_DURATION_MS);
                mShowHideAnimator.start();
                break;
            default:
                break;
        }
    }

    /**
     * Picks the last section whose touch fraction is at or below the finger's fraction, so with
     * fractions 0, 0.3 and 0.6 a finger at 0.5 chooses the second. The list must be non-empty and
     * the layout manager a LinearLayoutManager.
     */
    private void verticalScrollTo(float y) {
        float base = calculateScrollerTouchFraction(y);
        List<AlphabeticalAppsList.FastScrollSectionInfo> fastScrollSectionInfoList = mAppList.getFastScrollSectionInfoList();
        AlphabeticalAppsList.FastScrollSectionInfo lastInfo = fastScrollSectionInfoList.get(0);
        Iterator<AlphabeticalAppsList.FastScrollSectionInfo> iterator = fastScrollSectionInfoList.iterator();
        while (iterator.hasNext()) {
            AlphabeticalAppsList.FastScrollSectionInfo info = iterator.next();
            if (info.getTouchFraction() > base) {
                break;
            }
            lastInfo = info;
        }
        // Scrolling only on a section change avoids repeating the same jump on every move; headers
        // shift the adapter position and mOffsetY sets the item's distance from the top.
        if (mTargetPosition != lastInfo.getFastScrollToPos()) {
            mTargetPosition = lastInfo.getFastScrollToPos();
            mRecyclerView.stopScroll();
            ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(mTargetPosition + mHeaderCount, mOffsetY);
            setMessage(lastInfo.getSectionName());
        }
        mVerticalDragY = y;
    }

    /**
     * Passing the current view does nothing; a new view detaches the old one first, and null only
     * detaches.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView == recyclerView) {
            return;
        }
        if (mRecyclerView != null) {
            destroyCallbacks();
        }
        mRecyclerView = recyclerView;
        if (mRecyclerView != null) {
            setupCallbacks();
        }
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean getNeedShowMessage() {
        return mNeedShowMessage;
    }

    public String getRealShowMessage() {
        return mRealShowMessage;
    }

    public boolean getThumbAlwaysShow() {
        return mIsThumbAlwaysShow;
    }

    public int getThumbBottomMargin() {
        return mThumbBottomMargin;
    }

    /**
     * Captures the thumb center at the top of the track, offset by the top padding; skipped while
     * the content has no scroll range, keeping the old value.
     */
    void updateThumbInitCenterY() {
        int[] range = getVerticalRange();
        int scrollRange = mRecyclerView.computeVerticalScrollRange();
        if (scrollRange == 0) {
            return;
        }
        mThumbInitCenterY = mRecyclerView.getPaddingTop() + range[0] + mDefaultVerticalThumbHeight / 2;
    }

    public int getThumbTopMargin() {
        return mThumbTopMargin;
    }

    /**
     * Returns the background drawable, not the inner thumb.
     */
    Drawable getVerticalThumbDrawable() {
        return mVerticalThumbDrawableBackground;
    }

    public void hide() {
        hide(HIDE_DURATION_MS);
    }

    public boolean isDragging() {
        return mState == STATE_DRAGGING;
    }

    /**
     * Hit test with the shadow padding inset by TOUCH_SCALE_FACTOR. With width 1080, thumb 40,
     * margin 8 and shadow 4, the left edge is 1042 and any x right of it counts; RTL mirrors this.
     * Vertically the band is the thumb height shrunk by 2.5 times the top shadow on each side.
     */
    boolean isPointInsideVerticalThumb(float x, float y) {
        float left = mRecyclerViewWidth - mDefaultVerticalThumbWidth - mDefaultVerticalMarginEnd + mThumbBackgroundShadowPaddingEnd * TOUCH_SCALE_FACTOR;
        boolean slopLeft = x >= left;
        if (isLayoutRTL()) {
            slopLeft = x <= mDefaultVerticalThumbWidth + mDefaultVerticalMarginEnd - mThumbBackgroundShadowPaddingEnd * TOUCH_SCALE_FACTOR;
        }
        boolean inThumbVerticalBound = (y >= mVerticalThumbCenterY - mDefaultVerticalThumbHeight / 2.0f + mThumbBackgroundShadowPaddingTop * TOUCH_SCALE_FACTOR) && (y <= mVerticalThumbCenterY + mDefaultVerticalThumbHeight / 2.0f - mThumbBackgroundShadowPaddingTop * TOUCH_SCALE_FACTOR);
        return (slopLeft && inThumbVerticalBound);
    }

    public boolean isVisible() {
        return mState == STATE_VISIBLE;
    }

    /**
     * A size change only records the new size and forces the hidden state, skipping drawing for
     * this frame.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mRecyclerViewWidth != mRecyclerView.getWidth() || mRecyclerViewHeight != mRecyclerView.getHeight()) {
            mRecyclerViewWidth = mRecyclerView.getWidth();
            mRecyclerViewHeight = mRecyclerView.getHeight();
            setState(STATE_HIDDEN);
            return;
        }
        if (mAnimationState != ANIMATION_STATE_OUT && mNeedVerticalScrollbar) {
            drawVerticalScrollbar(c);
        }
    }

    /**
     * Claims the gesture only for a down on the visible thumb, then every event while dragging, so
     * the list itself does not scroll under the finger.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView parent, MotionEvent event) {
        boolean handled = false;
        if (mState == STATE_VISIBLE) {
            boolean insideVerticalThumb = isPointInsideVerticalThumb(event.getX(), event.getY());
            if (event.getAction() == MotionEvent.ACTION_DOWN && insideVerticalThumb) {
                mDragState = DRAG_Y;
                mVerticalDragY = (int) event.getY();
                setState(STATE_DRAGGING);
                handled = true;
            }
        } else if (mState == STATE_DRAGGING) {
            handled = true;
        }

        return handled;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Hidden ignores all events. A down on the thumb starts a drag and records the start center,
     * up or cancel ends it, and moves while dragging place the thumb, jump sections and resync
     * mRealDy.
     */
    @Override
    public void onTouchEvent(RecyclerView parent, MotionEvent event) {
        boolean inThumbBounds;
        if (mState == STATE_HIDDEN) {
            return;
        }
        if (mEnableAdaptiveVibrator) {
            computeVelocityWithTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            inThumbBounds = isPointInsideVerticalThumb(event.getX(), event.getY());
            this.mLastTouchY = event.getY();
            if (inThumbBounds) {
                mDragState = DRAG_Y;
                mVerticalDragY = (int) event.getY();
                setState(STATE_DRAGGING);
                updateThumbInitCenterY();
                return;
            }
            return;
        } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && mState == STATE_DRAGGING) {
            mVerticalDragY = 0.0f;
            setState(STATE_VISIBLE);
            mDragState = DRAG_NONE;
            return;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mState == STATE_DRAGGING) {
                // Restarts the fade-in if the thumb was fading out during the drag.
                show();
                updateScrollPositionInDragging(event.getX(), event.getY());
                if (mDragState == DRAG_Y) {
                    verticalScrollTo(event.getY());
                }
                // The jump moved the list, so the summed offset is replaced with the real one for
                // later scroll deltas.
                mRealDy = parent.computeVerticalScrollOffset();
                return;
            }
            return;
        }
    }

    /**
     * Clears the summed offset; the scroll listener calls it when the list reaches the top.
     */
    public void reSetDy() {
        this.mRealDy = 0;
    }

    /**
     * Invalidating the view makes it call onDrawOver again.
     */
    void requestRedraw() {
        mRecyclerView.invalidate();
    }

    /**
     * Runs task once on the next global layout and forces one with requestLayout. The listener
     * removes itself through the original observer or, if that died, the view's current one; task
     * receives whether it could. Returns false without scheduling when no live observer exists.
     */
    public boolean runOnceAfterLayout(@NonNull View view, @NonNull Consumer<Boolean> task) {
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver == null) {
            return false;
        }
        if (!viewTreeObserver.isAlive()) {
            return false;
        }
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                ViewTreeObserver observer = viewTreeObserver;
                boolean alive = observer.isAlive();
                if (!alive) {
                    observer = view.getViewTreeObserver();
                    if (observer != null) {
                        alive = observer.isAlive();
                    }
                }
                if (alive) {
                    observer.removeOnGlobalLayoutListener(this);
                }
                task.accept(alive);
            }
        });
        view.requestLayout();
        return true;
    }

    /**
     * Clearing the cached length makes the next updateScrollPosition re-read the scroll range for
     * the new list.
     */
    public void setAlphabeticalAppsList(AlphabeticalAppsList appList) {
        mAppList = appList;
        mListContentLength = 0;
    }

    public void setBehave(SearchViewBelowToolbarBehavior behavior) {
        mBehavior = behavior;
    }

    public void setEnableAdaptiveVibrator(boolean enable) {
        mEnableAdaptiveVibrator = enable;
    }

    public void setHeaderCount(int headerCount) {
        mHeaderCount = headerCount;
    }

    /**
     * Ignores null, unchanged or blank text. Too-wide text drops one trailing character at a time
     * and appends the ellipsis string until it fits or one character is left; narrow text grows
     * the bubble to the minimum width, and text is centered either way.
     */
    public void setMessage(String message) {
        if (message != null && !message.equals(mMessage) && !message.trim().equals("")) {
            mMessage = message;
            mRealShowMessage = message;
            mTextWidth = mMessagePaint.measureText(mRealShowMessage);
            mMessageWidth = mTextWidth + mMessageTextPadding + mMessageBackgroundInternalPadding;
            if (mMessageWidth > mMessageMaximumWidth) {
                for (int i = 1; i < mMessage.length(); ++i) {
                    mRealShowMessage = mMessage.substring(0, (mMessage.length() - i)) + mDots;
                    mTextWidth = mMessagePaint.measureText(mRealShowMessage);
                    mMessageWidth = mTextWidth + mMessageTextPadding + mMessageBackgroundInternalPadding;
                    if (mMessageWidth <= mMessageMaximumWidth) {
                        break;
                    }
                }
            } else if (mMessageWidth < mMessageMinimumWidth) {
                mMessageWidth = mMessageMinimumWidth;
            }
            mMessageBackgroundDrawable.setBounds(0, 0, (int) mMessageWidth, mMessageBackgroundHeight);
            mTextX = (mMessageWidth - mTextWidth) / 2.0f;
            requestRedraw();
        }
    }

    /**
     * Rebuilds the press set to add or drop the tip animator, and redraws so the tip shows or
     * vanishes.
     */
    public void setNeedShowMessage(boolean needShowMessage) {
        if (mNeedShowMessage != needShowMessage) {
            resetPressAnimator(needShowMessage);
            mNeedShowMessage = needShowMessage;
            requestRedraw();
        }
    }

    public void setOffsetY(int offsetY) {
        mOffsetY = offsetY;
    }

    public void setOnDraggingListener(OnDraggingListener onDraggingListener) {
        mOnDraggingListener = onDraggingListener;
    }

    /**
     * Turning drawing off hides the bar on the next frame; turning it on only takes effect at the
     * next updateScrollPosition.
     */
    public void setReadyToDraw(boolean ready) {
        mIsReadyDraw = ready;
        if (!ready) {
            mNeedVerticalScrollbar = false;
            requestRedraw();
        }
    }

    /**
     * Transitions compare against the old mState, which is written last. Entering drag presses and
     * stops auto-hide, any non-hidden state fades in, and leaving drag schedules a hide in 2 s and
     * releases the press. Hidden only redraws and starts no fade.
     */
    void setState(int state) {
        if (state == STATE_DRAGGING && mState != STATE_DRAGGING) {
            press();
            cancelHide();
        }

        if (state == STATE_HIDDEN) {
            requestRedraw();
        } else {
            show();
        }

        if (mState == STATE_DRAGGING && state != STATE_DRAGGING) {
            resetHideDelay(HIDE_DELAY_AFTER_DRAGGING_MS);
            letGo();
        }
        mState = state;
    }

    /**
     * Turning always-show on cancels a pending hide; turning it off while visible schedules one.
     */
    public void setThumbAlwaysShow(boolean isAlwaysShow) {
        if (isAlwaysShow != mIsThumbAlwaysShow) {
            mIsThumbAlwaysShow = isAlwaysShow;
            if (mIsThumbAlwaysShow) {
                cancelHide();
            } else if (mState == STATE_VISIBLE) {
                resetHideDelay(HIDE_DELAY_AFTER_VISIBLE_MS);
            }
        }
    }

    public void setThumbBottomMargin(int bottomMargin) {
        mThumbBottomMargin = bottomMargin;
    }

    public void setThumbTopMargin(int topMargin) {
        mThumbTopMargin = topMargin;
    }

    public void setVibrateIntensity(float intensity) {
        mVibrateIntensity = intensity;
    }

    public void setVibrateLevel(int level) {
        mVibrateLevel = level;
    }

    /**
     * Moves the thumb in proportion to offsetY over the cached content length minus the padded
     * view height. With track 12..980 (968), a 40 px thumb, no padding, content 5000 and height
     * 1000, offset 2000 gives 968×0.5 + 12 + 20 = 516. The result is clamped to the track, and a
     * hidden or visible bar becomes visible.
     */
    void updateScrollPosition(int offsetX, int offsetY) {
        if (mRecyclerView == null) {
            LogUtils.w(TAG, "updateScrollPosition listView is null");
            return;
        }

        int[] range = getVerticalRange();
        int scrollRange = mRecyclerView.computeVerticalScrollRange();
        int scrollDiff = range[1] - range[0];
        // The bar is needed only when content exceeds the track, the view is at least the minimum
        // height and drawing was enabled.
        mNeedVerticalScrollbar = (scrollRange > scrollDiff) && (mRecyclerViewHeight >= mScrollbarMinimumRange) && mIsReadyDraw;

        if (mListContentLength == 0) {
            mListContentLength = scrollRange;
        }

        if (!mNeedVerticalScrollbar) {
            if (mState != STATE_HIDDEN) {
                setState(STATE_HIDDEN);
            }

            return;
        }
        if (scrollRange == 0) {
            return;
        }
        int paddingTop = mRecyclerView.getPaddingTop();
        int paddingBottom = mRecyclerView.getPaddingBottom();
        int listViewPaddingHeight = mRecyclerViewHeight - paddingTop - paddingBottom;
        mVerticalThumbCenterY = (int) Math.round((double) scrollDiff * ((double) offsetY / (double) (mListContentLength - listViewPaddingHeight)) + paddingTop + range[0] + mDefaultVerticalThumbHeight / 2);

        if (mVerticalThumbCenterY > range[1] - mDefaultVerticalThumbHeight / 2 - paddingBottom) {
            mVerticalThumbCenterY = range[1] - mDefaultVerticalThumbHeight / 2 - paddingBottom;
        }
        if (mVerticalThumbCenterY < range[0] + mDefaultVerticalThumbHeight / 2) {
            mVerticalThumbCenterY = range[0] + mDefaultVerticalThumbHeight / 2;
        }
        if (mState == STATE_HIDDEN || mState == STATE_VISIBLE) {
            setState(STATE_VISIBLE);
        }
    }

    /**
     * Puts the thumb center at the finger y clamped to the track; with track 12..980 and a 40 px
     * thumb it stays within 32..960.
     */
    void updateScrollPositionInDragging(float offsetX, float offsetY) {
        int[] range = getVerticalRange();
        mVerticalThumbCenterY = (int) Math.max(range[0] + mDefaultVerticalThumbHeight / 2, Math.min(offsetY, range[1] - mDefaultVerticalThumbHeight / 2));
        mRecyclerView.invalidate();
    }

    /**
     * Fades out from the current alpha over duration ms; a running fade-in is canceled and falls
     * through, while out or fading out are left alone.
     */
    private void hide(int duration) {
        switch (mAnimationState) {
            case ANIMATION_STATE_FADING_IN:
                mShowHideAnimator.cancel();
            case ANIMATION_STATE_IN:
                mAnimationState = ANIMATION_STATE_FADING_OUT;
                mShowHideAnimator.setFloatValues((float) mShowHideAnimator.getAnimatedValue(), 0.0f);
                mShowHideAnimator.setDuration(duration);
                mShowHideAnimator.start();
                break;
            default:
                break;
        }
    }

    /**
     * Settles the fade state when the show/hide animator ends. cancel() also ends an animator, so
     * the flag turns that end into a no-op and lets the replacing fade decide.
     */
    private class AnimatorListener extends AnimatorListenerAdapter {

        private boolean mCanceled;

        private AnimatorListener() {
            mCanceled = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mCanceled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (mCanceled) {
                mCanceled = false;
                return;
            }
            // An end value of 0 means a finished hide: the bar counts as out and mState becomes
            // hidden.
            if (((Float) (mShowHideAnimator.getAnimatedValue())).floatValue() == 0.0f) {
                mAnimationState = ANIMATION_STATE_OUT;
                setState(STATE_HIDDEN);
            } else {
                mAnimationState = ANIMATION_STATE_IN;
                requestRedraw();
            }
        }
    }

    /**
     * Scales thumb alpha with the fade value, so 0.5 gives 127.
     */
    private class AnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {

        private AnimatorUpdater() {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            int alpha = (int) (value * SCROLLBAR_FULL_OPAQUE);
            mVerticalThumbDrawableBackground.setAlpha(alpha);
            mVerticalThumbDrawable.setAlpha(alpha);
            requestRedraw();
        }
    }

    /**
     * Applies the tip fade to both bubble and text, and keeps the value for the draw check.
     */
    private class MessageAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private MessageAnimatorUpdateListener() {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mMessageAlphaAnimatedValue = (float) animation.getAnimatedValue();
            int alpha = (int) (mMessageAlphaAnimatedValue * SCROLLBAR_FULL_OPAQUE);
            mMessageBackgroundDrawable.setAlpha(alpha);
            mMessagePaint.setAlpha(alpha);
            requestRedraw();
        }
    }

    public interface OnDraggingListener {

        void OnDragging(boolean isDragging);
    }

    /**
     * Records whether the press ended enlarged or at rest, which decides the branch press() and
     * letGo() take next; canceled ends are ignored as in AnimatorListener.
     */
    private class PressAnimatorListener extends AnimatorListenerAdapter {

        private boolean isCancel;

        private PressAnimatorListener() {
            isCancel = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            isCancel = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (isCancel) {
                isCancel = false;
                return;
            }
            if (mCurrentWidthScale != 1.0f) {
                mPressAnimatorState = ANIMATION_STATE_IN;
            } else {
                mPressAnimatorState = ANIMATION_STATE_OUT;
            }
        }
    }

    /**
     * Copies animated scales into fields read by drawVerticalScrollbar; the slide fraction 0..1
     * scales the pressed X and Y offsets, so 0.5 of a 6 px offset gives 3 px.
     */
    private class ThumbScaleAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private ThumbScaleAnimatorUpdateListener() {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mCurrentHeightScale = (Float) animation.getAnimatedValue(HEIGHT_ANIM_HOLDER);
            mCurrentWidthScale = (Float) animation.getAnimatedValue(WIDTH_ANIM_HOLDER);
            mCurrentThumbTranslateScaleX = (Float) animation.getAnimatedValue(THUMB_TRANSLATE_X_HOLDER);
            mCurrentThumbTranslateX = mCurrentThumbTranslateScaleX * mScaleEndThumbTranslateX;
            mCurrentThumbTranslateY = mCurrentThumbTranslateScaleX * mScaleEndThumbTranslateY;
            requestRedraw();
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface AnimationState {
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface DragState {
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface State {
    }
}
