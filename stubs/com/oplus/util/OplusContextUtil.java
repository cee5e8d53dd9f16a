/*
 * Stand-in for the platform's colour look-up for a context.
 */
package com.oplus.util;

import android.content.Context;
import android.content.res.TypedArray;

public class OplusContextUtil {

    /**
     * The colour the context's theme gives the attribute, or 0 when the theme does not set it.
     */
    public static int getAttrColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[] {attr});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }
}
