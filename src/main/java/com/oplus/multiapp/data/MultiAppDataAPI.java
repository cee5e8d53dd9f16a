/*
 * Implements the data-source interface by forwarding each call to the MultiAppAPI singleton, which
 * is obtained once at construction. Arguments and callbacks pass through unchanged. Creating and
 * removing an app share one platform method, told apart by a count argument of 1 or -1. The two
 * setters that change an app's access mode or alias also flag the change in MultiAppStatistics,
 * after the platform call returns.
 */
package com.oplus.multiapp.data;

import com.oplus.multiapp.MultiAppInfo;
import com.oplus.multiapp.MultiAppStatistics;
import com.oplus.multiapp.platform.MultiAppAPI;

import java.util.List;

/**
 * MultiAppDataAPI is  an API for access `MultiAppAPI` interface.
 */
public class MultiAppDataAPI implements MultiAppDataSource {
    private MultiAppAPI multiAppApi = null;
    /**
     * Package-private, so instances are built only from within the data package; the platform
     * handle fetched here is reused by every call.
     */
    MultiAppDataAPI() {
        multiAppApi = MultiAppAPI.getInstance();
    }

    @Override
    public void addCreateApp(String packageName, UpdateCallback callback) {
        // The value 1 marks the package as added; removeCreateApp passes -1 to the same method.
        multiAppApi.updateCreatedMultiApp(packageName, 1, callback);
    }

    @Override
    public int getAccessModeMultiApp(String packageName) {
        return multiAppApi.getAccessModeMultiApp(packageName);
    }

    @Override
    public String getAliasFile() {
        return multiAppApi.getAliasFile();
    }

    @Override
    public String getAliasMultiApp(String packageName) {
        return multiAppApi.getAliasMultiApp(packageName);
    }

    @Override
    public List<String> getAllowedAppList() {
        return multiAppApi.getAllowedMultiApp();
    }

    @Override
    public List<String> getCreateAppList() {
        return multiAppApi.getCreatedMultiApp();
    }

    @Override
    public List<MultiAppInfo> getMultiAppInfos(int type) {
        return multiAppApi.getMultiAppInfos(type);
    }

    @Override
    public void manageMultiAppUser(String packageName, int operateType, UpdateCallback callback) {
        multiAppApi.manageMultiAppUser(packageName, operateType,callback);
    }

    @Override
    public void removeAliasByPackage(String packageName) {
        multiAppApi.removeAliasMultiApp(packageName);
    }

    @Override
    public void removeCreateApp(String packageName, UpdateCallback callback) {
        multiAppApi.updateCreatedMultiApp(packageName, -1, callback);
    }

    @Override
    public void setAccessModeMultiApp(String packageName, int accessMode) {
        multiAppApi.setAccessModeMultiApp(packageName, accessMode);
        MultiAppStatistics.getInstance().setBooleanAliasIsChanged();
    }

    @Override
    public void setCreateAppAlias(String packageName, String alias) {
        multiAppApi.setAliasMultiApp(packageName, alias);
        MultiAppStatistics.getInstance().setBooleanAliasIsChanged();
    }

    @Override
    public void updateAllowedAppAfterOta() {
        multiAppApi.updateAllowedAppAfterOta();
    }

}
