/*
 * Declares an empty final class with no fields or methods.
 */
package com.oplus.multiapp.ui.other.view;

public final class ToolbarSentinel {
}
