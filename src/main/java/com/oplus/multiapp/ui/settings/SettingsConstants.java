/*
 * Declares a final class that has no members of any kind.
 */
package com.oplus.multiapp.ui.settings;

public final class SettingsConstants {
}
