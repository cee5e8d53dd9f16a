/*
 * Wraps the OplusMultiAppManager singleton behind a lazily created singleton of its own. Alias
 * reads and writes, the allowed and created package lists, and status changes are passed straight
 * through to the manager. Access mode and the info list are reached by reflection on the manager's
 * runtime class. Any failure there is logged, and a default comes back instead: ACCESS_DEFAULT for
 * the mode, null for the list. The two status updates that take a callback hand the manager's
 * result to the callback on the calling thread, then return 0 whatever that result was.
 */
package com.oplus.multiapp.platform;

import com.oplus.multiapp.MultiAppInfo;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.multiapp.data.MultiAppDataSource;
import com.oplus.multiapp.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.List;

public class MultiAppAPI {

    private static final String TAG = "API";

    private static final String CLASS_NAME = "com.oplus.multiapp.OplusMultiAppManager";

    private static final String MULTI_APP_ALIAS_FILE = "/data/oplus/os/multiapp/multi_app_alias.xml";

    private MultiAppAPI() {
    }

    /**
     * Initialization-on-demand holder: INSTANCE is built the first time getInstance touches this
     * class, and the JVM's class initialization makes that creation happen once even under
     * concurrent first calls.
     */
    private static class LazyHolder {
        private static final MultiAppAPI INSTANCE = new MultiAppAPI();
    }

    public static MultiAppAPI getInstance() {
        return LazyHolder.INSTANCE;
    }

    public void updateAllowedAppAfterOta() {
    }



    public String getAliasFile() {
        return MULTI_APP_ALIAS_FILE;
    }

    public String getAliasMultiApp(String pkgName) {
        return OplusMultiAppManager.getInstance().getMultiAppAlias(pkgName);
    }

    public void setAliasMultiApp(String pkgName, String alias) {
        OplusMultiAppManager.getInstance().setMultiAppAlias(pkgName, alias);
    }

    public void removeAliasMultiApp(String pkgName) {
        // Removal is expressed as writing an empty alias through the same setter used by
        // setAliasMultiApp.
        OplusMultiAppManager.getInstance().setMultiAppAlias(pkgName, "");
    }

    public int updateAliasMultiApp(String pkgName, String alias) {

        return 0;
    }

    public List<String> getAllowedMultiApp() {
        // The manager's list selector is 1 here and 0 in getCreatedMultiApp; the list it returns
        // is logged and then returned as is.
        List<String> list = OplusMultiAppManager.getInstance().getMultiAppList(1);
        LogUtils.d(TAG, "getAllowedMultiApp= " + list);
        return list;
    }

    public List<String> getCreatedMultiApp() {
        return OplusMultiAppManager.getInstance().getMultiAppList(0);
    }

    public int updateAllowedMultiApp(String pkgName, int status) {
        return OplusMultiAppManager.getInstance().setMultiAppStatus(pkgName, status);
    }

    public int manageMultiAppUser(String pkgName, int status, MultiAppDataSource.UpdateCallback updateCallback) {
        // The callback receives the manager's status result, while the method itself returns 0
        // regardless, so callers must read the outcome from the callback; a null callback throws
        // after the status has already been set.
        int ret = OplusMultiAppManager.getInstance().setMultiAppStatus(pkgName, status);
        updateCallback.onResult(pkgName, ret);
        return 0;
    }

    public int updateCreatedMultiApp(String pkgName, int status, MultiAppDataSource.UpdateCallback updateCallback) {

        int ret = OplusMultiAppManager.getInstance().setMultiAppStatus(pkgName, status);
        updateCallback.onResult(pkgName, ret);
        return 0;
    }

    public int getAccessModeMultiApp(String pkgName) {
        int accessMode = MultiAppInfo.ACCESS_DEFAULT;
        try {
            Object manager = OplusMultiAppManager.getInstance();
            // getDeclaredMethod only finds methods declared directly on the runtime class, not
            // inherited ones. A missing method, an invocation failure, or a null result being
            // unboxed to int all land in the catch block, leaving accessMode at ACCESS_DEFAULT.
            Method getAccessMode = manager.getClass().getDeclaredMethod("getMultiAppAccessMode", String.class);
            accessMode = (int) getAccessMode.invoke(manager, pkgName);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return accessMode;
    }

    public void setAccessModeMultiApp(String pkgName, int accessMode) {
        try {
            Object manager = OplusMultiAppManager.getInstance();
            Method setAccessMode = manager.getClass().getDeclaredMethod("setMultiAppAccessMode", String.class, int.class);
            setAccessMode.invoke(manager, pkgName, accessMode);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    public List<MultiAppInfo> getMultiAppInfos(int type) {
        List<MultiAppInfo> infos = null;
        try {
            Object manager = OplusMultiAppManager.getInstance();
            Method getMultiAppInfos = manager.getClass().getDeclaredMethod("getMultiAppInfos", int.class);
            // Unchecked cast of the reflective result; on any exception infos stays null, so
            // callers must handle a null list.
            infos = (List<MultiAppInfo>) getMultiAppInfos.invoke(manager, type);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return infos;
    }
}
