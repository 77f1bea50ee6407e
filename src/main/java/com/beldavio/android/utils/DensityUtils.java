package com.beldavio.android.utils;

import android.content.res.Resources;

/**
 * Unit conversions for sizes set from code.
 */
public class DensityUtils {

    /**
     * Converts dp to whole pixels with the screen density, rounding to the nearest pixel, e.g. 40
     * dp at density 2.0 gives 80.
     */
    public static int dp_px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
