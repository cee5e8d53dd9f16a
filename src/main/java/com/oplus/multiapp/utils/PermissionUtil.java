/*
 * Lazily creates one shared instance that decides whether the permission dialog should appear. The
 * decision combines two checks: whether the current user has the multi-app profile, and a stored
 * flag for agreeing to the user protocol.
 */
package com.oplus.multiapp.utils;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;

import com.oplus.multiapp.MultiAppConstants;

/**
 * PermissionUtil
 */
public class PermissionUtil {
    private static final String TAG = "multi-PermissionUtil";
    private static PermissionUtil mInstance;

    private PermissionUtil() {

    }

    /**
     * The whole method is synchronized, so the first call creates the instance and later calls
     * return it.
     */
    public synchronized static PermissionUtil getInstance() {
        if (mInstance == null) {
            synchronized (PermissionUtil.class) {
                if (mInstance == null) {
                    mInstance = new PermissionUtil();
                }
            }
        }
        return mInstance;
    }

    public boolean hasMultiAppUser(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // With no user service available, the profile is treated as absent.
        if (userManager == null) {
            return false;
        }
        for (UserHandle userHandle : userManager.getUserProfiles()) {
            // 999 is the user id of the multi-app profile
            if (999 == userHandle.getIdentifier()) {
                return true;
            }
        }
        return false;
    }

    public boolean isShowPermissionDialog(Context context) {
        boolean isHaveMultiUser = hasMultiAppUser(context);
        // Defaults to false if the flag was never saved.
        boolean isAgreeProtocol = SharedPreferenceUtil.getBoolean(context, MultiAppConfigHelper.IS_AGREE_USER_PROTOCOL, false);
        if (MultiAppConstants.DEBUG) {
            Log.d(TAG, "hasMultiAppUser:" + isHaveMultiUser + " isAgreeProtocol:" + isAgreeProtocol);
        }
        // Dialog shows only when neither check passes: not agreed and no profile gives true, and
        // either one present gives false.
        return !isAgreeProtocol && !isHaveMultiUser;
    }
}
