/*
 * Stand-in for the platform's UI kit: a switch row, declared in preference XML. A tap asks the
 * change listener first; when it returns false the switch keeps its state.
 */
package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

public class COUISwitchPreference extends SwitchPreferenceCompat {

    public COUISwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
