package com.oplus.multiapp.ui.other.view;

import android.view.View;

/**
 * Exposes a view's top padding as the "paddingTop" property for ObjectAnimator. The other
 * paddings are left as they are.
 */
public class PaddingTopView {

    private final View mView;

    public PaddingTopView(View view) {
        mView = view;
    }

    public int getPaddingTop() {
        return mView.getPaddingTop();
    }

    public void setPaddingTop(int paddingTop) {
        mView.setPadding(mView.getPaddingLeft(), paddingTop, mView.getPaddingRight(), mView.getPaddingBottom());
    }
}
