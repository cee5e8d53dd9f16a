/*
 * Declares an empty final class with no members.
 */
package com.oplus.multiapp.platform;

public final class PlatformUtils {
}
