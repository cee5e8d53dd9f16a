/*
 * Declares an empty final class that has no members of its own.
 */
package com.oplus.multiapp;

public final class MultiAppConstants2 {
}
