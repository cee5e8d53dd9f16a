package com.oplus.multiapp.ui.other.view;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.multiapp.MultiAppInfo;

import java.util.ArrayList;
import java.util.List;

import converter.ChineseConverter;

/**
 * Fast scroll sections of the app list. A section is a run of entries with the same letter, in
 * the order the list is given (created clones first), so a letter can appear in more than one
 * section.
 */
public class AlphabeticalAppsList {

    private static final String OTHER_SECTION = "#";

    private final List<MultiAppInfo> mApps = new ArrayList<>();
    private final List<FastScrollSectionInfo> mFastScrollSectionInfoList = new ArrayList<>();

    public AlphabeticalAppsList(Context context) {
    }

    public void setAppEntries(List<MultiAppInfo> apps) {
        mApps.clear();
        mApps.addAll(apps);
    }

    /**
     * Rebuilds the sections from the entries. Each section points at its first entry, and its
     * touch fraction is that entry's index over the list size.
     */
    public void createSectionInfo() {
        mFastScrollSectionInfoList.clear();
        int size = mApps.size();
        String lastName = null;
        for (int i = 0; i < size; i++) {
            String name = getSectionName(mApps.get(i).getTitle());
            if (!name.equals(lastName)) {
                mFastScrollSectionInfoList.add(new FastScrollSectionInfo(name, i, (float) i / size));
                lastName = name;
            }
        }
    }

    public List<FastScrollSectionInfo> getFastScrollSectionInfoList() {
        return mFastScrollSectionInfoList;
    }

    /**
     * The upper-case first letter of the title; a Han character gives its pinyin initial, and
     * anything else (or no title) gives "#".
     */
    private static String getSectionName(String title) {
        if (TextUtils.isEmpty(title)) {
            return OTHER_SECTION;
        }
        char first = title.charAt(0);
        if (first >= '\u4e00' && first <= '\u9fa5') {
            char initial = Character.toUpperCase(ChineseConverter.convertChar(first));
            return initial >= 'A' && initial <= 'Z' ? String.valueOf(initial) : OTHER_SECTION;
        }
        if (Character.isLetter(first)) {
            return String.valueOf(Character.toUpperCase(first));
        }
        return OTHER_SECTION;
    }

    public static class FastScrollSectionInfo {
        private final String mSectionName;
        private final int mFastScrollToPos;
        private final float mTouchFraction;

        public FastScrollSectionInfo(String sectionName, int fastScrollToPos, float touchFraction) {
            mSectionName = sectionName;
            mFastScrollToPos = fastScrollToPos;
            mTouchFraction = touchFraction;
        }

        public String getSectionName() {
            return mSectionName;
        }

        public int getFastScrollToPos() {
            return mFastScrollToPos;
        }

        public float getTouchFraction() {
            return mTouchFraction;
        }
    }
}
