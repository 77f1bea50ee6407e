package com.beldavio.android.utils;

import android.view.KeyEvent;

/**
 * Maps remote-control and keyboard keys to dial-pad characters.
 */
public class DialpadUtils {

    /**
     * The dial-pad character of a key: "0"-"9" for the digit keys of the main row and the number
     * pad, "*" for STAR and NUMPAD_MULTIPLY, "#" for POUND; "" for every other key.
     */
    public static String parseKeyCode(int keyCode) {
        int num = parseNum(keyCode);
        if (num >= 0) {
            return String.valueOf(num);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_STAR:
            case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
                return "*";
            case KeyEvent.KEYCODE_POUND:
                return "#";
            default:
                return "";
        }
    }

    /**
     * The digit 0-9 of a digit key (main row or number pad), or -1 for any other key.
     */
    public static int parseNum(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return keyCode - KeyEvent.KEYCODE_0;
        }
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            return keyCode - KeyEvent.KEYCODE_NUMPAD_0;
        }
        return -1;
    }
}
