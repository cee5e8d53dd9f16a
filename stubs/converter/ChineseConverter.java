/*
 * Stand-in for the Han to pinyin converter used by the search: hands on to pinyin4j, taking the
 * first reading of each character, toneless and lower case.
 */
package converter;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ChineseConverter {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** Each Han character becomes its pinyin, with no separators; other characters stay. */
    public static String convertText(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String pinyin = toPinyin(c);
            if (pinyin != null) {
                result.append(pinyin);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /** The first letter of the pinyin of a Han character; any other character itself. */
    public static char convertChar(char c) {
        String pinyin = toPinyin(c);
        return pinyin != null ? pinyin.charAt(0) : c;
    }

    private static String toPinyin(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings != null && readings.length > 0 && !readings[0].isEmpty() ? readings[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
