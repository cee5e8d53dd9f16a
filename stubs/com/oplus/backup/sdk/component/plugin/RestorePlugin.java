/*
 * Stand-in for the backup SDK's restore plugin base: the host drives onCreate, onPrepare,
 * onRestore, ... and reads progress from the plugin handler.
 */
package com.oplus.backup.sdk.component.plugin;

import android.os.Bundle;

public abstract class RestorePlugin extends AbstractPlugin {
    @Override
    public abstract void onRestore(Bundle params);
}
