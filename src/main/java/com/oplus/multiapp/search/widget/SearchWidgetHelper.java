/*
 * Declares an empty final class that holds no state and no behavior.
 */
package com.oplus.multiapp.search.widget;

public final class SearchWidgetHelper {
}
