/*
 * Stand-in for the platform's UI kit: a RecyclerView whose holders can say whether a divider goes
 * under them. The app's rows draw their own dividers, so this list adds none of its own, and a
 * holder that answers false from drawDivider() never gets one.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class COUIRecyclerView extends RecyclerView {

    public interface DividerDrawer {
        boolean drawDivider();
    }

    public COUIRecyclerView(Context context) {
        super(context);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
