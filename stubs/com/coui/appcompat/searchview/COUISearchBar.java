/*
 * Stand-in for the platform's UI kit: a search bar holding a text field and a functional button.
 * State 0 is normal: the field takes no input and a tap anywhere on the bar is the bar's click,
 * which by default opens search when the bar is at full height. State 1 is search: the field
 * takes input and the button, reading "Cancel", is shown. State changes happen at once; leaving
 * search clears the field.
 */
package com.coui.appcompat.searchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class COUISearchBar extends LinearLayout {

    public interface OnStateChangeListener {
        void onStateChange(int oldState, int newState);
    }

    private final EditText mSearchEditText;
    private final TextView mFunctionalButton;
    private final List<OnStateChangeListener> mListeners = new ArrayList<>();
    private int mSearchState = 0;
    private float mHeightPercent = 1f;
    /** Laid-out height at full size, taken when the bar first shrinks; 0 until then. */
    private int mFullHeight;
    /** The layout's own height (it may be WRAP_CONTENT), put back at full size. */
    private int mLayoutHeight;
    private int mExtraActivateMarginTop;

    public COUISearchBar(Context context) {
        this(context, null);
    }

    public COUISearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        mSearchEditText = new EditText(context);
        mSearchEditText.setSingleLine();
        mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(mSearchEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mFunctionalButton = new TextView(context);
        mFunctionalButton.setText(android.R.string.cancel);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mFunctionalButton.setPadding(padding, 0, padding, 0);
        addView(mFunctionalButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHeightPercent == 1f && mSearchState == 0) {
                    changeStateWithAnimation(1);
                }
            }
        });
        applyState();
    }

    public EditText getSearchEditText() {
        return mSearchEditText;
    }

    public View getFunctionalButton() {
        return mFunctionalButton;
    }

    public int getSearchState() {
        return mSearchState;
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        mListeners.add(listener);
    }

    /**
     * Switches to state 0 (normal) or 1 (search) at once and tells every listener (old, new).
     */
    public void changeStateWithAnimation(int state) {
        if (state == mSearchState) {
            return;
        }
        int oldState = mSearchState;
        mSearchState = state;
        applyState();
        for (OnStateChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onStateChange(oldState, state);
        }
        if (state == 0) {
            mSearchEditText.setText(null);
        }
    }

    private void applyState() {
        boolean search = mSearchState == 1;
        mSearchEditText.setFocusable(search);
        mSearchEditText.setFocusableInTouchMode(search);
        mFunctionalButton.setVisibility(search ? View.VISIBLE : View.GONE);
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (search) {
            mSearchEditText.requestFocus();
            imm.showSoftInput(mSearchEditText, 0);
        } else {
            mSearchEditText.clearFocus();
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * In state 0 the bar takes every touch, so a tap on the field is a tap on the bar.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mSearchState == 0 || super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mSearchEditText.setEnabled(enabled);
        mFunctionalButton.setEnabled(enabled);
    }

    public float getSearchViewAnimateHeightPercent() {
        return mHeightPercent;
    }

    /**
     * Sets the bar's height to this share of its full height: 1 is full, 0 is collapsed.
     */
    public void setSearchViewAnimateHeightPercent(float percent) {
        mHeightPercent = percent;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (mFullHeight == 0) {
            if (lp == null || getHeight() == 0) {
                return;
            }
            mFullHeight = getHeight();
            mLayoutHeight = lp.height;
        }
        lp.height = percent >= 1f ? mLayoutHeight : Math.round(mFullHeight * percent);
        setLayoutParams(lp);
    }

    /**
     * The extra top margin for the search state, such as the status bar's height.
     */
    public void setExtraActivateMarginTop(int margin) {
        mExtraActivateMarginTop = margin;
    }
}
