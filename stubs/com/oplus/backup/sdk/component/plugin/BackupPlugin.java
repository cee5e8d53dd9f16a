/*
 * Stand-in for the backup SDK's backup plugin base: the host drives onCreate, onPrepare,
 * onBackup, ... and reads progress from the plugin handler.
 */
package com.oplus.backup.sdk.component.plugin;

import android.os.Bundle;

import java.io.FileDescriptor;

public abstract class BackupPlugin extends AbstractPlugin {
    @Override
    public abstract void onBackup(Bundle params);

    /** A backup writes the file anew, so it starts empty. */
    @Override
    public FileDescriptor getFileDescriptor(String path) {
        return open(path, true);
    }
}
