/*
 * Stand-in for the platform's UI kit: haptic ticks on the device's linear haptic motor. This build
 * has no such motor, so the motor is reported absent and nothing is driven.
 */
package com.coui.appcompat.vibrateutil;

import android.content.Context;

import com.oplus.os.LinearmotorVibrator;

public class VibrateUtils {

    public static boolean isLinearMotorVersion(Context context) {
        return false;
    }

    /**
     * The motor's handle, or null when the device has none.
     */
    public static Object getLinearMotorVibrator(Context context) {
        return null;
    }

    public static void setLinearMotorVibratorStrength(LinearmotorVibrator vibrator, int direction,
            int velocity, int maxVelocity, int minStrength, int maxStrength, int level, float intensity) {
    }

    public static void registerHapticObserver(Context context) {
    }

    public static void unRegisterHapticObserver() {
    }
}
