/*
 * Process-wide cache and façade for multi-app data. Platform reads and writes are forwarded to a
 * MultiAppDataAPI, while the recommend and other app lists are held here and refreshed lazily.
 * refreshData marks the lists dirty, and the next updateMultiAppInfos reloads both under mLock
 * before handing the requested one to its callback. Icons are loaded per list into two maps; each
 * load sets that list's ready flag, and isReadyToShow needs both flags until resetStatus clears
 * them. The remaining fields are simple flags and name lists that callers set and read.
 */
package com.oplus.multiapp.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.oplus.multiapp.MultiAppApplication;
import com.oplus.multiapp.MultiAppInfo;
import com.oplus.multiapp.utils.IconUtils;
import com.oplus.multiapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiAppDataManager implements MultiAppDataSource {
    /**
     * Type codes passed to getMultiAppInfos to choose which list the platform returns.
     */
    public static final int LIST_RECOMMEND_MULTI_APP = 1;
    public static final int LIST_OTHER_MULTI_APP = 2;
    /**
     * Passed to getMultiAppInfos only to request a reinit; loadMultiAppLists ignores what it
     * returns.
     */
    public static final int LIST_REINIT_MULTI_APP = 777;
    private static final int NO_MULTIAPP_FOUND = 1;
    private static final String TAG = "DataManager";
    /**
     * Volatile so the double-checked locking in getInstance cannot publish a partly built
     * instance.
     */
    private static volatile MultiAppDataManager appDataManager;
    /**
     * Guards the two info lists and isDirty during reload and lookup.
     */
    private final Object mLock = new Object();
    /**
     * These list objects are never reassigned; updateAppInfoList rewrites their contents, so
     * references handed out by updateMultiAppInfos stay current.
     */
    private volatile List<MultiAppInfo> recommendMultiAppInfos = new ArrayList<>();
    private volatile List<MultiAppInfo> otherAppInfos = new ArrayList<>();
    /**
     * The same list object for the manager's whole life; setRecommendApps refills it and
     * getRecommendApps returns it directly.
     */
    private volatile List<String> recommendApps = new ArrayList<>();
    /**
     * Copy-on-write, so readers of getBlackApps can iterate while addBlackApp appends; duplicates
     * are kept.
     */
    private List<String> blackApps = new CopyOnWriteArrayList<>();
    /**
     * Per-list icon maps keyed by package name; loadIconMap clears and refills one map at a time.
     */
    private Map<String, Drawable> mRecommendIconMap = new ConcurrentHashMap<>();
    private Map<String, Drawable> mOtherIconMap = new ConcurrentHashMap<>();
    /**
     * Set by setIconReady once a load finishes, even an empty one, and cleared only by
     * resetStatus.
     */
    private volatile boolean mRecommendIconReady = false;
    private volatile boolean mOtherIconReady = false;
    private volatile boolean needRefresh = false;
    private boolean isForeground = false;
    private boolean isInFamilyGuard = false;
    private boolean mUploadAllowed = true;
    /**
     * Starts false, so updateMultiAppInfos serves the initial empty lists until refreshData marks
     * them dirty; read and written under mLock.
     */
    boolean isDirty = false;
    private Context mContext;
    private MultiAppDataAPI multiAppDataAPI = null;
    private MultiAppDataManager() {
        mContext = MultiAppApplication.getInstance().getApplicationContext();
        multiAppDataAPI = new MultiAppDataAPI();
    }

    /**
     * The unsynchronized check skips the lock once the instance exists; the second check, inside
     * the lock, stops two threads that both saw null from each building one.
     */
    public static MultiAppDataManager getInstance() {
        if (appDataManager == null) {
            synchronized (MultiAppDataManager.class) {
                if (appDataManager == null) {
                    appDataManager = new MultiAppDataManager();
                }
            }
        }
        return appDataManager;
    }

    /**
     * Fetches both lists. If the recommend list comes back empty but not null, it asks for a
     * reinit with LIST_REINIT_MULTI_APP and fetches both lists once more. A null result skips the
     * retry and leaves that cached list unchanged.
     */
    private void loadMultiAppLists() {
        List<MultiAppInfo> recommendList = getMultiAppInfos(LIST_RECOMMEND_MULTI_APP);
        List<MultiAppInfo> otherList = getMultiAppInfos(LIST_OTHER_MULTI_APP);
        if (recommendList != null && recommendList.isEmpty()) {
            LogUtils.w(TAG, "The recommend list is empty, try again");
            getMultiAppInfos(LIST_REINIT_MULTI_APP);
            recommendList = getMultiAppInfos(LIST_RECOMMEND_MULTI_APP);
            otherList = getMultiAppInfos(LIST_OTHER_MULTI_APP);
        }
        updateAppInfoList(recommendMultiAppInfos, recommendList);
        updateAppInfoList(otherAppInfos, otherList);
    }

    /**
     * The caller must hold mLock; this clears the dirty flag even when the platform returned null
     * and nothing changed.
     */
    private void initMultiAppDataLocked() {
        loadMultiAppLists();
        isDirty = false;
    }

    /**
     * Returns each non-null package name it visited, including names whose icon could not be
     * resolved. Example: entries A, null, B, where B has no icon, give [A, B], though the map then
     * holds only A.
     */
    private List<String> loadIconMap(List<MultiAppInfo> appInfos, boolean recommend,
                                     GetAppIconCallback callback) {
        List<String> updatedPkgs = new ArrayList<>();
        if (appInfos == null || appInfos.isEmpty()) {
            setIconReady(recommend);
            return updatedPkgs;
        }
        Map<String, Drawable> iconMap = recommend ? mRecommendIconMap : mOtherIconMap;
        // Cleared first, so icons of packages no longer in the list are dropped.
        iconMap.clear();
        for (MultiAppInfo appInfo : appInfos) {
            if (appInfo != null && appInfo.getPackageName() != null) {
                putIcon(appInfo, iconMap);
                updatedPkgs.add(appInfo.getPackageName());
            }
        }
        setIconReady(recommend);
        return updatedPkgs;
    }

    /**
     * Looks in this map first, then in the shared IconUtils cache, then asks PackageManager; a
     * freshly loaded icon is also stored in the shared cache. Because loadIconMap clears the map
     * beforehand, the first check only catches a package that is listed twice. A package with no
     * icon is left out of the map.
     */
    private void putIcon(MultiAppInfo appInfo, Map<String, Drawable> iconMap) {
        String packageName = appInfo.getPackageName();
        Drawable icon = iconMap.get(packageName);
        if (packageName != null && icon == null) {
            Drawable result = IconUtils.getIconFromCache(packageName);
            if (result == null) {
                result = getApplicationIcon(packageName);
                if (result != null) {
                    IconUtils.putIconCache(packageName, result);
                } else {
                    LogUtils.i(TAG, "Can not get icon for: " + packageName);
                    return;
                }
            }
            iconMap.put(packageName, result);
        }
    }

    private void setIconReady(boolean isRecommendList) {
        if (isRecommendList) {
            mRecommendIconReady = true;
        } else {
            mOtherIconReady = true;
        }
    }

    /**
     * Changes old in place instead of swapping the field, so lists already passed to callbacks
     * reflect the update. When the lists are element-wise equal, or the update is null (the
     * platform call failed), nothing is touched.
     */
    private void updateAppInfoList(List<MultiAppInfo> old, List<MultiAppInfo> update) {
        if (update != null && !old.equals(update)) {
            LogUtils.d(TAG, "update multi appInfo list");
            old.clear();
            old.addAll(update);
        }
    }

    public void addBlackApp(String packageName) {
        blackApps.add(packageName);
    }

    @Override
    public void addCreateApp(String packageName, UpdateCallback callback) {
        multiAppDataAPI.addCreateApp(packageName, callback);
    }

    @Override
    public int getAccessModeMultiApp(String packageName) {
        return multiAppDataAPI.getAccessModeMultiApp(packageName);
    }

    @Override
    public String getAliasFile() {
        return multiAppDataAPI.getAliasFile();
    }

    @Override
    public String getAliasMultiApp(String packageName) {
        return multiAppDataAPI.getAliasMultiApp(packageName);
    }

    @Override
    public List<String> getAllowedAppList() {
        return multiAppDataAPI.getAllowedAppList();
    }

    /**
     * Returns null when there is no context or when any exception is thrown, such as for a package
     * that is not installed; otherwise the PackageManager icon is adapted by
     * IconUtils.getDrawableForListUse.
     */
    public Drawable getApplicationIcon(String packageName) {
        Drawable icon = null;
        if (mContext != null) {
            try {
                icon = mContext.getPackageManager().getApplicationIcon(packageName);
                icon = IconUtils.getDrawableForListUse(mContext, icon);
            } catch(Exception e) {
                LogUtils.e(TAG, "getApplicationIcon has exception: " + e);
                e.printStackTrace();
            }
        }
        return icon;
    }

    /**
     * Returns the live list, so callers see later additions and can change the list themselves.
     */
    public List<String> getBlackApps() {
        return blackApps;
    }

    @Override
    public List<String> getCreateAppList() {
        return multiAppDataAPI.getCreateAppList();
    }

    /**
     * The recommend list is searched first, so a package in both lists resolves to its recommend
     * entry. A null package name matches nothing and yields null.
     */
    public MultiAppInfo getMultiAppInfo(String packageName) {
        synchronized (mLock) {
            for (MultiAppInfo info : recommendMultiAppInfos) {
                if (info.getPackageName().equals(packageName)) {
                    return info;
                }
            }
            for (MultiAppInfo info: otherAppInfos) {
                if (info.getPackageName().equals(packageName)) {
                    return info;
                }
            }
            return null;
        }
    }

    @Override
    public List<MultiAppInfo> getMultiAppInfos(int type) {
        return multiAppDataAPI.getMultiAppInfos(type);
    }

    /**
     * Returns a copy, so callers can sort or edit it without touching the cache.
     */
    public List<MultiAppInfo> getOtherAppInfos() {
        return new ArrayList<>(otherAppInfos);
    }

    /**
     * Only reads the map; returns null for a null or empty name and for a package whose icon was
     * not loaded.
     */
    public Drawable getOtherIcon(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            return mOtherIconMap.get(packageName);
        }
        return null;
    }

    /**
     * Returns the live list that setRecommendApps refills in place.
     */
    public List<String> getRecommendApps() {
        return recommendApps;
    }

    public Drawable getRecommendIcon(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            return mRecommendIconMap.get(packageName);
        }
        return null;
    }

    public List<MultiAppInfo> getRecommendMultiAppInfos() {
        return new ArrayList<>(recommendMultiAppInfos);
    }

    public boolean isForeground() {
        return isForeground;
    }

    public boolean isInFamilyGuard() {
        return isInFamilyGuard;
    }

    /**
     * Used to judge whether the list is empty
     */
    public boolean isListEmpty(boolean recommend) {
        return recommend ? recommendMultiAppInfos.isEmpty() : otherAppInfos.isEmpty();
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    /**
     * True only after both the recommend and the other icon loads have run since the last
     * resetStatus.
     */
    public boolean isReadyToShow() {
        return mRecommendIconReady && mOtherIconReady;
    }

    public boolean isUploadAllowed() {
        return mUploadAllowed;
    }

    /**
     * Calls onSuccess with the visited package names when at least one entry had a package name,
     * and onFail when the list is null, empty or has no such entry. The callback runs
     * synchronously on the caller's thread.
     */
    public void loadAppIconMap(List<MultiAppInfo> appList, boolean recommend,
                               GetAppIconCallback callback) {
        List<String> result = loadIconMap(appList, recommend, callback);
        if (callback != null) {
            if (!result.isEmpty()) {
                callback.onSuccess(recommend, result);
            } else {
                callback.onFail(recommend);
            }
        }
    }

    @Override
    public void manageMultiAppUser(String packageName, int operateType, UpdateCallback callback) {
        multiAppDataAPI.manageMultiAppUser(packageName, operateType,callback);
    }

    /**
     * Only marks the lists dirty; the reload happens in the next updateMultiAppInfos call.
     */
    public void refreshData() {
        synchronized (mLock) {
            isDirty = true;
        }
    }

    @Override
    public void removeAliasByPackage(String packageName) {
        multiAppDataAPI.removeAliasByPackage(packageName);
    }

    @Override
    public void removeCreateApp(String packageName, UpdateCallback callback) {
        multiAppDataAPI.removeCreateApp(packageName, callback);
    }

    public void resetStatus() {
        mRecommendIconReady = false;
        mOtherIconReady = false;
    }

    @Override
    public void setAccessModeMultiApp(String packageName, int accessMode) {
        multiAppDataAPI.setAccessModeMultiApp(packageName, accessMode);
    }

    @Override
    public void setCreateAppAlias(String packageName, String alias) {
        multiAppDataAPI.setCreateAppAlias(packageName, alias);
    }

    public void setForeground(boolean foreground) {
        isForeground = foreground;
    }

    public void setInFamilyGuard(boolean inFamilyGuard) {
        isInFamilyGuard = inFamilyGuard;
    }

    public void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }

    /**
     * Clears and refills the same list object, so lists returned earlier by getRecommendApps see
     * the new names; the argument must not be null.
     */
    public void setRecommendApps(List<String> recommendApps) {
        if (!this.recommendApps.isEmpty()) {
            this.recommendApps.clear();
        }
        this.recommendApps.addAll(recommendApps);
    }

    @Override
    public void updateAllowedAppAfterOta() {
        multiAppDataAPI.updateAllowedAppAfterOta();
    }

    /**
     * Reloads under mLock when the lists are dirty, then passes the cached list itself, not a
     * copy, with success type 0; onFail is never called here. The callback runs while mLock is
     * held, so getMultiAppInfo and refreshData on other threads wait until it returns.
     */
    public void updateMultiAppInfos(GetAppListCallback callback, boolean isRecommendList) {
        synchronized (mLock) {
            if (isDirty) {
                initMultiAppDataLocked();
            }
            if (callback != null) {
                callback.onSuccess(0, isRecommendList ? recommendMultiAppInfos : otherAppInfos);
            }
        }
    }
}
