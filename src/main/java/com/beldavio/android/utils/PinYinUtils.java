package com.beldavio.android.utils;

import com.beldavio.android.logs.MarketLog;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Pinyin of names, for the contact sort keys and the T9 search keys (SearchUtils.charToT9 maps
 * only lower-case letters, so everything returned here is lower case). Chinese characters are
 * spelled without tones, with "v" for "ü" (e.g. 吕 gives "lv"); a character with several readings
 * takes its first one. Nothing here throws: null or empty text gives "".
 */
public class PinYinUtils {

    private static final String TAG = "[EASIIO]PinYinUtils";

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Full pinyin: each Chinese character becomes its syllable, with no separator between
     * syllables, and every other character is kept, lower-cased. "张三" gives "zhangsan",
     * "Ann Lee" gives "ann lee", "李Lei" gives "lilei".
     */
    public static String getPinYin(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String syllable = toSyllable(c);
            sb.append(syllable != null ? syllable : String.valueOf(Character.toLowerCase(c)));
        }
        return sb.toString();
    }

    /**
     * Initials: each Chinese character gives the first letter of its syllable. With
     * wordInitials true, each run of other letters or digits (a Latin word) gives only its first
     * character; with false it is kept whole. Spaces and other characters are kept as they are,
     * so a caller that wants bare initials removes the spaces. "张三" gives "zs"; "Ann Lee" gives
     * "a l" (true) or "ann lee" (false).
     */
    public static String getPinYinHeadChar(String text, boolean wordInitials) {
        if (text == null || text.length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean inWord = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String syllable = toSyllable(c);
            if (syllable != null) {
                sb.append(syllable.charAt(0));
                inWord = false;
            } else if (Character.isLetterOrDigit(c)) {
                if (!wordInitials || !inWord) {
                    sb.append(Character.toLowerCase(c));
                }
                inWord = true;
            } else {
                sb.append(c);
                inWord = false;
            }
        }
        return sb.toString();
    }

    /**
     * The toneless lower-case syllable of a Chinese character, or null for any other character.
     */
    private static String toSyllable(char c) {
        if (c < 0x80) {
            return null;
        }
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            if (readings != null && readings.length > 0 && readings[0] != null && readings[0].length() > 0) {
                return readings[0];
            }
        } catch (Throwable t) {
            MarketLog.w(TAG, "toSyllable failed for " + c, t);
        }
        return null;
    }
}
