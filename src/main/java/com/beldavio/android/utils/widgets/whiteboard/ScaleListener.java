/*
 * Single-method callback that passes a float scale value to its implementer.
 */
package com.beldavio.android.utils.widgets.whiteboard;

public interface ScaleListener {
    void onScaleChange(float scale);

}
