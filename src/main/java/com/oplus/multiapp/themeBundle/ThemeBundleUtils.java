/*
 * Holds two process-wide boolean theme flags in static fields that start as false; each getter
 * returns the last value passed to its matching setter.
 */
package com.oplus.multiapp.themeBundle;

public class ThemeBundleUtils {
    private static boolean sImmersiveTheme = false;
    private static boolean sStatusWhite = false;

    public static boolean getImmersiveTheme() {
        return sImmersiveTheme;
    }

    public static boolean getStatusWhite() {
        return sStatusWhite;
    }

    public static void setImmersiveTheme(boolean isImmersiveTheme) {
        sImmersiveTheme = isImmersiveTheme;
    }

    public static void setStatusWhite(boolean isStatusWhite) {
        sStatusWhite = isStatusWhite;
    }
}
