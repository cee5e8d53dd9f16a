package com.oplus.multiapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * App-wide icon cache keyed by package name, shared by background loaders and the UI thread.
 */
public final class IconUtils {

    /**
     * Edge of a list icon in dp.
     */
    private static final int LIST_ICON_SIZE_DP = 40;

    private static final Map<String, Drawable> sIconCache = Collections.synchronizedMap(new HashMap<>());

    private IconUtils() {
    }

    /**
     * Drops every cached icon, e.g. after a configuration change.
     */
    public static void destroy() {
        sIconCache.clear();
    }

    /**
     * Returns the cached icon, or null when there is none.
     */
    public static Drawable getIconFromCache(String packageName) {
        return sIconCache.get(packageName);
    }

    public static void putIconCache(String packageName, Drawable icon) {
        sIconCache.put(packageName, icon);
    }

    /**
     * Draws the icon into a square bitmap of the list icon size, so all rows get icons of one
     * size whatever the source. Null in gives null out.
     */
    public static Drawable getDrawableForListUse(Context context, Drawable icon) {
        if (icon == null) {
            return null;
        }
        int size = Math.round(LIST_ICON_SIZE_DP * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The source may be shared (e.g. a package manager icon), so its bounds are put back.
        Rect oldBounds = new Rect(icon.getBounds());
        icon.setBounds(0, 0, size, size);
        icon.draw(canvas);
        icon.setBounds(oldBounds);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
