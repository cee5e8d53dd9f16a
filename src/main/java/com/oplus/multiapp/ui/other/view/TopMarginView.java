package com.oplus.multiapp.ui.other.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes the top margin of the added views as the "topMargin" property for ObjectAnimator.
 * The views must have MarginLayoutParams; the getter reads the first one.
 */
public class TopMarginView {

    private final List<View> mViews = new ArrayList<>();

    public TopMarginView() {
    }

    public TopMarginView addView(View view) {
        mViews.add(view);
        return this;
    }

    public int getTopMargin() {
        return ((ViewGroup.MarginLayoutParams) mViews.get(0).getLayoutParams()).topMargin;
    }

    public void setTopMargin(int topMargin) {
        for (View view : mViews) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.topMargin = topMargin;
            view.setLayoutParams(lp);
        }
    }
}
