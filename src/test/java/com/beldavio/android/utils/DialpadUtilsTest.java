/*
 * Plain JUnit checks of DialpadUtils' two key mappers. parseKeyCode turns digit, numpad-digit,
 * star and pound keys into one-character strings, and other keys into an empty string. parseNum
 * gives the value of a digit key and -1 for any other key.
 */
package com.beldavio.android.utils;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;

/** Remote keys become dial-pad characters; other keys are left to the screens. */
public class DialpadUtilsTest {

    @Test
    public void keysMapToDialpadCharacters() {
        assertEquals("0", DialpadUtils.parseKeyCode(KeyEvent.KEYCODE_0));
        assertEquals("9", DialpadUtils.parseKeyCode(KeyEvent.KEYCODE_9));
        // Numpad digits map like the top-row digit keys.
        assertEquals("5", DialpadUtils.parseKeyCode(KeyEvent.KEYCODE_NUMPAD_5));
        assertEquals("*", DialpadUtils.parseKeyCode(KeyEvent.KEYCODE_STAR));
        assertEquals("#", DialpadUtils.parseKeyCode(KeyEvent.KEYCODE_POUND));
        // An empty string means the key is not a dial-pad key.
        assertEquals("", DialpadUtils.parseKeyCode(KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals("", DialpadUtils.parseKeyCode(KeyEvent.KEYCODE_A));
    }

    @Test
    public void onlyDigitKeysGiveNumbers() {
        assertEquals(0, DialpadUtils.parseNum(KeyEvent.KEYCODE_0));
        assertEquals(7, DialpadUtils.parseNum(KeyEvent.KEYCODE_7));
        assertEquals(3, DialpadUtils.parseNum(KeyEvent.KEYCODE_NUMPAD_3));
        // Star has a dial character but no number, so parseNum rejects it.
        assertEquals(-1, DialpadUtils.parseNum(KeyEvent.KEYCODE_STAR));
        assertEquals(-1, DialpadUtils.parseNum(KeyEvent.KEYCODE_BACK));
    }
}
