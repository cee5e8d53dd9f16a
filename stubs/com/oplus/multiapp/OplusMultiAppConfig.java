/*
 * Stand-in for the platform's clone config holder: what MultiAppConfigHelper fills from the
 * config XML (version, maximum clone count and the package lists).
 */
package com.oplus.multiapp;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusMultiAppConfig {
    private String mVersionName;
    private int mVersionNum;
    /** Used when the config names no maxNum. */
    private int mMaxCreatedNum = 5;
    private final List<String> mAllowedPkgList = new ArrayList<>();
    private final List<ComponentName> mChooseRecentList = new ArrayList<>();
    private final List<String> mRelatedPkgList = new ArrayList<>();
    private final List<String> mCrossAuthorityList = new ArrayList<>();
    private final Map<String, List<ComponentName>> mChooseSkipMap = new HashMap<>();

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public int getVersionNum() {
        return mVersionNum;
    }

    public void setVersionNum(int versionNum) {
        mVersionNum = versionNum;
    }

    public int getMaxCreatedNum() {
        return mMaxCreatedNum;
    }

    public void setMaxCreatedNum(int maxCreatedNum) {
        mMaxCreatedNum = maxCreatedNum;
    }

    /** The lists and the map are live: the helper clears and refills them. */
    public List<String> getAllowedPkgList() {
        return mAllowedPkgList;
    }

    public List<ComponentName> getChooseRecentList() {
        return mChooseRecentList;
    }

    public List<String> getRelatedPkgList() {
        return mRelatedPkgList;
    }

    public List<String> getCrossAuthorityList() {
        return mCrossAuthorityList;
    }

    public Map<String, List<ComponentName>> getChooseSkipMap() {
        return mChooseSkipMap;
    }

    @Override
    public String toString() {
        return "OplusMultiAppConfig{version=" + mVersionName + "/" + mVersionNum
                + ", maxCreatedNum=" + mMaxCreatedNum
                + ", allowed=" + mAllowedPkgList
                + ", chooseRecent=" + mChooseRecentList
                + ", related=" + mRelatedPkgList
                + ", crossAuthority=" + mCrossAuthorityList
                + ", chooseSkip=" + mChooseSkipMap + "}";
    }
}
