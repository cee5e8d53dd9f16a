/*
 * Parses a multi-app configuration XML string into one shared OplusMultiAppConfig held by an
 * eagerly created singleton. updateConfig wraps the string in a pull parser and hands it to
 * parseMultiAppConfigLocked. That method walks the document and, for each recognized section,
 * clears the matching list or map before refilling it through parseItems or parseChooseSkip. Each
 * list section is cleared and refilled under its own static lock, and getRelatedList copies the
 * related list under the same lock. All three parsing loops use one depth rule to stop at the end
 * of the element they were entered on.
 */
package com.oplus.multiapp.utils;

import android.content.ComponentName;
import android.text.TextUtils;
import android.util.Xml;

import com.oplus.multiapp.OplusMultiAppConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MultiAppConfigHelper {
    public static final String IS_AGREE_USER_PROTOCOL = "is_agree_user_protocol";
    public static final String MAI_TAG_ALIAS = "p";
    public static final String MAI_TAG_ACCESS_MODE = "m";
    public static final String MAI_ATTR_MODE = "mode";
    public static final String MAI_ATTR_NAME = "name";
    public static final String MAI_ATTR_PKG = "pkg";
    public static final int ACCESS_DEFAULT = 0;
    public static final int ACCESS_MAIN_APP = 1;
    public static final int ACCESS_MULTI_APP = 2;
    private static final String TAG = "ConfigHelper";
    private static final String TAG_ALLOWED = "allowed";
    private static final String TAG_ITEM = "item";
    private static final String TAG_PKG = "pkg";

    private static final String TAG_RECENT_TASK = "chooseRecentTask";
    private static final String TAG_SKIP_CHOOSE = "chooseSkipChoose";
    private static final String TAG_RELATED = "related";
    private static final String TAG_CROSS_AUTHORITY = "crossAuthority";

    private static final String TAG_MAX_NUMBER = "maxNum";
    private static final String TAG_CONFIG_VERSION = "configVersion";
    /**
     * One lock per list section, so updating one section does not block readers of another.
     */
    private static final Object mRelatedLock = new Object();
    private static final Object mAllowedLock = new Object();
    private static final Object mRecentLock = new Object();
    private static final Object mSkipLock = new Object();
    private static final Object mAuthorityLock = new Object();
    private static final String ATTR_NAME = "name";
    private static final String ATTR_NUMBER = "number";
    /**
     * Created at class load, so getsInstance never returns null and every caller shares the same
     * mConfig.
     */
    private static MultiAppConfigHelper sInstance = new MultiAppConfigHelper();
    /**
     * Updated in place by each updateConfig call rather than replaced, so sections absent from a
     * new document keep their earlier contents.
     */
    private OplusMultiAppConfig mConfig = new OplusMultiAppConfig();

    public static MultiAppConfigHelper getsInstance() {
        return sInstance;
    }

    public int getVersionNum() {
        return this.mConfig.getVersionNum();
    }

    @Override
    public String toString() {
        return this.mConfig.toString();
    }


    /**
     * Appends the name attribute of every item start tag inside the current element, at any
     * nesting depth, in document order and keeping duplicates; an item without a name adds null.
     * It must be called with the parser on the container's start tag, and it returns with the
     * parser on that container's end tag.
     */
    private void parseItems(XmlPullParser parser, List<String> list)
            throws IOException, XmlPullParserException {
        // Depth of the container's start tag; its end tag reports the same depth, which is what
        // ends the loop.
        int depth = parser.getDepth();
        while (true) {
            int type = parser.next();
            // The depth check stops at the end tag of the element this method was entered on.
            if (type == XmlPullParser.END_DOCUMENT || (type == XmlPullParser.END_TAG && parser
                    .getDepth() <= depth)) {
                return;
            }
            // Only start tags get here, so getName is non-null.
            if (!(type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT)) {
                String tagName = parser.getName();
                switch (tagName) {
                    case TAG_ITEM:
                        list.add(parser.getAttributeValue(null, ATTR_NAME));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns false without touching the config for null or empty input, false if parsing throws
     * anything, and true once the whole document is read. A failure partway leaves any section
     * parsed before it already replaced, since each section is cleared and refilled as it is met.
     */
    public boolean updateConfig(String configXml) {
        if (TextUtils.isEmpty(configXml)) {
            return false;
        }

        // The string is encoded as UTF-8 and the parser is told the same encoding, so non-ASCII
        // names decode unchanged.
        InputStream byteInput = new ByteArrayInputStream(configXml.getBytes(StandardCharsets.UTF_8));
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(byteInput, StandardCharsets.UTF_8.name());
            this.parseMultiAppConfigLocked(parser);
            return true;
        }
        catch (Exception e) {
            LogUtils.e(TAG, "Failed parsing multi app config", e);
            return false;
        } finally {
            try {
                byteInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called with the parser at the document start, depth 0. For example, in
     * <config><allowed><item name="a"/></allowed></config>, the root at depth 1 falls to default,
     * allowed at depth 2 enters parseItems, which collects a and returns on </allowed>. The root's
     * end tag at depth 1 is deeper than 0, so this loop ends only at END_DOCUMENT.
     */
    private void parseMultiAppConfigLocked(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT || (type == XmlPullParser.END_TAG && parser
                    .getDepth() <= depth)) {
                return;
            }
            if (!(type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT)) {
                LogUtils.d(TAG, "parseMultiAppConfig " + parser.getName());
                switch (parser.getName()) {
                    case TAG_ALLOWED:
                        synchronized (mAllowedLock) {
                            // Clearing first makes each allowed section replace the previous list
                            // instead of adding to it; a second allowed element in the same
                            // document replaces the first one too.
                            mConfig.getAllowedPkgList().clear();
                            parseItems(parser, mConfig.getAllowedPkgList());
                            LogUtils.v(TAG, "allowedList:" + mConfig.getAllowedPkgList());
                        }
                        break;

                    case TAG_RECENT_TASK:
                        synchronized (mRecentLock) {
                            mConfig.getChooseRecentList().clear();
                            // Names are collected as strings first, then turned into ComponentName
                            // values by unflattenFromString, which yields null for a string
                            // without a '/'.
                            List<String> chooseRecentList = new ArrayList<>();
                            parseItems(parser, chooseRecentList);

                            for (String compo: chooseRecentList) {
                                mConfig.getChooseRecentList().add(ComponentName.unflattenFromString(compo));
                            }
                        }
                        LogUtils.v(TAG, "ChooseRecentList:" + mConfig.getChooseRecentList());
                        break;
                    case TAG_RELATED:
                        synchronized (mRelatedLock) {
                            mConfig.getRelatedPkgList().clear();
                            parseItems(parser, mConfig.getRelatedPkgList());
                        }
                        LogUtils.v(TAG, "relatedList:" + mConfig.getRelatedPkgList());
                        break;
                    case TAG_CROSS_AUTHORITY:
                        synchronized (mAuthorityLock) {
                            mConfig.getCrossAuthorityList().clear();
                            parseItems(parser, mConfig.getCrossAuthorityList());
                        }
                        LogUtils.v(TAG, "AuthorityList:" + mConfig.getCrossAuthorityList());
                        break;
                    case TAG_SKIP_CHOOSE:
                        synchronized (mSkipLock) {
                            // The map is emptied before refilling, so packages not listed in this
                            // section's pkg elements drop out.
                            mConfig.getChooseSkipMap().clear();
                            parseChooseSkip(parser, mConfig.getChooseSkipMap());
                        }
                        LogUtils.v(TAG, "ChooseSkip:" + mConfig.getChooseSkipMap());
                        break;
                    case TAG_MAX_NUMBER:
                        // The maximum count is read from the name attribute; a missing or
                        // non-numeric value throws NumberFormatException, which updateConfig
                        // catches and reports as false.
                        mConfig.setMaxCreatedNum(Integer.parseInt(parser.getAttributeValue(null, ATTR_NAME)));
                        LogUtils.v(TAG, "parseMultiAppConfig MaxCreatedNum=" + mConfig.getMaxCreatedNum());
                        break;
                    case TAG_CONFIG_VERSION:
                        mConfig.setVersionName(parser.getAttributeValue(null, ATTR_NAME));
                        // The number attribute supplies the value getVersionNum returns, while the
                        // name attribute holds the version name.
                        mConfig.setVersionNum(Integer.parseInt(parser.getAttributeValue(null, ATTR_NUMBER)));
                        LogUtils.v(TAG, "parseMultiAppConfig mVersionName=" + mConfig.getVersionName() + " mVersionNum=" + mConfig.getVersionNum());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Adds one entry for each pkg element that has a non-empty name and at least one item, mapping
     * the package to its components in order. A pkg with an empty or missing name is passed over
     * by continue; its nested items then reach this switch, fall to default and are ignored. A
     * repeated package name overwrites the earlier entry.
     */
    private void parseChooseSkip(XmlPullParser parser, Map<String, List<ComponentName>> skipMap) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();

        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT || type == XmlPullParser.END_TAG && parser.getDepth() <= depth) {
                return;
            }
            if (type != XmlPullParser.END_TAG && type != XmlPullParser.TEXT) {
                String pkgName = "";
                switch (parser.getName()) {
                    case TAG_PKG:
                        pkgName = parser.getAttributeValue(null, ATTR_NAME);

                        if (TextUtils.isEmpty(pkgName)) {
                            continue;
                        }
                        List<String> skipList = new ArrayList<>();
                        parseItems(parser, skipList);
                        if (skipList.size() > 0) {
                            List<ComponentName> componentList = new ArrayList<>();
                            for (String compo : skipList) {
                                componentList.add(ComponentName.unflattenFromString(compo));
                            }
                            skipMap.put(pkgName, componentList);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Get MultiApp config info.
     */
    public OplusMultiAppConfig getConfig() {
        // Returns the same instance that updateConfig fills, not a copy, so its contents can
        // change between reads.
        return this.mConfig;
    }

    /**
     * A copy taken under the lock, so a concurrent updateConfig cannot change it while the caller
     * iterates.
     */
    public List<String> getRelatedList() {
        synchronized (mRelatedLock) {
            return new ArrayList<>(mConfig.getRelatedPkgList());
        }
    }
}
