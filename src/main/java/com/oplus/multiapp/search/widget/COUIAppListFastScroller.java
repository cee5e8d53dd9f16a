/*
 * Draws a fast-scroll thumb and an optional text bubble over a RecyclerView as an item decoration,
 * and lets the user grab the thumb and drag it. The scroll listener calls updateScrollPosition,
 * which decides whether the bar is needed and maps an offset estimated from the first visible row
 * and an average row height onto the thumb's vertical travel. setState connects the three state
 * machines: the drag state, the fade animator that shows and hides the bar, and the press animator
 * that scales the thumb and fades the bubble. A hide is posted on the RecyclerView after scrolling
 * goes idle or a drag ends, unless always-show is on. Callers must set the first-item reference Y,
 * the scroll start Y and the ready-draw flag, because the bar is never needed while ready-draw is
 * false.
 */
package com.oplus.multiapp.search.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.annotation.IntDef;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.coui.appcompat.contextutil.COUIContextUtil;
import com.oplus.multiapp.R;
import com.oplus.multiapp.search.utils.RecyclerViewUtils;
import com.oplus.multiapp.utils.LogUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The constructor attaches the instance to the given RecyclerView, so creating one registers
 * drawing, touch handling and scroll listening. destroyCallbacks removes the decoration, the touch
 * listener and the scroll listener.
 */
