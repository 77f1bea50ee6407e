package com.beldavio.android.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.beldavio.android.contact.company.SearchUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The T9 search keys of a contact are the keypad digits of its name's pinyin (full and initials),
 * built as CompanyUtils builds them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinYinUtilsTest {

    @Test
    public void fullPinyinGivesLowerCaseT9Keys() {
        assertEquals("zhangsan", PinYinUtils.getPinYin("张三"));
        assertEquals("94264726", SearchUtils.charToT9(PinYinUtils.getPinYin("张三")));
        // ü is spelled v so that it still has a key; Latin letters are lower-cased.
        assertEquals("lvbu", PinYinUtils.getPinYin("吕布"));
        assertEquals("lilei", PinYinUtils.getPinYin("李Lei"));
        assertEquals("ann lee", PinYinUtils.getPinYin("Ann Lee"));
        assertEquals("", PinYinUtils.getPinYin(null));
        assertEquals("", PinYinUtils.getPinYin(""));
    }

    @Test
    public void headCharsGiveInitialsOfEachWord() {
        assertEquals("zs", PinYinUtils.getPinYinHeadChar("张三", true));
        assertEquals("97", SearchUtils.charToT9(PinYinUtils.getPinYinHeadChar("张三", true)));
        // Spaces stay; CompanyUtils removes them before the T9 conversion.
        assertEquals("a l", PinYinUtils.getPinYinHeadChar("Ann Lee", true));
        assertEquals("ann lee", PinYinUtils.getPinYinHeadChar("Ann Lee", false));
        assertEquals("wtom", PinYinUtils.getPinYinHeadChar("王Tom", false));
        assertEquals("", PinYinUtils.getPinYinHeadChar(null, true));
    }
}
