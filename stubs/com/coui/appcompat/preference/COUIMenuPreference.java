/*
 * Stand-in for the platform's UI kit: a row that offers a choice of entries, declared in
 * preference XML. A tap opens androidx's list dialog; picking an entry asks the change listener
 * and then sets the value. The label the caller assigns is shown on the right of the row.
 */
package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

public class COUIMenuPreference extends ListPreference {

    private CharSequence mAssignment;

    public COUIMenuPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAssignment(CharSequence assignment) {
        mAssignment = assignment;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        COUIJumpPreference.bindAssignment(holder, mAssignment, 0);
    }
}
