/*
 * Stand-in for the platform's extended package manager. The app only creates one and never calls
 * it.
 */
package android.content.pm;

import android.content.Context;

public class OplusPackageManager {

    public OplusPackageManager(Context context) {
    }
}
