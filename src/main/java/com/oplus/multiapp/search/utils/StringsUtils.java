package com.oplus.multiapp.search.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.oplus.multiapp.R;
import com.oplus.multiapp.utils.LogUtils;

import converter.ChineseConverter;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringsUtils {

    private static final String TAG = "StringsUtils";

    /**
     * The leading and trailing .* make matches() succeed when any single character in the range
     * appears anywhere in the string.
     */
    private static final String REGEX = ".*[\u4e00-\u9fa5].*";

    private static final Pattern PATTERN = Pattern.compile(REGEX);

    /**
     * Rewrites one fixed phrase before conversion. It is applied to the title and to its
     * space-stripped copy, and only on the path where the query has no CJK characters.
     */
    private static String changePolyphone(String text) {
        if (text.contains("地图")) {
            text = text.replace("地图", "迪图");
        }
        return text;
    }

    public static boolean containChineseChar(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        if (PATTERN == null) {
            return false;
        }

        Matcher matcher = PATTERN.matcher(str);
        if (matcher == null) {
            return false;
        }

        return matcher.matches();
    }

    /**
     * For each start j, the inner loop stops at the shortest end n whose space-stripped,
     * lowercased substring equals pattern. The outer loop keeps going, so the last matching start
     * wins: pattern "ab" in "abxab" gives [3, 5], not [0, 2].
     */
    private static int[] findFirstAndLastIndex(String pattern, String title) {
        int firstIndex = -1;
        int lastIndex = -1;
        for (int j = 0; j <= title.length() - pattern.length(); j++) {
            for (int n = j + 1; n <= title.length(); n++) {
                if (title.substring(j, n).replace(" ", "").toLowerCase().equals(pattern)) {
                    firstIndex = j;
                    lastIndex = n;
                    break;
                }
            }
        }
        return new int[]{firstIndex, lastIndex};
    }

    private static int matchedCount(String str, String sub) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.substring(i, sub.length() + i).equals(sub)) {
                count++;
            }
        }
        return count;
    }

    public static String stringArrayToString(String[] str) {
        StringBuffer sb = new StringBuffer();
        for (String value : str) {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Returns null for null or empty content, a negative start, or an end past the length.
     * SPAN_EXCLUSIVE_INCLUSIVE extends the color to text later inserted at the end of the span.
     */
    public static SpannableStringBuilder getColorString(String content, int color, int start, int end) {
        if (content == null || "".equals(content) || start < 0 || end > content.length()) {
            return null;
        }
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        style.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }

    public static boolean getImmersiveTheme(Context context) {
        return context.getResources().getBoolean(R.bool.is_immersive_theme);
    }

    /**
     * Acts only when a start was found without an end. It grows the substring from the start,
     * converting it if the title has CJK characters, until its space-stripped lowercase form
     * contains pattern; if none does, the end stays -1.
     */
    private static int[] getIndex(int firstIndex, int lastIndex,
                                  boolean titleHasChinese, String title, String pattern) {
        if (firstIndex != -1 && lastIndex == -1) {
            for (int n = firstIndex + 1; n <= title.length(); n++) {
                String titleSet = titleHasChinese
                        ? ChineseConverter.convertText(title.substring(firstIndex, n))
                        : title.substring(firstIndex, n);
                if (titleSet.replace(" ", "").toLowerCase().contains(pattern)) {
                    LogUtils.debugD(TAG, "firstIndex: " + firstIndex + ",lastIndex: " + n);
                    lastIndex = n;
                    break;
                }
            }
        }
        return new int[]{firstIndex, lastIndex};
    }

    private static int[] getIndexByText(boolean titleHasChinese, String strTitle, String query, String title) {
        boolean isChineseChar = containChineseChar(query);
        int firstIndex = -1;
        int lastIndex = -1;
        if (isChineseChar) {
            // This index comes from the lowercased, space-stripped title and is mapped back onto
            // the title, spaces included. The query is converted only afterwards, for the end
            // search in getIndex.
            int strippedIndex = strTitle.indexOf(query);
            for (int i = 0, n = 0; strippedIndex >= 0 && i < title.length(); i++) {
                if (title.charAt(i) != ' ' && n++ == strippedIndex) {
                    firstIndex = i;
                    break;
                }
            }
            // The converted, lowercased query is used only by getIndex's end search.
            query = ChineseConverter.convertText(query).toLowerCase();
        } else {
            // For a query without CJK characters, the title is rewritten by changePolyphone and
            // the stripped copy is converted, so the query is compared against converted text.
            if (titleHasChinese) {
                title = changePolyphone(title);
                strTitle = ChineseConverter.convertText(changePolyphone(strTitle)).toLowerCase();
            }
            if (strTitle.contains(query)) {
                // Indices refer to the original title, spaces included. The first non-space
                // position whose suffix, with spaces removed, starts with query is the start.
                for (int i = 0; i < title.length(); i++) {
                    if (title.charAt(i) == ' ') {
                        continue;
                    }
                    String titleSet = titleHasChinese
                            ? ChineseConverter.convertText(title.substring(i)).toLowerCase()
                            : title.substring(i).toLowerCase();
                    if (titleSet.replace(" ", "").startsWith(query)) {
                        firstIndex = i;
                        break;
                    }
                }
            } else {
                // Fallback when the stripped, converted title lacks the query: each CJK character
                // is converted on its own with convertChar, and findFirstAndLastIndex sets both
                // ends. A title without CJK characters leaves both at -1.
                if (titleHasChinese) {
                    StringBuilder titleBuffer = new StringBuilder();
                    for (int n = 0; n < title.length(); n++) {
                        char characterChar = title.charAt(n);
                        String characterStr = String.valueOf(characterChar);
                        if (containChineseChar(characterStr)) {
                            characterChar = ChineseConverter.convertChar(characterChar);
                        }
                        titleBuffer.append(characterChar);
                    }
                    int[] indexTW = findFirstAndLastIndex(query, titleBuffer.toString().toLowerCase());
                    firstIndex = indexTW[0];
                    lastIndex = indexTW[1];
                }
            }
        }
        return getIndex(firstIndex ,lastIndex, titleHasChinese, title, query);
    }

    /**
     * Get the matched title index
     *
     * @param title       text
     * @param match       match text
     * @return result     an integer array containing two elements, the first element is the start index of matched string, and the second is the last index of matched string
     */
    public static int[] getMatchedIndex(String title, String match) {
        // Empty or whitespace-only input gives [-1, -1] without searching.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(match) || TextUtils.isEmpty(match.trim())) {
            return new int[]{-1, -1};
        }
        boolean titleHasChinese = containChineseChar(title);
        String strTitle = title.toLowerCase();
        String query = match.toLowerCase();
        if (query.contains(" ")) {
            query = query.replace(" ", "");
        }
        if (strTitle.contains(" ")) {
            strTitle = strTitle.replace(" ", "");
        }
        return getIndexByText(titleHasChinese, strTitle, query, title);
    }


    /**
     * Formats with the default locale, so the digits follow that locale's number formatting.
     */
    public static String formatNumberWithLocale(int input) {
        return String.format(Locale.getDefault(), "%d", input);
    }

    public static String formatNumberWithLocale(long input) {
        return String.format(Locale.getDefault(), "%d", input);
    }
}
