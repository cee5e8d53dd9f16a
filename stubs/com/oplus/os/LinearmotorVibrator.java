/*
 * Stand-in for the platform's handle on the device's linear haptic motor. This build has no such
 * motor, so no handle is ever handed out.
 */
package com.oplus.os;

public class LinearmotorVibrator {
}
