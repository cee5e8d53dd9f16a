/*
 * Stand-in for the backup SDK's plugin service, the component the backup host binds to. Here it
 * offers no binder: a host creates the plugins itself.
 */
package com.oplus.backup.sdk.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BRPluginService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
