/*
 * Declares the multi-app data operations that both the manager and the platform adapter implement,
 * plus three callback types. Add, remove and manage calls report through UpdateCallback with the
 * package and a result code. List loads use GetAppListCallback, and icon loads use
 * GetAppIconCallback, which tells the recommend list from the other list by a boolean.
 */
package com.oplus.multiapp.data;

import com.oplus.multiapp.MultiAppInfo;

import java.util.List;

public interface MultiAppDataSource {
    void addCreateApp(String packageName, UpdateCallback callback);
    int getAccessModeMultiApp(String packageName);
    String getAliasFile();
    String getAliasMultiApp(String packageName);
    List<String> getAllowedAppList();
    List<String> getCreateAppList();
    List<MultiAppInfo> getMultiAppInfos(int type);
    void manageMultiAppUser(String packageName, int operateType, UpdateCallback callback);
    void removeAliasByPackage(String packageName);
    void removeCreateApp(String packageName, UpdateCallback callback);
    void setAccessModeMultiApp(String packageName, int accessMode);
    void setCreateAppAlias(String packageName, String alias);
    void updateAllowedAppAfterOta();

    interface GetAppIconCallback {
        void onFail(boolean isRecommendList);

        void onSuccess(boolean isRecommendList, List<String> result);
    }

    interface GetAppListCallback {
        void onFail(int errorType, int code);

        void onSuccess(int successType, List<MultiAppInfo> appInfos);
    }

    interface UpdateCallback {
        void onResult(String packageName, int code);
    }
}
