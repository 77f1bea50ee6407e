/*
 * Single-method callback passing two float offsets, dx and dy, to implementers.
 */
package com.beldavio.android.utils.widgets.whiteboard;

public interface ScrollListener {
    void onViewScroll(float dx, float dy);
}
