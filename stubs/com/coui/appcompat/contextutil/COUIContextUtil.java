/*
 * Stand-in for the platform's UI kit: colour look-ups for a context.
 */
package com.coui.appcompat.contextutil;

import android.content.Context;
import android.content.res.TypedArray;

public class COUIContextUtil {

    public static int getColor(Context context, int color) {
        return context.getColor(color);
    }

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
