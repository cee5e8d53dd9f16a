/*
 * Stand-in for the backup SDK: what its backup and restore plugins share. The host creates a
 * plugin, calls onCreate and then the lifecycle methods.
 */
package com.oplus.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

abstract class AbstractPlugin {
    private Context mContext;
    private BRPluginHandler mPluginHandler;
    private BREngineConfig mEngineConfig;
    /** Keeps the opened files reachable, so their descriptors are not closed under the caller. */
    private final List<RandomAccessFile> mOpenFiles = new ArrayList<>();

    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        mContext = context;
        mPluginHandler = handler;
        mEngineConfig = config;
    }

    public abstract Bundle onPreview(Bundle params);

    public abstract Bundle onPrepare(Bundle params);

    public void onBackup(Bundle params) {
    }

    public void onRestore(Bundle params) {
    }

    public abstract void onContinue(Bundle params);

    public abstract void onPause(Bundle params);

    public abstract void onCancel(Bundle params);

    public abstract Bundle onDestroy(Bundle params);

    public BRPluginHandler getPluginHandler() {
        return mPluginHandler;
    }

    /** Read-write descriptor of the file, created with its folders if needed; null on failure. */
    public FileDescriptor getFileDescriptor(String path) {
        return open(path, false);
    }

    FileDescriptor open(String path, boolean truncate) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            if (truncate) {
                raf.setLength(0);
            }
            mOpenFiles.add(raf);
            return raf.getFD();
        } catch (IOException e) {
            return null;
        }
    }
}
