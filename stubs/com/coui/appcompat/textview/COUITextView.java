/*
 * Stand-in for the platform's UI kit: a text view.
 */
package com.coui.appcompat.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class COUITextView extends TextView {

    public COUITextView(Context context) {
        super(context);
    }

    public COUITextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
