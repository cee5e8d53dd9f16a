/*
 * Stand-in for the platform's UI kit: draws the rows of a list group as one card. A row's place
 * in the group is coded 1 first, 2 middle, 3 last, 4 the only row; the card's outer corners are
 * rounded.
 */
package com.coui.appcompat.cardlist;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.coui.appcompat.contextutil.COUIContextUtil;

public class COUICardListHelper {

    private static final float CORNER_RADIUS_DP = 12f;

    public static int getPositionInGroup(int count, int pos) {
        if (count == 1) {
            return 4;
        } else if (pos == 0) {
            return 1;
        } else if (pos == count - 1) {
            return 3;
        }
        return 2;
    }

    public static void setItemCardBackground(View view, int code) {
        float r = CORNER_RADIUS_DP * view.getResources().getDisplayMetrics().density;
        float top = code == 1 || code == 4 ? r : 0f;
        float bottom = code == 3 || code == 4 ? r : 0f;
        GradientDrawable card = new GradientDrawable();
        card.setColor(COUIContextUtil.getAttrColor(view.getContext(), android.R.attr.colorBackgroundFloating));
        card.setCornerRadii(new float[] {top, top, top, top, bottom, bottom, bottom, bottom});
        view.setBackground(card);
    }
}
