/*
 * Carries one app entry as a Parcelable: package name, title, alias, status bit flags, access mode
 * and the start and end of a matched label range. Equality and hashing use the package, title,
 * alias, status and access mode but ignore the match range, and the parcel writes and reads all
 * seven fields in the same fixed order. The nested comparator orders entries by title, putting
 * empty titles first and otherwise comparing character classes, with digits before Latin letters,
 * then characters in U+4E00 to U+9FA5, then everything else.
 */
package com.oplus.multiapp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

//Multi app info class, which contains app info
public class MultiAppInfo implements Parcelable {
    /**Default access mode */
    public static final int ACCESS_DEFAULT = 0;
    /**Access mode for main app  */
    public static final int ACCESS_MAIN_APP = 1;
    /**Access mode for multi app  */
    public static final int ACCESS_MULTI_APP = 2;
    /**Default state */
    public static final int STATUS_DEFAULT = 0;
    /**Created state */
    public static final int STATUS_CREATED = 1 << 0;
    /**Enabled state */
    public static final int STATUS_ENABLED = 1 << 1;
    /**Disabled state */
    public static final int STATUS_DISABLED = 1 << 2;
    private String mPackageName;
    /**
     * Holds an OR of the STATUS_ flags; for example 3 means created and enabled, so isCreated and
     * isEnabled return true and isDisabled false.
     */
    private int mStatus;
    private String mTitle;
    private String mAlias;
    private int mAccessMode;
    /**
     * The match range is parcelled and printed but takes no part in equals or hashCode.
     */
    private int mLabelMatchedStartIndex;
    private int mLabelMatchedEndIndex;
    /**
     * Leaves the strings null and every int 0, which equals STATUS_DEFAULT and ACCESS_DEFAULT.
     */
    public MultiAppInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof lets a subclass instance compare equal to a plain one with the same fields.
        if (o instanceof MultiAppInfo) {
            MultiAppInfo that = (MultiAppInfo) o;
            return mStatus == that.mStatus &&
                    mAccessMode == that.mAccessMode &&
                    Objects.equals(mPackageName, that.mPackageName) &&
                    Objects.equals(mAlias, that.mAlias) &&
                    Objects.equals(mTitle, that.mTitle);
        }
        return false;
    }

    public int getAccessMode() {
        return mAccessMode;
    }

    /**Get alias */
    public String getAlias() {
        return mAlias;
    }

    public int getEndIndex() {
        return mLabelMatchedEndIndex;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getStartIndex() {
        return mLabelMatchedStartIndex;
    }

    public int getStatus() {
        return mStatus;
    }

    /**Get title of app */
    public String getTitle() {
        return mTitle;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields equals compares, so equal entries hash equally.
        return Objects.hash(mPackageName, mStatus, mAlias, mTitle, mAccessMode);
    }

    public boolean isCreated() {
        // Masks out one bit, so other flags set at the same time do not affect the result.
        return STATUS_CREATED == (getStatus() & STATUS_CREATED);
    }

    public boolean isDisabled() {
        return STATUS_DISABLED == (getStatus() & STATUS_DISABLED);
    }

    public boolean isEnabled() {
        return STATUS_ENABLED == (getStatus() & STATUS_ENABLED);
    }

    public void setAccessMode(int accessMode) {
        mAccessMode = accessMode;
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    public void setEndIndex(int labelMatchedEndIndex) {
        mLabelMatchedEndIndex = labelMatchedEndIndex;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setStartIndex(int labelMatchedStartIndex) {
        mLabelMatchedStartIndex = labelMatchedStartIndex;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String toString() {
        return "MultiAppInfo{" +
                "status=" + mStatus +
                ", packageName='" + mPackageName +
                "', alias='" + mAlias +
                "', title='" + mTitle +
                "', accessMode=" + mAccessMode +
                ", mLabelMatchedStartIndex=" + mLabelMatchedStartIndex +
                ", mLabelMatchedEndIndex=" + mLabelMatchedEndIndex +
                ", isCreated=" + isCreated() +
                ", isDisabled()=" + isDisabled() +
                ", isEnabled=" + isEnabled() +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in MultiAppInfo(Parcel), or fields come back
        // swapped.
        dest.writeString(mPackageName);
        dest.writeString(mTitle);
        dest.writeString(mAlias);
        dest.writeInt(mStatus);
        dest.writeInt(mAccessMode);
        dest.writeInt(mLabelMatchedStartIndex);
        dest.writeInt(mLabelMatchedEndIndex);
    }

    public MultiAppInfo(Parcel in) {
        mPackageName = in.readString();
        mTitle = in.readString();
        mAlias = in.readString();
        mStatus = in.readInt();
        mAccessMode = in.readInt();
        mLabelMatchedStartIndex = in.readInt();
        mLabelMatchedEndIndex = in.readInt();
    }

    /**
     * Parcelable lookup needs this CREATOR, which builds entries through the Parcel constructor.
     */
    public static final Creator<MultiAppInfo> CREATOR = new Creator<MultiAppInfo>() {
        @Override
        public MultiAppInfo createFromParcel(Parcel in) {
            return new MultiAppInfo(in);
        }

        @Override
        public MultiAppInfo[] newArray(int size) {
            return new MultiAppInfo[size];
        }
    };

    /**
     * Comparator for app list, processing english, chinese, number, special characters
     */
    public static class MultiAppInfoComparator implements Comparator<MultiAppInfo> {
        /**ascii： A-Z */
        private static final char TYPE_LETTER_MAX_1 = 0x5A;
        /**ascii： a-z */
        private static final char TYPE_LETTER_MAX_2 = 0x7A;
        private static final int TYPE_LETTER = 2;
        private static final char TYPE_LETTER_MIN_1 = 0x41;
        private static final char TYPE_LETTER_MIN_2 = 0x61;
        /**ascii: 0-9 */
        private static final char TYPE_NUM_MAX = 0x39;
        private static final int TYPE_NUMBER = 1;
        private static final char TYPE_NUM_MIN = 0x30;
        private static final int TYPE_NUMBER_BIT_MAX = 8;
        /**unicode: a chinese character */
        private static final char TYPE_CHINESE_MAX = 0x9FA5;
        private static final int TYPE_CHINESE = 3;
        private static final char TYPE_CHINESE_MIN = 0x4E00;
        private static final int TYPE_OTHER = 4;
        private final Collator mCollator;


        public MultiAppInfoComparator() {
            // A Chinese-locale collator decides the order once two titles differ at a character in
            // the CJK range.
            mCollator = Collator.getInstance(Locale.CHINA);
        }

        /**
         * Compares two non-empty titles character by character
         */
        private int compareTitles(String s1, String s2) {
            int s1len = s1.length();
            int s2len = s2.length();
            int minlen = Math.min(s1len, s2len);
            // Only the first min-length characters are walked; e.g. "3D" vs "Apple" stops at index
            // 0 because a digit's type 1 is below a letter's type 2, so "3D" sorts first.
            for (int i = 0; i < minlen; i++) {
                char c1 = s1.charAt(i);
                char c2 = s2.charAt(i);
                int c1Type = getLetterType(c1);
                int c2Type = getLetterType(c2);
                if (c1Type != c2Type) {
                    return Integer.compare(c1Type, c2Type);
                }
                switch (c1Type) {
                    case TYPE_LETTER:
                        // Letters compare case-insensitively, so "apple" and "Apple" match at each
                        // index and, being equally long, give 0.
                        char lowerChar1 = Character.toLowerCase(c1);
                        char lowerChar2 = Character.toLowerCase(c2);
                        if (lowerChar1 != lowerChar2) {
                            return Character.compare(lowerChar1, lowerChar2);
                        }
                        break;
                    case TYPE_NUMBER:
                        // compare the whole run of digits starting here as a number
                        int number1 = getNumber(s1.substring(i));
                        int number2 = getNumber(s2.substring(i));
                        // For "app2" vs "app10" index 3 yields 2 and 10, so "app2" sorts first;
                        // when the numbers are equal the loop advances just one character and
                        // compares the rest of the run again, e.g. 12 then 2.
                        if (number1 != number2) {
                            return Integer.compare(number1, number2);
                        }
                        break;
                    case TYPE_CHINESE:
                        if (c1 != c2) {
                            // The collator's result over the rest of both strings is returned
                            // directly, even if it reports them equal.
                            return mCollator
                                    .compare(s1.substring(i), s2.substring(i));
                        }
                        break;
                    default:
                        if (c1 != c2) {
                            // Other characters, including non-ASCII letters, compare by their char
                            // value.
                            return Character.compare(c1, c2);
                        }
                        break;
                }
            }
            // All compared characters matched, so the shorter title sorts first: "App" before
            // "Apple".
            return Integer.compare(s1len, s2len);
        }

        /**
         * Get the type the character
         *
         * @param c character
         * @return Type
         */
        private int getLetterType(char c) {
            if (c >= TYPE_CHINESE_MIN && c <= TYPE_CHINESE_MAX) {
                return TYPE_CHINESE;
            }
            if (isNum(c)) {
                return TYPE_NUMBER;
            }
            if (isLetter(c)) {
                return TYPE_LETTER;
            }
            return TYPE_OTHER;
        }

        private int getNumber(String str) {
            int digitCount = 0;
            // Counts the leading ASCII digits and stops at the first non-digit.
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) < TYPE_NUM_MIN || str.charAt(i) > TYPE_NUM_MAX) {
                    break;
                } else {
                    digitCount++;
                }
            }
            // Runs longer than 8 digits return -3 and so sort before every shorter run, which
            // parses to 0 or more; capping at 8 digits keeps the parsed value at most 99,999,999,
            // so parseInt cannot overflow.
            if (digitCount > TYPE_NUMBER_BIT_MAX) {
                return -3;
            }
            // Integer.MAX_VALUE only when str does not start with a digit, which compareTitles
            // never passes.
            return digitCount > 0 ? Integer.parseInt(str.substring(0, digitCount)) : Integer.MAX_VALUE;
        }

        /**
         * Whether a character is an English letter
         *
         * @param c Character
         * @return Whether is an English letter
         */
        private boolean isLetter(char c) {
            // Only ASCII A-Z and a-z count; an accented letter is TYPE_OTHER.
            return c >= TYPE_LETTER_MIN_1 && c <= TYPE_LETTER_MAX_1
                    || c >= TYPE_LETTER_MIN_2 && c <= TYPE_LETTER_MAX_2;
        }

        /**
         * Whether a character is a number
         *
         * @param c 字符
         * @return Whether is a number
         */
        private boolean isNum(char c) {
            return c >= TYPE_NUM_MIN && c <= TYPE_NUM_MAX;
        }

        @Override
        public int compare(MultiAppInfo o1, MultiAppInfo o2) {
            String s1 = o1.getTitle();
            String s2 = o2.getTitle();
            // TextUtils.isEmpty treats null and "" alike, so the fallback below puts a missing
            // title before a present one and returns 0 when both are missing.
            if (!TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2)) {
                return compareTitles(s1, s2);
            }
            int result = 0;
            if (TextUtils.isEmpty(s1)) {
                if (!TextUtils.isEmpty(s2)) {
                    result = -1;
                }
            } else {
                if (TextUtils.isEmpty(s2)) {
                    result = 1;
                }
            }
            return result;
        }
    }
}
