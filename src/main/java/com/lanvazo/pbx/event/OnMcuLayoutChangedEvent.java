/*
 * Immutable holder of one integer layout mode set at construction.
 */
package com.lanvazo.pbx.event;

public class OnMcuLayoutChangedEvent {
    private final int mLayoutMode;

    public OnMcuLayoutChangedEvent(int layoutMode) {
        this.mLayoutMode = layoutMode;
    }

    public int getLayoutMode() {
        return mLayoutMode;
    }
}
