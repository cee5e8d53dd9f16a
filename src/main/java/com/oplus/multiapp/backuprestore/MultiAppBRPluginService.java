package com.oplus.multiapp.backuprestore;

import com.oplus.backup.sdk.component.BRPluginService;

/**
 * Multi-App backuprestore plugin service, bind to BackupAndRestore
 *
 * @see MultiAppBackupPlugin
 */
public class MultiAppBRPluginService extends BRPluginService {
}
