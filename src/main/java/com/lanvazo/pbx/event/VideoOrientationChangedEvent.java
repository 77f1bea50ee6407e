/*
 * Holds an integer orientation set in the constructor; with no setter, it never changes after
 * construction.
 */
package com.lanvazo.pbx.event;

public class VideoOrientationChangedEvent {
    private int mOrientation;

    public VideoOrientationChangedEvent(int orientation) {
        this.mOrientation = orientation;
    }

    public int getOrientation() {
        return mOrientation;
    }
}
