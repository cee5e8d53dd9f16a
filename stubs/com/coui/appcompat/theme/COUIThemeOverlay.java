/*
 * Stand-in for the platform's UI kit: applies the system's theme overlays (for instance a chosen
 * accent colour) to a screen. This build has no such overlays, so there is nothing to apply.
 */
package com.coui.appcompat.theme;

import android.content.Context;

public class COUIThemeOverlay {

    private static final COUIThemeOverlay INSTANCE = new COUIThemeOverlay();

    private COUIThemeOverlay() {
    }

    public static COUIThemeOverlay getInstance() {
        return INSTANCE;
    }

    public void applyThemeOverlays(Context context) {
    }
}
