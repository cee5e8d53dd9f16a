/*
 * Stand-in for the backup SDK's plugin handler: the host creates it and hands it to the plugin,
 * which reports progress through it; the last report is kept for the host.
 */
package com.oplus.backup.sdk.component;

import android.os.Bundle;

public class BRPluginHandler {
    private volatile Bundle mProgress;

    public void updateProgress(Bundle progress) {
        mProgress = progress;
    }

    /** The last bundle given to updateProgress, or null. */
    public Bundle getProgress() {
        return mProgress;
    }
}
