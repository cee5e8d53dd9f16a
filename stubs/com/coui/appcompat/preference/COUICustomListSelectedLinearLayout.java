/*
 * Stand-in for the platform's UI kit: the linear layout that holds a list row's content.
 */
package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class COUICustomListSelectedLinearLayout extends LinearLayout {

    public COUICustomListSelectedLinearLayout(Context context) {
        super(context);
    }

    public COUICustomListSelectedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
