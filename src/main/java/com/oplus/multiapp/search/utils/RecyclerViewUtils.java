/*
 * Helpers for RecyclerViews with a LinearLayoutManager: they find the first visible position, the
 * view at a position, and a child's Y in the window. An animated scroll runs a ValueAnimator from
 * 0 to the target distance over 250 ms with a path interpolator, and scrolls the list by the
 * change since the previous frame.
 */
package com.oplus.multiapp.search.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewUtils {
    private static final int TRANSLATE_UP_DURATION = 250;

    private static ValueAnimator createValueAnimator(int value) {
        ValueAnimator animator = ValueAnimator.ofInt(0, value);
        animator.setDuration(TRANSLATE_UP_DURATION);
        animator.setInterpolator(new PathInterpolator(0.3f, 0f, 0.9f, 1.0f));
        return animator;
    }

    public static int findFirstVisibleItemPosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        // Layout managers that are not linear yield position 0 here and a null view in
        // findViewByPosition.
        return 0;
    }

    public static View findViewByPosition(RecyclerView recyclerView, int position) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findViewByPosition(position);
        }
        return null;
    }

    public static int getVisibleItemLocationY(RecyclerView recyclerView, int position) {
        int result = 0;
        // Returns 0 unless position is after the first visible position and getChildAt finds a
        // view at that index.
        if (findFirstVisibleItemPosition(recyclerView) < position) {
            View child = recyclerView.getChildAt(position);
            if (child != null) {
                int[] location = new int[2];
                child.getLocationInWindow(location);
                result = location[1];
            }
        }
        return result;
    }

    public static void scrollWithAnimation(RecyclerView recyclerView,
                                           int value,
                                           Animator.AnimatorListener animatorListener) {
        ValueAnimator valueAnimator = createValueAnimator(value);
        // A one-element array lets the lambda keep the previous animated value. Feeding scrollBy
        // only the difference makes the total scroll equal value: frames 0, 40, 110, 250 scroll by
        // 40, 70 and 140. A negative value scrolls the other way.
        final int[] lastValue = new int[1];
        valueAnimator.addUpdateListener((ValueAnimator animation) -> {
                recyclerView.scrollBy(0, (int) animation.getAnimatedValue() - lastValue[0]);
                lastValue[0] = (int) animation.getAnimatedValue();
        });
        if (animatorListener != null) {
            valueAnimator.addListener(animatorListener);
        }
        valueAnimator.start();
    }
}
