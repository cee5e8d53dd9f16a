/*
 * Stand-in for the platform's UI kit: a row that leads to another screen. Next to the icon and
 * title of androidx's preference row it shows, in the row's widget frame, an assignment text
 * followed by a jump arrow.
 */
package com.coui.appcompat.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class COUIJumpPreference extends Preference {

    private CharSequence mAssignment;
    private boolean mShowDivider = true;

    public COUIJumpPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIJumpPreference(Context context) {
        super(context);
    }

    public void setAssignment(CharSequence assignment) {
        if (!TextUtils.equals(mAssignment, assignment)) {
            mAssignment = assignment;
            notifyChanged();
        }
    }

    public CharSequence getAssignment() {
        return mAssignment;
    }

    /**
     * Rows here are drawn without a card border, so there is no corner for the radius to shape.
     */
    public void setBorderRectRadius(int radius) {
    }

    public void setShowDivider(boolean showDivider) {
        mShowDivider = showDivider;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (!mShowDivider) {
            holder.setDividerAllowedBelow(false);
        }
        bindAssignment(holder, mAssignment,
                com.google.android.material.R.drawable.material_ic_keyboard_arrow_right_black_24dp);
    }

    /**
     * Shows the text, with the drawable arrowRes after it (0 for none), in the row's widget frame.
     */
    static void bindAssignment(PreferenceViewHolder holder, CharSequence assignment, int arrowRes) {
        ViewGroup frame = (ViewGroup) holder.findViewById(android.R.id.widget_frame);
        if (frame == null) {
            return;
        }
        if (frame.getChildCount() == 0) {
            TextView text = new TextView(frame.getContext());
            text.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, arrowRes, 0);
            text.setCompoundDrawableTintList(text.getTextColors());
            frame.addView(text);
        }
        ((TextView) frame.getChildAt(0)).setText(assignment);
        frame.setVisibility(View.VISIBLE);
    }
}