public class COUIAppListFastScroller extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    // Scroll thumb not showing
    private static final int STATE_HIDDEN = 0;
    // Scroll thumb visible and moving along with the scrollbar
    private static final int STATE_VISIBLE = 1;
    // Scroll thumb being dragged by user
    private static final int STATE_DRAGGING = 2;
    // Animation-related constants
    private static final int ANIMATION_STATE_OUT = 0;
    /**
     * The ANIMATION_STATE_* values serve two machines: the fade held in mAnimationState and the
     * press scaling held in mPressAnimatorState.
     */
    private static final int ANIMATION_STATE_FADING_IN = 1;
    private static final int ANIMATION_STATE_IN = 2;
    private static final int ANIMATION_STATE_FADING_OUT = 3;
    /**
     * The bar is needed only once the first visible position reaches mFirstMovableItemIndex minus
     * this value; with an index of 5, that is from position 3 onward.
     */
    private static final int SCROLL_ITEM_ADJUST_COUNT = 2;
    private static final int SHOW_DURATION_MS = 160;
    /**
     * The visible delay is used when scrolling goes idle and when always-show is turned off; the
     * dragging delay is used when a drag ends.
     */
    private static final int HIDE_DELAY_AFTER_VISIBLE_MS = 2000;
    private static final int HIDE_DELAY_AFTER_DRAGGING_MS = 2000;
    private static final int HIDE_DURATION_MS = 160;
    /**
     * Alpha is on the 0–255 scale, so the 0..1 fractions from the fade and message animators are
     * multiplied by it.
     */
    private static final int SCROLLBAR_FULL_OPAQUE = 255;

    // Drag states
    private static final int DRAG_NONE = 0;
    private static final int DRAG_X = 1;
    private static final int DRAG_Y = 2;
    /**
     * Family name passed to Typeface.create for the bubble text.
     */
    private static final String MEDIUM_FONT = "sans-serif-medium";
    private static final String TAG = "COUIAppListFastScroller";
    /**
     * These keys name the holders and are also used to read their animated values in
     * ThumbScaleAnimatorUpdateListener, so each pair must stay identical.
     */
    private static final String WIDTH_ANIM_HOLDER = "WIDTH_ANIM_HOLDER";
    private static final String HEIGHT_ANIM_HOLDER = "HEIGHT_ANIM_HOLDER";
    private static final String THUMB_TRANSLATE_X_HOLDER = "THUMB_TRANSLATE_X_HOLDER";

    /**
     * The RecyclerView must be at least this tall for the bar to be needed.
     */
    private final int mScrollbarMinimumRange;
    private final int mScrollOffset;
    /**
     * The inner thumb is drawn centred inside the background, which fills the whole default thumb
     * size.
     */
    private final Drawable mVerticalThumbDrawable;
    private final Drawable mVerticalThumbDrawableBackground;

    /**
     * The resting thumb size; it sets the background bounds, the vertical travel and the touch hit
     * area.
     */
    private final int mDefaultVerticalThumbHeight;
    private final int mDefaultVerticalThumbWidth;

    private final int mDefaultVerticalMarginEnd;
    /**
     * The thumb size at full press; the end scales below are derived from these and the resting
     * size.
     */
    private final int mScaleEndVerticalThumbWidth;
    private final int mScaleEndVerticalThumbHeight;
    /**
     * Pivot used for both canvas scale calls. The Y pivot is half the resting height, so pressing
     * grows the thumb evenly up and down.
     */
    private final int mThumbDrawableBackgroundScaleCenterX;
    private final int mThumbDrawableBackgroundScaleCenterY;

    /**
     * Ratio of pressed size to resting size; a resting width of 20 px and a pressed width of 30 px
     * give 1.5.
     */
    private final float mWidthEndScale;
    private final float mHeightEndScale;

    private final Drawable mMessageBackgroundDrawable;

    /**
     * Padding, offsets and width bounds that setMessage and drawVerticalScrollbar use to size and
     * place the bubble.
     */
    private final int mMessageTextPadding;
    private final int mMessageBackgroundInternalPadding;
    private final int mMessageBackgroundTopOffset;
    private final int mMessageMaximumWidth;
    private final int mMessageMinimumWidth;
    private final int mMessageMarginEnd;
    /**
     * Suffix that setMessage appends when it shortens a message that is too wide.
     */
    private final String mDots;
    /**
     * One interpolator instance shared by the fade, thumb-scale and message-alpha animators.
     */
    private final PathInterpolator mCommonInterpolator = new PathInterpolator(0.33f, 0, 0.67f, 1);
    /**
     * Horizontal shift of the inner thumb at full press; it is multiplied by the 0..1 press
     * fraction.
     */
    private final int mScaleEndThumbTranslateX;
    /**
     * Drag lifecycle: HIDDEN, then VISIBLE while scrolling, then DRAGGING while the thumb is held.
     */
    @State
    private int mState = STATE_HIDDEN;
    @DragState
    private int mDragState = DRAG_NONE;
    private TextPaint mMessagePaint;
    /**
     * Shadow paddings inset the drawn thumb and bubble and the touch area so that the shadow area
     * of a drawable does not count as its body.
     */
    private int mMessageBackgroundHeight = 0;
    private int mMessageBackgroundShadowPaddingEnd = 0;
    private int mThumbBackgroundShadowPaddingEnd = 0;
    private int mMessageBackgroundShadowPaddingTop = 0;
    private int mThumbBackgroundShadowPaddingTop = 0;
    /**
     * Fixed offsets that shift the inner thumb relative to its background. They are read once at
     * construction and never animated.
     */
    private float mCurrentThumbShadowY = 0;
    private float mCurrentThumbShadowX = 0;
    private float mMessageTextShadowPaddingY = 0;
    // Fading in and out logic
    int mAnimationState = ANIMATION_STATE_OUT;
    // Thumb height/width scale
    private float mCurrentWidthScale = 1.0f;
    private float mCurrentHeightScale = 1.0f;
    // Thumb translation scale
    private float mCurrentThumbTranslateX = 0;
    private float mCurrentThumbTranslateScaleX = 0;
    private float mScaleEndThumbTranslateY = 0;
    private float mCurrentThumbTranslateY = 0;
    private PropertyValuesHolder mThumbTranslateXHolder;
    /**
     * Replaced by resetPressAnimator, which initAnimators and setNeedShowMessage call, so the
     * instance created here is never started.
     */
    private AnimatorSet mPressAnimators = new AnimatorSet();
    private PropertyValuesHolder mWidthScaleHolder;
    private PropertyValuesHolder mHeightScaleHolder;
    /**
     * A single animator drives all three holders, so width, height and shift move in step over 200
     * ms.
     */
    private ValueAnimator mThumbScaleAnimator;
    // Press animation state
    private int mPressAnimatorState = ANIMATION_STATE_OUT;
    private ThumbScaleAnimatorUpdateListener mThumbScaleAnimatorUpdateListener;
    private PressAnimatorListener mPressAnimatorListener;
    private MessageAnimatorUpdateListener mMessageAnimatorUpdateListener;
    /**
     * The bubble is skipped in drawing whenever mMessageAlphaAnimatedValue is exactly 0.
     */
    private ValueAnimator mMessageAlphaAnimator;
    private float mMessageAlphaAnimatedValue = 0f;
    /**
     * mMessage is the text as given and is used to detect repeats; mRealShowMessage is what is
     * drawn and may be shortened with the suffix.
     */
    private String mMessage = "";
    private String mRealShowMessage = "";
    /**
     * mTextWidth is the measured width of the drawn text, mMessageWidth is the bubble width after
     * clamping, mTextX centres the text inside the bubble and mTextY is the baseline.
     */
    private float mTextWidth;
    private float mTextX;
    private float mTextY;
    private float mMessageWidth;
    private boolean mNeedShowMessage;
    private boolean mIsThumbAlwaysShow = false;
    /**
     * Screen Y of the first visible item at rest, supplied by the caller; computerScrollOffset
     * measures how far that item has moved up from here.
     */
    private int mFirstVisibleItemY;
    /**
     * Adapter position from which rows count toward the estimated offset and the total range.
     */
    private int mFirstMovableItemIndex;
    /**
     * Added to the top margin to form the upper end of the thumb travel.
     */
    private int mScrollStartY;
    /**
     * Cached RecyclerView size; when it changes, onDrawOver resets the state to hidden and skips
     * that frame.
     */
    private int mRecyclerViewWidth = 0;
    private int mRecyclerViewHeight = 0;
    /**
     * Average row height used to estimate the total range; when it is 0 or less, the view height
     * is used as the range.
     */
    private int mItemHeight = 0;
    private int mTargetPosition = 0;
    private int mThumbTopMargin;
    private int mThumbBottomMargin;
    /**
     * Number of whole rows that fit below the top padding, refreshed as a side effect of
     * computerTotalScrollRange.
     */
    private int mVisibleCount;
    /**
     * Recomputed on each scroll update; onDrawOver draws only while it is true.
     */
    private boolean mNeedVerticalScrollbar = false;
    // Touch/drag logic
    private float mVerticalDragY;
    /**
     * Reused on every getVerticalRange call, so the values read from it are only current until the
     * next call.
     */
    private final int[] mVerticalRange = new int[2];
    /**
     * mLastVerticalThumbCenterY holds the centre from the last frame drawn; updateScrollPosition
     * compares against it.
     */
    private int mVerticalThumbCenterY;
    private int mLastVerticalThumbCenterY;
    private boolean mIsReadyDraw;
    // Host recycler view
    private RecyclerView mRecyclerView;
    // Show/hide animation
    final ValueAnimator mShowHideAnimator = ValueAnimator.ofFloat(0f, 1f);
    // Runnables
    final private Runnable mHideRunnable =
            new Runnable() {
                @Override
                public void run() {
                    // Checked when the runnable runs, so turning always-show on after posting, or
                    // a drag, still keeps the bar; the drag's end schedules its own hide.
                    if (!mIsThumbAlwaysShow && mState != STATE_DRAGGING) {
                        hide(HIDE_DURATION_MS);
                    }
                }
            };
    // Scroll listener which updates the thumb position and schedules hiding when scrolling stops.
    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // A zero delta, such as the callback after a layout pass, leaves the thumb where it
            // is. While dragging, the finger alone places the thumb.
            if (mState != STATE_DRAGGING && dy != 0) {
                updateScrollPosition(dy);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            // Going idle starts the hide countdown; any other state cancels a pending hide so the
            // bar stays up during a drag or fling.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                resetHideDelay(HIDE_DELAY_AFTER_VISIBLE_MS);
            } else {
                cancelHide();
            }
        }
    };

    /**
     * initMessagePaint runs after the pressed thumb height is read because the text baseline
     * depends on it. Attaching comes last so that no callback fires before the fields are set.
     */
    public COUIAppListFastScroller(RecyclerView view, Context context) {
        mDefaultVerticalThumbWidth =
                context.getResources().getDimensionPixelOffset(R.dimen.fast_scroller_vertical_thumb_width);
        mDefaultVerticalThumbHeight =
                context.getResources().getDimensionPixelOffset(R.dimen.fast_scroller_vertical_thumb_height);
        mDefaultVerticalMarginEnd =
                context.getResources().getDimensionPixelOffset(R.dimen.fast_scroller_vertical_margin_end);

        mScaleEndVerticalThumbWidth = context.getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_vertical_thumb_scale_end_width);
        mScaleEndVerticalThumbHeight = context.getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_vertical_thumb_scale_end_height);

        mThumbDrawableBackgroundScaleCenterX = context.getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_vertical_thumb_background_scale_center_x);

        mThumbBackgroundShadowPaddingEnd = context.getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_vertical_thumb_background_drawable_shadow_padding_end);
        mThumbBackgroundShadowPaddingTop = context.getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_vertical_thumb_background_drawable_shadow_padding_top);

        //get item average height for one row of ApplistItem
        mItemHeight = context.getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_item_average_height);

        // The vertical pivot is the middle of the resting thumb; for example, a height of 80 px
        // gives 40.
        mThumbDrawableBackgroundScaleCenterY = mDefaultVerticalThumbHeight / 2;

        mWidthEndScale = (float) mScaleEndVerticalThumbWidth / mDefaultVerticalThumbWidth;
        mHeightEndScale = (float) mScaleEndVerticalThumbHeight / mDefaultVerticalThumbHeight;

        // The background is bounded from the origin; drawVerticalScrollbar translates the canvas
        // to the thumb's position before drawing it.
        mVerticalThumbDrawableBackground =
                context.getDrawable(R.drawable.coui_scroll_progerss_vertical_background);
        if (mVerticalThumbDrawableBackground != null) {
            mVerticalThumbDrawableBackground.setBounds(
                    0, 0, mDefaultVerticalThumbWidth, mDefaultVerticalThumbHeight);
            mVerticalThumbDrawableBackground.setAlpha(SCROLLBAR_FULL_OPAQUE);
        }

        mVerticalThumbDrawable = context.getDrawable(R.drawable.coui_scroll_progress_vertical_thumb);

        mScaleEndThumbTranslateX = context.getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_vertical_thumb_scale_end_translate_x);
        mScaleEndThumbTranslateY = context.getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_vertical_thumb_scale_end_translate_y);

        mCurrentThumbShadowY = context.getResources()
                .getDimensionPixelOffset(2131165783);
        mCurrentThumbShadowX = context.getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_vertical_thumb_background_drawable_shadow_padding_bottom);

        int thumbInnerDrawableWidth =
                context.getResources().getDimensionPixelOffset(R.dimen.fast_scroller_vertical_thumb_inner_width);
        int thumbInnerDrawableHeight =
                context.getResources().getDimensionPixelOffset(R.dimen.fast_scroller_vertical_thumb_inner_height);
        // Centres the inner drawable in the resting thumb; a width of 24 px and an inner width of
        // 8 px give a left edge of 8.
        int left = (mDefaultVerticalThumbWidth - thumbInnerDrawableWidth) / 2;
        int top = (mDefaultVerticalThumbHeight - thumbInnerDrawableHeight) / 2;

        if (mVerticalThumbDrawable != null) {
            mVerticalThumbDrawable.setBounds(
                    left,
                    top,
                    left + thumbInnerDrawableWidth,
                    top + thumbInnerDrawableHeight);
            mVerticalThumbDrawable.setAlpha(SCROLLBAR_FULL_OPAQUE);
        }
        mMessageBackgroundDrawable =
                context.getDrawable(R.drawable.coui_scroll_message_background);
        if (mMessageBackgroundDrawable != null) {
            // The bubble starts fully transparent, and only the message alpha animator raises it.
            mMessageBackgroundDrawable.setAlpha(0);
        }
        mMessageTextPadding = context.getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_textpaint_padding);
        mMessageBackgroundInternalPadding = context.getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_message_background_internal_padding);
        mMessageBackgroundTopOffset = context.getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_message_background_top_offset);
        mMessageBackgroundHeight = context.getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_message_background_height);
        mMessageBackgroundShadowPaddingEnd = context.getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_vertical_message_background_drawable_shadow_padding_end);
        mMessageBackgroundShadowPaddingTop = context.getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_vertical_message_background_drawable_shadow_padding_top);
        mMessageTextShadowPaddingY = context.getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_vertical_message_textpaint_shadow_padding_y);
        mMessageMaximumWidth = context.getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_vertical_message_background_maximum_width);
        mMessageMinimumWidth = context.getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_vertical_message_background_minimum_width);
        mMessageMarginEnd = context.getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_vertical_message_background_margin_end);

        mDots =  context.getString(R.string.fast_scroller_replace_text);
        mScrollbarMinimumRange =
                context.getResources().getDimensionPixelOffset(R.dimen.fast_scroller_minimum_range);

        mThumbTopMargin =
                context.getResources().getDimensionPixelOffset(R.dimen.fast_scroller_vertical_thumb_top_margin);
        mThumbBottomMargin =
                context.getResources().getDimensionPixelOffset(R.dimen.fast_scroller_vertical_thumb_bottom_margin);
        // Negated toolbar height.
        mScrollOffset = -context.getResources().getDimensionPixelOffset(R.dimen.privacy_preference_margin_toolbar_height);
        // The animators must be built before attaching, because scroll and touch callbacks call
        // show, press and hide.
        initMessagePaint(context);
        initAnimators();

        // Setup fastscroller
        attachToRecyclerView(view);
    }

    /**
     * Reattaching to the same view does nothing. Switching views removes the callbacks from the
     * old view before registering them on the new one.
     */
    private void attachToRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView == recyclerView) {
            return; // nothing to do
        }
        if (mRecyclerView != null) {
            destroyCallbacks();
        }
        mRecyclerView = recyclerView;
        if (mRecyclerView != null) {
            setupCallbacks();
        }
    }

    /**
     * Converts a touch Y into a 0..1 fraction of the thumb travel, clamped at both ends. With a
     * minimum centre of 100, a travel of 1000 and a touch at 600, the result is 0.5.
     */
    private float calculateScrollerTouchFraction(float touchCenterY) {
        float touchOffsetY = touchCenterY - getMinVerticalThumbCenterY();
        float totalTouchableRange = computerVisibleScrollRange();
        return Math.max(
                0,
                Math.min(totalTouchableRange, touchOffsetY))
                / totalTouchableRange;
    }

    private void cancelHide() {
        mRecyclerView.removeCallbacks(mHideRunnable);
    }

    /**
     * Calculates how far the list has scrolled, based on the first visible item and its on-screen position.
     *
     * @return ScrollOffset
     */
    private int computerScrollOffset() {
        int firstVisibleItemPosition = RecyclerViewUtils.findFirstVisibleItemPosition(mRecyclerView);
        int firstOfVisibleView = 0;
        View visibleView = RecyclerViewUtils.findViewByPosition(mRecyclerView, firstVisibleItemPosition);
        if (visibleView != null) {
            int[] locationInWindow = new int[2];
            visibleView.getLocationOnScreen(locationInWindow);
            int offset = mFirstVisibleItemY - locationInWindow[1];
            int index = firstVisibleItemPosition >= mFirstMovableItemIndex ? firstVisibleItemPosition - mFirstMovableItemIndex + 1 : 0;
            firstOfVisibleView = offset + index * visibleView.getHeight();
        }
        return firstOfVisibleView;
    }

    /**
     * Estimates the scrollable height as the rows past the movable index, minus those that fit on
     * screen, times the average height. With 50 items, an index of 0, a height of 2000, top
     * padding of 200 and 100 px rows, 18 rows fit, so the range is 3200. This needs an adapter.
     */
    private int computerTotalScrollRange() {
        if (mItemHeight > 0) {
            int paddingTop = mRecyclerView.getPaddingTop();
            mVisibleCount = (mRecyclerViewHeight - paddingTop) / mItemHeight;
            return (mRecyclerView.getAdapter().getItemCount()
                    - mFirstMovableItemIndex - mVisibleCount) * mItemHeight;
        } else {
            return mRecyclerViewHeight;
        }
    }

    /**
     * Calculate the display range of scrollbar
     *
     * @return Visible range of scrollbar
     */
    private int computerVisibleScrollRange() {
        return getMaxVerticalThumbCenterY() - getMinVerticalThumbCenterY();
    }

    /**
     * Draws the background at the thumb position, scaled about the pivot; then the inner thumb,
     * shifted by the shadow and press offsets and scaled the same way; then, when enabled, the
     * bubble beside the pressed thumb in plain view coordinates.
     */
    private void drawVerticalScrollbar(Canvas canvas) {
        // viewWidth refers to the width of the entire space in which the
        // FastScroller is drawn, which is also the in space which all RecyclerView children
        // are drawn, including padding
        int viewWidth = mRecyclerViewWidth;
        int thumbLeft;
        float paintTextX;

        float textShadowTranslateY = -mMessageTextShadowPaddingY;
        // The top of the resting thumb, moved down by the shadow padding so the visible body stays
        // centred on mVerticalThumbCenterY.
        int thumbTop = mVerticalThumbCenterY - mDefaultVerticalThumbHeight / 2
                + mThumbBackgroundShadowPaddingTop;
        // The bubble is positioned against the pressed thumb height, so it does not move as the
        // press animation grows the thumb.
        float messageTop =
                mVerticalThumbCenterY - mScaleEndVerticalThumbHeight / 2.0F - mMessageBackgroundTopOffset
                        + mMessageBackgroundShadowPaddingTop;

        float thumbDrawableTranslateY = -mCurrentThumbTranslateY;
        float thumbShawdowTranslateY = -mCurrentThumbShadowY;
        float drawableTranslateX = -mCurrentThumbShadowX;
        float thumbTranslateX = 0;

        int scaleCenterX = 0;
        // In right-to-left layouts the thumb sits at the left edge, and the bubble goes to the
        // right of the pressed thumb. The press shift is positive here, which moves it away from
        // the edge.
        if (isLayoutRTL()) {
            thumbLeft =
                    mDefaultVerticalMarginEnd - mThumbBackgroundShadowPaddingEnd;
            float messageLeft =
                    mDefaultVerticalMarginEnd + mScaleEndVerticalThumbWidth + mMessageMarginEnd
                            - mMessageBackgroundShadowPaddingEnd;
            paintTextX = messageLeft;
            thumbTranslateX = mCurrentThumbTranslateX;
            scaleCenterX = mThumbDrawableBackgroundScaleCenterX - thumbLeft;
        } else {
            // In left-to-right layouts the thumb sits at the right edge, and the bubble ends to
            // the left of the pressed thumb. The shift and the shadow offset change sign to mirror
            // the right-to-left case.
            thumbLeft =
                    viewWidth - mDefaultVerticalThumbWidth - mDefaultVerticalMarginEnd
                            + mThumbBackgroundShadowPaddingEnd;
            float messageLeft = viewWidth - mMessageWidth - mScaleEndVerticalThumbWidth - mDefaultVerticalMarginEnd
                    - mMessageMarginEnd + mMessageBackgroundShadowPaddingEnd;
            paintTextX = messageLeft;
            thumbTranslateX = -mCurrentThumbTranslateX;
            drawableTranslateX = mCurrentThumbShadowX;
            // The pivot is expressed in the translated canvas, so it ends up
            // mScrollOffset-independent at a fixed distance from the right edge; with a width of
            // 1080, thumbLeft at 1040 and a centre of 20, the pivot X is 20.
            scaleCenterX = viewWidth - thumbLeft - mThumbDrawableBackgroundScaleCenterX;
        }

        int savedBgCount = canvas.save();
        canvas.translate(thumbLeft, thumbTop);

        // The inner save lets the background's scale be undone before the thumb's translations,
        // which must not themselves be scaled.
        int saveBgDrawableTranslateY = canvas.save();
        canvas.scale(
                mCurrentWidthScale,
                mCurrentHeightScale,
                scaleCenterX,
                mThumbDrawableBackgroundScaleCenterY);
        if (mVerticalThumbDrawableBackground != null) {
            mVerticalThumbDrawableBackground.draw(canvas);
        }
        canvas.restoreToCount(saveBgDrawableTranslateY);
        canvas.translate(drawableTranslateX, thumbShawdowTranslateY);
        canvas.translate(thumbTranslateX, thumbDrawableTranslateY);

        canvas.scale(
                mCurrentWidthScale,
                mCurrentHeightScale,
                scaleCenterX,
                mThumbDrawableBackgroundScaleCenterY);
        if (mVerticalThumbDrawable != null) {
            mVerticalThumbDrawable.draw(canvas);
        }
        // Restores to before the thumb translation so the bubble is placed in view coordinates.
        canvas.restoreToCount(savedBgCount);
        if (mNeedShowMessage && mMessageAlphaAnimatedValue != 0) {
            savedBgCount = canvas.save();
            canvas.translate(paintTextX, messageTop);
            if (mMessageBackgroundDrawable != null) {
                mMessageBackgroundDrawable.draw(canvas);
            }
            // Moves the text up by its shadow padding inside the bubble.
            canvas.translate(0.0f, textShadowTranslateY);
            canvas.drawText(mRealShowMessage, mTextX, mTextY, mMessagePaint);
            canvas.restoreToCount(savedBgCount);
        }
        // Remembered so the next scroll update can compare against the centre actually drawn.
        mLastVerticalThumbCenterY = mVerticalThumbCenterY;
    }

    /**
     * Each holder animates from its current value, so reversing mid-run continues from where the
     * thumb is. The message alpha is retargeted only when the bubble is enabled, which is also the
     * only case in which that animator belongs to the set.
     */
    private void executePressAnimator(boolean press) {
        mWidthScaleHolder.setFloatValues(mCurrentWidthScale, press ? mWidthEndScale : 1);
        mHeightScaleHolder.setFloatValues(mCurrentHeightScale, press ? mHeightEndScale : 1);
        mThumbTranslateXHolder.setFloatValues(mCurrentThumbTranslateScaleX, press ? 1 : 0);
        if (mNeedShowMessage) {
            mMessageAlphaAnimator.setFloatValues(mMessageAlphaAnimatedValue, press ? 1 : 0);
        }
        mPressAnimators.start();
    }

    /**
     * Refreshes the shared array from the current fields on each call. With a start of 0, a top
     * margin of 50 and an 80 px thumb, the minimum is 90; with a height of 2000 and a bottom
     * margin of 50, the maximum is 1910.
     */
    private int[] getVerticalRange() {
        mVerticalRange[0] = mScrollStartY + mThumbTopMargin + mDefaultVerticalThumbHeight / 2;
        mVerticalRange[1] = mRecyclerViewHeight - mThumbBottomMargin - mDefaultVerticalThumbHeight / 2;
        return mVerticalRange;
    }

    /**
     * Fading out starts only from fading in or fully in. It begins at the current animated value,
     * so interrupting a fade-in reverses it smoothly. Calls in other states are ignored.
     */
    private void hide(int duration) {
        switch (mAnimationState) {
            case ANIMATION_STATE_FADING_IN:
                mShowHideAnimator.cancel();
                // Fall through
            case ANIMATION_STATE_IN:
                mAnimationState = ANIMATION_STATE_FADING_OUT;
                mShowHideAnimator.setFloatValues((float) mShowHideAnimator.getAnimatedValue(), 0);
                mShowHideAnimator.setDuration(duration);
                mShowHideAnimator.start();
                break;
            default:
        }
    }

    /**
     * The holders start with placeholder values of 0 to 0, which executePressAnimator replaces
     * before every run.
     */
    private void initAnimators() {
        mShowHideAnimator.addListener(new AnimatorListener());
        mShowHideAnimator.addUpdateListener(new AnimatorUpdater());
        mShowHideAnimator.setInterpolator(mCommonInterpolator);

        mThumbScaleAnimatorUpdateListener = new ThumbScaleAnimatorUpdateListener();
        mPressAnimatorListener = new PressAnimatorListener();
        mMessageAnimatorUpdateListener = new MessageAnimatorUpdateListener();

        mWidthScaleHolder =
                PropertyValuesHolder.ofFloat(WIDTH_ANIM_HOLDER, 0, 0);
        mHeightScaleHolder =
                PropertyValuesHolder.ofFloat(HEIGHT_ANIM_HOLDER, 0, 0);
        mThumbTranslateXHolder =
                PropertyValuesHolder.ofFloat(THUMB_TRANSLATE_X_HOLDER, 0, 0);

        mThumbScaleAnimator =
                ValueAnimator.ofPropertyValuesHolder(
                        mWidthScaleHolder, mHeightScaleHolder, mThumbTranslateXHolder);
        mThumbScaleAnimator.setDuration(200L);
        mThumbScaleAnimator.setInterpolator(mCommonInterpolator);
        mThumbScaleAnimator.addUpdateListener(mThumbScaleAnimatorUpdateListener);

        mMessageAlphaAnimator = ValueAnimator.ofFloat();
        mMessageAlphaAnimator.addUpdateListener(mMessageAnimatorUpdateListener);
        mMessageAlphaAnimator.setDuration(160L);
        mMessageAlphaAnimator.setInterpolator(mCommonInterpolator);
        // The initial press set leaves out the message alpha animator; setNeedShowMessage adds it.
        resetPressAnimator(false);
    }

    /**
     * The text starts transparent. The baseline centres the text box in a box the height of the
     * pressed thumb: with a height of 40, a top of -20 and a bottom of 5, it is (40 + 25) / 2 - 5
     * = 27.5.
     */
    private void initMessagePaint(Context context) {
        mMessagePaint = new TextPaint();
        mMessagePaint.setAntiAlias(true);
        mMessagePaint.setTextSize(context.getResources()
                .getDimensionPixelSize(R.dimen.fast_scroller_textpaint_text_size));
        mMessagePaint.setTypeface(Typeface.create(MEDIUM_FONT, Typeface.NORMAL));
        Paint.FontMetrics fm = mMessagePaint.getFontMetrics();
        mMessagePaint.setColor(
                COUIContextUtil.getAttrColor(
                        context, com.oplus.multiapp.R.attr.colorOnPrimary));
        mMessagePaint.setAlpha(0);
        mTextY = (mScaleEndVerticalThumbHeight + (fm.bottom - fm.top)) / 2f - fm.bottom;
    }

    private boolean isLayoutRTL() {
        return ViewCompat.getLayoutDirection(mRecyclerView) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Let mouse or finger go
     */
    private void letGo() {
        // Reversal only happens from pressed or pressing states.
        switch (mPressAnimatorState) {
            // Cancelling first makes PressAnimatorListener ignore the end callback of the
            // interrupted run, so it cannot settle the state to IN.
            case ANIMATION_STATE_FADING_IN:
                mPressAnimators.cancel();
                // Fall through
            case ANIMATION_STATE_IN:
                mPressAnimatorState = ANIMATION_STATE_FADING_OUT;

                executePressAnimator(false);
                break;
            default:
        }
    }

    /**
     * Press animations, including animations of scrollbar and background
     */
    private void press() {
        switch (mPressAnimatorState) {
            case ANIMATION_STATE_FADING_OUT:
                mPressAnimators.cancel();
                // Fall through
            case ANIMATION_STATE_OUT:
                mPressAnimatorState = ANIMATION_STATE_FADING_IN;

                executePressAnimator(true);
                break;
            default:
        }
    }

    /**
     * Any pending hide is cancelled before posting, so only one hide is ever pending. With
     * always-show on, nothing is posted.
     */
    private void resetHideDelay(int delay) {
        cancelHide();
        if (!mIsThumbAlwaysShow) {
            mRecyclerView.postDelayed(mHideRunnable, delay);
        }
    }

    /**
     * Builds a new set on each call. playTogether adds the message animator with no ordering
     * against the scale animator, so both start at once.
     */
    private void resetPressAnimator(boolean needMessagePressAnimator) {
        mPressAnimators = new AnimatorSet();
        mPressAnimators.play(mThumbScaleAnimator);

        mPressAnimators.addListener(mPressAnimatorListener);
        if (needMessagePressAnimator) {
            mPressAnimators.playTogether(mMessageAlphaAnimator);
        }
    }

    /**
     * Scales the drag distance by the travel and a direction factor and truncates toward zero. A
     * drag of 250 px over a 1000 px range with a factor of 4000 gives 1000. An empty range gives
     * 0.
     */
    private int scrollTo(float oldDragPosition, float newDragPosition, int[] range,
            int scrollDirection) {
        int scrollbarRange = range[1] - range[0];
        if (scrollbarRange == 0) {
            return 0;
        }
        float dragDifference = newDragPosition - oldDragPosition;
        return (int) ((dragDifference / (float) scrollbarRange) * scrollDirection);
    }

    private void setupCallbacks() {
        mRecyclerView.addItemDecoration(this);
        mRecyclerView.addOnItemTouchListener(this);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        // Cancel any pending hide when the RecyclerView is detached.
        mRecyclerView.addOnAttachStateChangeListener(
                new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) {}

                    @Override
                    public void onViewDetachedFromWindow(View view) {
                        cancelHide();
                    }
                });
    }

    /**
     * Fading in starts only from OUT or FADING_OUT, beginning at the current animated value. The
     * animator keeps running if it is already shown or fading in.
     */
    private void show() {
        switch (mAnimationState) {

            case ANIMATION_STATE_FADING_OUT:
                mShowHideAnimator.cancel();
                // Fall through
            case ANIMATION_STATE_OUT:
                mAnimationState = ANIMATION_STATE_FADING_IN;
                mShowHideAnimator.setFloatValues((float) mShowHideAnimator.getAnimatedValue(), 1);
                mShowHideAnimator.setDuration(SHOW_DURATION_MS);
                mShowHideAnimator.start();
                break;
            default:
        }
    }

    /**
     * Requires an attached view. It also drops any pending hide, so the runnable cannot fire after
     * removal.
     */
    public void destroyCallbacks() {
        mRecyclerView.removeItemDecoration(this);
        mRecyclerView.removeOnItemTouchListener(this);
        mRecyclerView.removeOnScrollListener(mOnScrollListener);

        // Cancel any pending hide callbacks
        cancelHide();
    }

    public int getMaxVerticalThumbCenterY() {
        return getVerticalRange()[1];
    }

    public String getMessage() {
        return mMessage;
    }

    public int getMinVerticalThumbCenterY() {
        return getVerticalRange()[0];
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

    public int getThumbTopMargin() {
        return mThumbTopMargin;
    }

    /**
     * Returns the background drawable, not the inner thumb.
     */
    Drawable getVerticalThumbDrawable() {
        return mVerticalThumbDrawableBackground;
    }

    public boolean isDragging() {
        return mState == STATE_DRAGGING;
    }

    /**
     * Horizontally, any X from the thumb's inner edge to the near view edge counts as inside.
     * Vertically, the band is shrunk by the shadow padding at each end: with a centre of 500, a
     * height of 80 and a padding of 10, Y from 470 to 530 hits.
     */
    boolean isPointInsideVerticalThumb(float x, float y) {
        int testRange = mRecyclerViewWidth - mDefaultVerticalThumbWidth - mDefaultVerticalMarginEnd
                + mThumbBackgroundShadowPaddingEnd;
        int centerY = mVerticalThumbCenterY;
        int thumbHeight = mDefaultVerticalThumbHeight;
        if (isLayoutRTL()) {
            testRange = mDefaultVerticalThumbWidth + mDefaultVerticalMarginEnd - mThumbBackgroundShadowPaddingEnd;
        }

        return (isLayoutRTL() ? x <= testRange : x >= testRange)
                && y >= centerY - thumbHeight / 2.0f
                + mThumbBackgroundShadowPaddingTop
                && y <= centerY + thumbHeight / 2.0f - mThumbBackgroundShadowPaddingTop;
    }

    public boolean isVisible() {
        return mState == STATE_VISIBLE;
    }

    /**
     * A size change only updates the cache and resets the state; nothing is drawn until the next
     * frame.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // If the RecyclerView's internal dimensions have changed, then reset the scroller
        // to be hidden
        if (mRecyclerViewWidth != mRecyclerView.getWidth()
                || mRecyclerViewHeight != mRecyclerView.getHeight()) {
            mRecyclerViewWidth = mRecyclerView.getWidth();
            mRecyclerViewHeight = mRecyclerView.getHeight();
            setState(STATE_HIDDEN);
            return;
        }

        if (mAnimationState != ANIMATION_STATE_OUT && mNeedVerticalScrollbar) {
            drawVerticalScrollbar(c);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent ev) {
        boolean handled = false;
        if (mState == STATE_VISIBLE) {
            boolean insideVerticalThumb =
                    isPointInsideVerticalThumb(ev.getX(), ev.getY());
            if (ev.getAction() == MotionEvent.ACTION_DOWN && insideVerticalThumb) {
                mDragState = DRAG_Y;

                // Truncated to whole pixels when recorded.
                mVerticalDragY = (int) ev.getY();
                setState(STATE_DRAGGING);
                handled = true;
            }
        } else if (mState == STATE_DRAGGING) {
            handled = true;
        }
        return handled;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

    /**
     * Up or cancel returns to VISIBLE, and setState then shrinks the thumb and starts the hide
     * countdown. Each move re-shows the bar in case it had begun fading, then moves the thumb.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent me) {
        if (mState == STATE_HIDDEN) {
            return;
        }
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            boolean insideVerticalThumb =
                    isPointInsideVerticalThumb(me.getX(), me.getY());
            if (insideVerticalThumb) {
                mDragState = DRAG_Y;
                mVerticalDragY = (int) me.getY();
                setState(STATE_DRAGGING);
            }
        } else if ((me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL)
                && mState == STATE_DRAGGING) {
            mVerticalDragY = 0;
            setState(STATE_VISIBLE);
            mDragState = DRAG_NONE;
        } else if (me.getAction() == MotionEvent.ACTION_MOVE && mState == STATE_DRAGGING) {
            show();
            updateScrollPositionInDragging(me.getX(), me.getY());
        }
    }

    void requestRedraw() {
        mRecyclerView.invalidate();
    }

    /**
     * Expects a screen coordinate, because computerScrollOffset compares it with
     * getLocationOnScreen.
     */
    public void setFirstVisibleItemY(int y) {
        mFirstVisibleItemY = y;
    }

    /**
     * Null, blank and unchanged messages are ignored. A bubble wider than the maximum is shortened
     * one character at a time with the suffix until it fits; if no prefix fits, the loop stops at
     * one character plus the suffix. A bubble narrower than the minimum is widened, and the text
     * is centred inside it.
     */
    public void setMessage(String message) {
        if (null == message || message.equals(mMessage) || message.trim().equals("")) {
            return;
        }
        mMessage = message;
        mRealShowMessage = message;
        mTextWidth = mMessagePaint.measureText(mMessage);
        mMessageWidth = mTextWidth + mMessageTextPadding + mMessageBackgroundInternalPadding;
        if (mMessageWidth > mMessageMaximumWidth) {
            for (int i = 1; i < message.length(); i++) {
                mRealShowMessage = message.substring(0, message.length() - i) + mDots;
                mTextWidth = mMessagePaint.measureText(mRealShowMessage);
                mMessageWidth = mTextWidth + mMessageTextPadding + mMessageBackgroundInternalPadding;
                if (mMessageWidth <= mMessageMaximumWidth) {
                    break;
                }
            }
        } else if (mMessageWidth < mMessageMinimumWidth) {
            mMessageWidth = mMessageMinimumWidth;
        }
        if (mMessageBackgroundDrawable != null) {
            mMessageBackgroundDrawable.setBounds(0, 0, (int) mMessageWidth, mMessageBackgroundHeight);
        }
        mTextX = (mMessageWidth - mTextWidth) / 2f;
        requestRedraw();
    }

    /**
     * Rebuilds the press set so the bubble fade is included only while the bubble is enabled.
     */
    public void setNeedShowMessage(boolean enable) {
        if (mNeedShowMessage == enable) {
            return;
        }
        resetPressAnimator(enable);
        mNeedShowMessage = enable;

        requestRedraw();
    }

    /**
     * Passing false stops drawing at once. Passing true takes effect only at the next scroll
     * update, which recomputes mNeedVerticalScrollbar.
     */
    public void setReadyDraw(boolean readyDraw) {
        mIsReadyDraw = readyDraw;
        if (!readyDraw) {
            mNeedVerticalScrollbar = false;
            requestRedraw();
        }
    }

    public void setScrollStartY(int startY) {
        mScrollStartY = startY;
    }

    /**
     * The checks compare against the old state, so mState must be assigned last. Entering DRAGGING
     * grows the thumb and cancels any pending hide, and leaving it starts the drag hide delay and
     * shrinks the thumb. HIDDEN only requests a redraw; it does not start a fade.
     */
    void setState(@State int state) {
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
     * Turning always-show on cancels the pending hide. Turning it off restarts the countdown only
     * when the bar is visible and not being dragged.
     */
    public void setThumbAlwaysShow(boolean isAlwaysShow) {
        if (isAlwaysShow != mIsThumbAlwaysShow) {
            mIsThumbAlwaysShow = isAlwaysShow;
            if (mIsThumbAlwaysShow) {
                cancelHide();
            } else {
                if (mState == STATE_VISIBLE) {
                    resetHideDelay(HIDE_DELAY_AFTER_VISIBLE_MS);
                }
            }
        }
    }

    public void setThumbBottomMargin(int value) {
        mThumbBottomMargin = value;
    }

    public void setThumbTopMargin(int value) {
        mThumbTopMargin = value;
    }

    /**
     * Updates the state of the scroller based on some change in scroll position.
     *
     * @param dy vertical scroll delta; while visible, a positive delta never moves the thumb upwards
     */
    void updateScrollPosition(int dy) {
        // The bar is needed only when there is more to scroll than the thumb travel, the view is
        // tall enough, the list has reached the movable rows and drawing is enabled.
        int scrollRange = mRecyclerView.computeVerticalScrollRange();
        int visibleRange = computerVisibleScrollRange();
        mNeedVerticalScrollbar =
                scrollRange - visibleRange > 0
                        && mRecyclerViewHeight >= mScrollbarMinimumRange
                        && RecyclerViewUtils.findFirstVisibleItemPosition(mRecyclerView) >= (mFirstMovableItemIndex - SCROLL_ITEM_ADJUST_COUNT)
                        && mIsReadyDraw;
        // If scrollbar appears to be off, we explicitly set the state to hidden.
        // Dragging will still be supported, but hidden from the user.
        if (!mNeedVerticalScrollbar) {
            if (mState != STATE_HIDDEN) {
                setState(STATE_HIDDEN);
            }
            return;
        }
        if (scrollRange == 0) {
            // Nothing to scroll.
            return;
        }
        int totalScrollRange = computerTotalScrollRange();
        int visibleScrollRange = computerVisibleScrollRange();
        int scrollOffset = computerScrollOffset();
        // Maps the estimated list offset onto the thumb's travel and then shifts it to the top of
        // that travel. For example, an offset of 600 in a total range of 3000 with a travel of
        // 1000 gives 200 px below the minimum center. The center is clamped to the travel.
        int verticalThumbCenterY = (int) (1.0f * scrollOffset / totalScrollRange * visibleScrollRange);
        verticalThumbCenterY += getMinVerticalThumbCenterY();
        mVerticalThumbCenterY = Math.max(getMinVerticalThumbCenterY(),
                Math.min(verticalThumbCenterY, getMaxVerticalThumbCenterY()));
        // While visible, scrolling down never moves the thumb up: with a last centre of 400, a new
        // estimate of 395 and a delta of 12, the thumb stays at 400.
        if (dy > 0 && mVerticalThumbCenterY < mLastVerticalThumbCenterY && isVisible()) {
            mVerticalThumbCenterY = mLastVerticalThumbCenterY;
        }
        // A thumb that is being dragged keeps its DRAGGING state; a hidden or visible one is set
        // visible, which starts the fade-in.
        if (mState == STATE_HIDDEN || mState == STATE_VISIBLE) {
            setState(STATE_VISIBLE);
        }
    }

    /**
     * Updates the scroll position by touch when scrollbar is in dragging state.
     */
    void updateScrollPositionInDragging(float mousePositionX, float mousePositionY) {
        // Update the scrollbar position
        int verticalThumbCenterY = (int) Math.max(
                getMinVerticalThumbCenterY(), mousePositionY);
        mVerticalThumbCenterY = Math.min(verticalThumbCenterY, getMaxVerticalThumbCenterY());
        mRecyclerView.invalidate();
        LogUtils.d(TAG, "updateScrollPositionInDragging -- mVerticalThumbCenterY=" + mVerticalThumbCenterY + ", y = " + mousePositionY);
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_HIDDEN, STATE_VISIBLE, STATE_DRAGGING})
    private @interface State {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ANIMATION_STATE_OUT, ANIMATION_STATE_FADING_IN, ANIMATION_STATE_IN,
            ANIMATION_STATE_FADING_OUT})
    private @interface AnimationState {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DRAG_NONE, DRAG_X, DRAG_Y})
    private @interface DragState {
    }

    /**
     * Android reports a cancel and then an end for the same run. The flag skips that end, so only
     * a run that finishes settles the fade state.
     */
    private class AnimatorListener extends AnimatorListenerAdapter {

        private boolean mCanceled = false;

        AnimatorListener() {}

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
            // A run that ends at 0 has faded out, so drawing stops and the drag state becomes
            // hidden; any other end value leaves the bar shown.
            if (((float) mShowHideAnimator.getAnimatedValue()) == 0f) {
                mAnimationState = ANIMATION_STATE_OUT;
                setState(STATE_HIDDEN);
            } else {
                mAnimationState = ANIMATION_STATE_IN;
                requestRedraw();
            }
        }
    }

    /**
     * Applies the fade fraction to both thumb drawables; a fraction of 0.5 gives an alpha of 127.
     */
    private class AnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {

        AnimatorUpdater() {}

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float value = (float) valueAnimator.getAnimatedValue();
            int alpha = (int) (SCROLLBAR_FULL_OPAQUE * value);
            if (mVerticalThumbDrawableBackground != null) {
                mVerticalThumbDrawableBackground.setAlpha(alpha);
            }
            if (mVerticalThumbDrawable != null) {
                mVerticalThumbDrawable.setAlpha(alpha);
            }
            requestRedraw();
        }
    }

    /**
     * A missing holder value leaves that field unchanged. The pixel shift is recomputed from the
     * fraction on every frame.
     */
    private class ThumbScaleAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Object height = animation.getAnimatedValue(HEIGHT_ANIM_HOLDER);
            if (height != null) {
                mCurrentHeightScale = (float) height;
            }
            Object width = animation.getAnimatedValue(WIDTH_ANIM_HOLDER);
            if (width != null) {
                mCurrentWidthScale = (float) width;
            }
            Object thumbTranslateXObject = animation.getAnimatedValue(THUMB_TRANSLATE_X_HOLDER);
            if (thumbTranslateXObject != null) {
                mCurrentThumbTranslateScaleX = (float) thumbTranslateXObject;
            }
            mCurrentThumbTranslateX = mCurrentThumbTranslateScaleX * mScaleEndThumbTranslateX;
            requestRedraw();
        }
    }

    /**
     * Like AnimatorListener, it ignores the end that follows a cancel. A finished run settles to
     * IN if the thumb is still scaled and to OUT if its width is back to 1.
     */
    private class PressAnimatorListener extends AnimatorListenerAdapter {

        private boolean isCancel = false;

        PressAnimatorListener() {}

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
            if (mCurrentWidthScale != 1) {
                mPressAnimatorState = ANIMATION_STATE_IN;
            } else {
                mPressAnimatorState = ANIMATION_STATE_OUT;
            }
        }
    }

    /**
     * The stored fraction is also what drawVerticalScrollbar checks to skip the bubble when it is
     * fully transparent.
     */
    private class MessageAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mMessageAlphaAnimatedValue = (float) animation.getAnimatedValue();
            int alpha = (int) (SCROLLBAR_FULL_OPAQUE * mMessageAlphaAnimatedValue);

            if (mMessageBackgroundDrawable != null) {
                mMessageBackgroundDrawable.setAlpha(alpha);
            }

            mMessagePaint.setAlpha(alpha);
            requestRedraw();
        }
    }
}
