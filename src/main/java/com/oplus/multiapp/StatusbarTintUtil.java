/*
 * Holds the system UI visibility flag that MultiAppInstructions sets to tint the status bar icons.
 */
package com.oplus.multiapp;

public class StatusbarTintUtil {
    public static final int SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT = 0x00002000;
}
