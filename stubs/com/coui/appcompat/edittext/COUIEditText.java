/*
 * Stand-in for the platform's UI kit: a text field.
 */
package com.coui.appcompat.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class COUIEditText extends EditText {

    public COUIEditText(Context context) {
        super(context);
    }

    public COUIEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
