/*
 * Callback contract through which an implementer receives a service connection state as a bare
 * int.
 */
package com.lanvazo.pbx.listener;

public interface ServiceConnectStateChangeListener {
	
   void on_service_connect_state_change(int state);
}
