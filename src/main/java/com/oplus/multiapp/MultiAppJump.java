/*
 * Checks whether an app store package is installed and opens that store's recommendation page for
 * a given app through an ACTION_VIEW intent aimed at the store. isSupportJump only reports whether
 * the store package exists. launchApp builds the URI and starts the store, printing and swallowing
 * any failure.
 */
package com.oplus.multiapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.oplus.multiapp.utils.LogUtils;

public class MultiAppJump {

    public static final String PKG_MK_HEYTAP = "com.heytap.market";

    public static final String MK_URL = "oaps://mk/recapp?rtp=mult_app&t=";
    private static final String TAG = "MarketJump";

    /**
     * 判断商店应用是否已安装
     *
     * @param context    上下文
     * @param pkgStoreId 商店包名
     * @return true 支持跳转
     */
    public boolean isSupportJump(Context context, String pkgStoreId) {
        try {
            PackageManager manager = context.getPackageManager();
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // that case lands in the catch and returns false.
            PackageInfo packageInfo = manager.getPackageInfo(pkgStoreId, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                LogUtils.d(TAG, "isSupportJump: " + packageInfo);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.d(TAG, "isSupportJump: " + e);
        }
        return false;
    }

    /**
     * @param context    上下文
     * @param baseUrl    url前半段
     * @param pkgStoreId 商店包名
     * @param pkgName    App的包名
     */
    public void launchApp(Context context, String baseUrl, String pkgStoreId, String pkgName) {

        try {
            String url = baseUrl + pkgName + "&goback=1";
            LogUtils.d(TAG, "launchApp: " + url);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK lets a context that is not an activity start the store, and setPackage
            // limits resolution to the given store package.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(pkgStoreId);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
