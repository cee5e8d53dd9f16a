/*
 * Stand-in for the platform's UI kit: the linear layout manager of its lists.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class COUILinearLayoutManager extends LinearLayoutManager {

    public COUILinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
