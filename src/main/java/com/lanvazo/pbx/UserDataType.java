package com.lanvazo.pbx;

/**
 * Holds only integer constants, with no instances or methods.
 */
public class UserDataType {
    // Sub-type identifiers for user data
    public static final int TYPE_ORIENTATION_CHANGED = 1;
}
