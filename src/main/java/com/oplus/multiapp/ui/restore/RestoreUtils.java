/*
 * Declares an empty final class with no members.
 */
package com.oplus.multiapp.ui.restore;

public final class RestoreUtils {
}
