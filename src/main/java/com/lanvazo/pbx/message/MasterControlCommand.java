/*
 * Holds two master-control command strings, distinct from RemoteControlCommand's.
 */
package com.lanvazo.pbx.message;

public class MasterControlCommand {
	
	public static final String GET_SCREEN_SHARE = "master_control_get_screen_share";
	
	public static final String MAKE_CALL = "master_control_make_call";

}
