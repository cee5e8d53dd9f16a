/*
 * Keeps a package-name black list for the multi-app feature in sync between an XML file bundled in
 * the app assets and a copy on disk, and loads its entries into the shared MultiAppDataManager.
 * initMultiappBlackListConfig reads the version element of both XMLs through getXmlVersionCode. It
 * overwrites the disk file and its backup from the asset only when the asset version is strictly
 * higher. loadMultiappBlackListConfig then clears the data manager's black apps and refills them
 * from each package tag, reading either the asset or the disk file. Instance methods convert
 * between strings and files, copy files, and fetch a newer XML from an update content provider,
 * recording the accepted version in default shared preferences.
 */
package com.oplus.multiapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import androidx.preference.PreferenceManager;

import com.oplus.multiapp.MultiAppApplication;
import com.oplus.multiapp.MultiAppConstants;
import com.oplus.multiapp.data.MultiAppDataManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MultiAppBlackListUpdateHelper {
    private static final String TAG = "BlackListUpdateHelper";
    /**
     * Used only by getDataFromProvider, which returns null when this context is null.
     */
    private Context mContext;

    public MultiAppBlackListUpdateHelper(Context context) {
        mContext = context;
    }

    /**
     * Reads the whole file as characters in the platform default charset, 1024 chars at a time,
     * and returns null on any exception, such as a missing file.
     */
    public static String fileConvertToString(File file) {
        StringWriter out = new StringWriter();
        try {
            InputStreamReader in = new InputStreamReader(new FileInputStream(file));
            try {
                char[] buffer = new char[1024];
                while (true) {
                    int len = in.read(buffer);
                    if (-1 == len) {
                        break;
                    }
                    out.write(buffer, 0, len);
                }
                in.close();
                // Closing a StringWriter has no effect, so the text is still available here and
                // the close in the finally block does nothing more.
                try {
                    out.close();
                    return out.toString();
                } catch (IOException e) {
                    Log.e(TAG, "IOException e1 : " + e);
                    return out.toString();
                }
            } catch (Throwable th) {
                in.close();
                throw th;
            }
        } catch (Exception e) {
            Log.e(TAG, "fileConvertToString e : " + e);
            return null;
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException e1 : " + e);
            }
        }
    }

    /**
     * Returns false when either argument is null. Missing parent directories are created first,
     * and the file is then created or overwritten with the platform default charset. If mkdirs
     * fails, the FileWriter constructor throws and the method returns false.
     */
    public boolean stringConvertToFile(String str, String path) {
        if (str == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            BufferedReader in = new BufferedReader(new StringReader(str));
            try {
                BufferedWriter out = new BufferedWriter(new FileWriter(file));
                try {
                    char[] buffer = new char[1024];
                    while (true) {
                        int len = in.read(buffer);
                        if (-1 == len) {
                            break;
                        }
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                    in.close();
                    out.close();

                    return true;
                } catch (Throwable th) {
                    try {
                        out.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            } catch (Throwable th) {
                try {
                    in.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        } catch (IOException e) {
            Log.e(TAG, "stringConvertToFile e : " + e);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "stringConvertToFile e1 : " + e);
            return false;
        }
    }

    /**
     * Copies bytes from oldPath to newPath, truncating or creating the destination but not its
     * parent directories. A null path or any I/O error returns false.
     */
    public boolean fileBackup(String oldPath, String newPath) {
        try {
            if (oldPath == null) {
                return false;
            }
            if (newPath == null) {
                return false;
            }
            FileInputStream fileInputStream = new FileInputStream(new File(oldPath));
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(new File(newPath));
                try {
                    byte[] buffer = new byte[1024];

                    while (true) {
                        int n = fileInputStream.read(buffer);
                        Log.d(TAG, "[fileBackup]...num read=" + n);
                        // read returns -1 at end of file, so this stops the copy. For example, a
                        // 2500-byte file is read as 1024, 1024 and 452 bytes, then -1, and each
                        // count is logged.
                        if (n <= 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, n);
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    fileInputStream.close();
                    return true;
                } catch (Throwable th) {
                    try {
                        fileOutputStream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            } catch (Throwable th) {
                try {
                    fileInputStream.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }

        } catch (Exception e) {
            Log.e(TAG, "fileBackup e : " + e);
            return false;
        }
    }

    /**
     * Returns the XML column of the first matching provider row, but only when that row's version
     * is not older than the version last stored in preferences.
     */
    public String getDataFromProvider(String filterName) {
        Context context = this.mContext;
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        String xml = null;
        try {
            // The selection is COLUMN_FILTER_NAME followed directly by filterName in double
            // quotes, with no selection arguments, so the constant itself carries whatever
            // precedes the quoted value.
            cursor = context.getContentResolver().query(MultiAppConstants.UPDATE_URI, new String[]{MultiAppConstants.Column.COLUMN_VERSION, MultiAppConstants.Column.COLUMN_XML}, MultiAppConstants.Column.COLUMN_FILTER_NAME + "\"" + filterName + "\"", null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int indexVersion = cursor.getColumnIndex(MultiAppConstants.Column.COLUMN_VERSION);
                int indexXml = cursor.getColumnIndex(MultiAppConstants.Column.COLUMN_XML);
                // Only the first row is read, even when the cursor holds several.
                cursor.moveToNext();
                int configVersion = cursor.getInt(indexVersion);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);
                int recordVersion = sharedPreferences.getInt(MultiAppConstants.FILTER_VERSION, 0);
                // With no stored value the recorded version is 0. For example, stored 5 and
                // provider 5 returns the XML and keeps 5, provider 7 returns it and stores 7, and
                // provider 4 returns null.
                if (configVersion >= recordVersion) {
                    sharedPreferences.edit().putInt(MultiAppConstants.FILTER_VERSION, configVersion).apply();
                    xml = cursor.getString(indexXml);
                }
                Log.d(TAG, "rom update configVersion = " + configVersion + "--recordVsersion = " + recordVersion);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Query update provider exception: " + e.getMessage());
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        // Null here means no context, no rows, an older version, or a failed query.
        return xml;
    }

    /**
     * Returns the text of a version element, or null for empty input or a parse or read failure.
     * The break only leaves the switch, so scanning continues and the last version element wins.
     */
    public static String getMultiAppBlackListVersion(String configXmlStr) {

        String itemVersion = null;
        if (!TextUtils.isEmpty(configXmlStr)) {
            try {
                StringReader sr = new StringReader(configXmlStr);
                try {
                    XmlPullParser xmlParser = Xml.newPullParser();
                    xmlParser.setInput(sr);
                    for (int event = xmlParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlParser.next()) {
                        switch (event) {
                            case XmlPullParser.START_TAG:
                                String name = xmlParser.getName();
                                if (name.equals("version")) {
                                    // nextText leaves the parser on the element's end tag, and the
                                    // loop's next() resumes after it.
                                    itemVersion = xmlParser.nextText();
                                    Log.d(TAG, "sys_multi_app_black_list version " + " : " + itemVersion);
                                    break;
                                }
                        }
                    }
                    sr.close();
                } catch (Throwable th) {
                    sr.close();
                    throw th;
                }
            } catch (XmlPullParserException e) {
                Log.e(TAG, "getConfigXmlVersion failed XmlPullParserException : " + e);
                return null;
            } catch (IOException e) {
                Log.e(TAG, "IOException e : " + e);
                return null;
            }

            return itemVersion;
        }
        Log.e(TAG, "getConfigXmlVersion xml is null");
        return null;
    }

    /**
     * Concatenates lines without separators, because readLine strips line terminators, so "a\nb"
     * becomes "ab". A null stream returns null. An IOException returns whatever was read before
     * it. The stream is always closed.
     */
    public static String streamConvertToString(InputStream is) {
        StringBuilder result = new StringBuilder();
        if (is == null) {
            return null;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            try {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    result.append(line);
                }
            } catch (Throwable th) {
                try {
                    reader.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            reader.close();
        } catch (IOException e) {
            Log.e(TAG, "streamConvertToString IOException");
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "streamConvertToString  is.close() IOException");
            }
        }
        return result.toString();

    }

    /**
     * Opens xmlStr as an asset name or a filesystem path and parses its version element as an int.
     * It returns 0 when the file is missing, has no version, or the value is not numeric. For
     * example, "12" gives 12 and "v12" gives 0.
     */
    private static int getXmlVersionCode(String xmlStr, boolean isInAssets) {
        int versionCodeXml = 0;
        InputStream inputStream = null;
        try {
            if (isInAssets) {
                inputStream = MultiAppApplication.getInstance().getResources().getAssets().open(xmlStr);
            } else {
                inputStream = new FileInputStream(xmlStr);
            }
            try {
                // The stream is read fully into a string first, so the parser works on the
                // concatenated lines rather than the raw stream.
                String versionCodeXmlStr = getMultiAppBlackListVersion(streamConvertToString(inputStream));
                if (versionCodeXmlStr != null) {
                    versionCodeXml = Integer.parseInt(versionCodeXmlStr);
                    Log.d(TAG, "load versionCodeXml = " + versionCodeXml);
                }
            } catch (Throwable th) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "versionCodeXmlStr convert NumberFormatException: " + e);
        } catch (IOException e) {
            Log.e(TAG, "loadFromAssert IOException: " + e);
        } catch (Exception e) {
            Log.e(TAG, "loadFromAssert Exception: " + e);
        }
        return versionCodeXml;
    }

    /**
     * Only refreshes the disk copy when needed and does not fill the data manager. It holds the
     * class lock, the same one loadConfigXmlFromAsset takes, so an init and a direct copy cannot
     * interleave.
     */
    public static synchronized void initMultiappBlackListConfig() {
        long nowTime = System.currentTimeMillis();
        boolean isNeedCopyAssetXmlToData = isAssetsXmlVersionCodeThanDataXml();
        boolean loadResult;
        Log.d(TAG, "initMultiappBlackListConfig isNeedCopyAssetXmlToData = " + isNeedCopyAssetXmlToData);
        if (isNeedCopyAssetXmlToData) {
            loadResult = loadConfigXmlFromAsset();
            Log.d(TAG, "initMultiappBlackListConfig loadResult:" + loadResult);
        }

        Log.d(TAG, "initMultiappBlackListConfig time=" + (System.currentTimeMillis() - nowTime) + " ms");
    }

    /**
     * The comparison is strict. Asset 3 against disk 3 skips the copy, while a missing or
     * unreadable disk file counts as 0, so any positive asset version wins.
     */
    private static boolean isAssetsXmlVersionCodeThanDataXml() {
        int assetXmlVersionCode = getXmlVersionCode(MultiAppConstants.MULTI_APP_BLACK_LIST_CONFIG_XML_FILE_NAME, true);
        int dataXmlVersionCode = getXmlVersionCode(MultiAppConstants.MULTI_APP_BLACK_LIST_CONFIG_XML_FILE, false);
        Log.d(TAG, "load assetXmlVersionCode = " + assetXmlVersionCode + ", dataXmlVersionCode = " + dataXmlVersionCode);
        return assetXmlVersionCode > dataXmlVersionCode;
    }

    /**
     * Both destination streams are opened, which truncates the disk file and its backup, before
     * the asset is opened. When available() reports nothing, both files are left empty and false
     * is returned. Any exception also returns false.
     */
    public static boolean loadConfigXmlFromAsset() {
        synchronized (MultiAppBlackListUpdateHelper.class) {
            InputStream inputStream = null;
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(MultiAppConstants.MULTI_APP_BLACK_LIST_CONFIG_XML_FILE);
                try {
                    FileOutputStream backupFileOutputStream = new FileOutputStream(MultiAppConstants.MULTI_APP_BLACK_LIST_CONFIG_XML_BACKUP_FILE);
                    try {
                        inputStream = MultiAppApplication.getInstance().getResources().getAssets().open(MultiAppConstants.MULTI_APP_BLACK_LIST_CONFIG_XML_FILE_NAME);
                        // The copy runs only when available() reports a positive byte count for
                        // the asset stream.
                        int count = inputStream.available();
                        if (count > 0) {
                            byte[] buffer = new byte[1024];
                            while (true) {
                                int length = inputStream.read(buffer);
                                if (length <= 0) {
                                    break;
                                }
                                fileOutputStream.write(buffer, 0, length);
                                // Each chunk goes to both outputs, so the disk file and the backup
                                // end with the same bytes.
                                backupFileOutputStream.write(buffer, 0, length);
                            }
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            backupFileOutputStream.flush();
                            backupFileOutputStream.close();
                            inputStream.close();
                            return true;
                        }
                        // Reached when available() reported 0. Control then falls through to close
                        // both outputs and return false.
                        Log.w(TAG, "loadConfigXmlFromAsset length=" + count);
                    } catch (Throwable th) {
                        try {
                            backupFileOutputStream.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    backupFileOutputStream.close();
                } catch (Throwable th) {
                    try {
                        fileOutputStream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                fileOutputStream.close();
                return false;
            } catch (Exception e) {
                Log.e(TAG, "loadXmlFromAsset Exception");
                return false;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "loadXmlFromAsset  inputStream.close(), IOException");
                    }
                }
            }
        }
    }

    /**
     * Clears the black apps before reading, so a failed read leaves the list empty or only partly
     * filled. The asset is used when isInAsset is true or the disk file does not exist; otherwise
     * the disk file is used.
     */
    public static void loadMultiappBlackListConfig(boolean isInAsset) {
        Log.d(TAG, "loadMultiappBlackListConfig fromAsset=" + isInAsset);
        MultiAppDataManager.getInstance().getBlackApps().clear();
        boolean bLoadFromAsset = false;
        InputStream is = null;
        String filePath = MultiAppConstants.MULTI_APP_BLACK_LIST_CONFIG_XML_FILE;
        File file = new File(filePath);
        if (isInAsset || !file.exists()) {
            bLoadFromAsset = true;
        }
        try {
            if (bLoadFromAsset) {
                is = MultiAppApplication.getInstance().getResources().getAssets().open(MultiAppConstants.MULTI_APP_BLACK_LIST_CONFIG_XML_FILE_NAME);
            } else {
                is = new FileInputStream(filePath);
            }
            if (is == null) {
                return;
            }
            try {
                XmlPullParser parser = Xml.newPullParser();
                // The stream is decoded with the charset named by the UTF_8 constant, unlike the
                // string-based helpers, which use the platform default.
                parser.setInput(is, MultiAppConstants.UTF_8);
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    switch (event) {
                        case XmlPullParser.START_DOCUMENT:
                            Log.d(TAG, "loadMultiappBlackListConfig START_DOCUMENT");
                            break;
                        default:
                            break;
                        // Case order does not matter in a switch, so this case is still matched
                        // even though it follows default.
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();
                            if (name.equals(MultiAppConstants.MULTI_APP_BLACK_LIST_PKG_TAG)) {
                                // Each element with the package tag adds its text to the data
                                // manager, in document order.
                                String pkgName = parser.nextText();
                                if (pkgName != null) {
                                    MultiAppDataManager.getInstance().addBlackApp(pkgName);
                                    break;
                                }
                            }
                            break;
                    }
                }
            } catch (Throwable th) {
                try {
                    is.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            is.close();

        } catch (XmlPullParserException e) {
            Log.e(TAG, "XmlPullParserException" + e);
        } catch (IOException e) {
            Log.e(TAG, "IOException" + e);
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e);
        }

    }

}
