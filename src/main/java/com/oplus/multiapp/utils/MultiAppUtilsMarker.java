package com.oplus.multiapp.utils;

/**
 * Has no members and cannot be subclassed.
 */
public final class MultiAppUtilsMarker {
}
