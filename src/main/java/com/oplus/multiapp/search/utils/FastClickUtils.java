/*
 * Debounces clicks per thread: isFastClick reports true for a call within 300 ms of the last
 * accepted call on the same thread, and only accepted calls store a new time.
 */
package com.oplus.multiapp.search.utils;

public class FastClickUtils {

    private static final long THREE_HUNDRED_MILLISECOND = 300;
    private static final ThreadLocal<Long> mLastClickTime = ThreadLocal.withInitial(() -> 0L);

    public static boolean isFastClick() {
        long curTimeStamp = System.currentTimeMillis();
        if (mLastClickTime == null) {
            return true;
        }
        long lastClickTimeStamp = mLastClickTime.get() == null ? 0 : mLastClickTime.get();
        // Example: last accepted call at 1000 and now 1250 gives true, and 1000 is kept; a call at
        // 1301 gives false and 1301 is stored.
        if (curTimeStamp - lastClickTimeStamp <= THREE_HUNDRED_MILLISECOND) {
            return true;
        }
        mLastClickTime.set(curTimeStamp);
        return false;
    }
}
