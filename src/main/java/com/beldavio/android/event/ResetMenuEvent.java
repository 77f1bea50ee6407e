/*
 * Event type with no fields; its constructor takes no arguments and does nothing.
 */
package com.beldavio.android.event;

public class ResetMenuEvent {

	public ResetMenuEvent() {

	}
}
