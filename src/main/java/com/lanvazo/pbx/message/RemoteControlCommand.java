/*
 * String constants for remote control: bind flags, a call header name and value, and command
 * strings for calls, keypad digits, volume, screen layouts, bind results, conference control and
 * monitor movement. Only the values are matched, so each must stay unique and unchanged. Most
 * command values carry a remote_control_ prefix; the bind flags, the header pair and the bind
 * results do not.
 */
package com.lanvazo.pbx.message;

public class RemoteControlCommand {
	
	//for conference 40
	public static final String EASIIO_CONF_BIND_FLAG = "easiio-terminal-connect-";
	public static final String EASIIO_CONF_TEMPORARY_BIND_FLAG = "BeldaVioTemporaryBind";
	
	/**
	 * The same header name string as CallHeader.HEADER_INFO_NAME. The value "RemoteControl"
	 * matches none of the CallHeader prefixes, so getViewCamera on it returns -1.
	 */
	public static final String MAKE_CHILD_CALL_HEADER_NAME = "X-Easiio-Info";
	public static final String MAKE_CHILD_CALL_HEADER_VALUE = "RemoteControl";
	
	//end point talk
	public static final String MAKE_CALL = "remote_control_make_call";
	/**
	 * One command per keypad key, 0 to 9 plus star and pound, each a distinct string.
	 */
	public static final String DIGIT_1 = "remote_control_digit_1";
	public static final String DIGIT_2 = "remote_control_digit_2";
	public static final String DIGIT_3 = "remote_control_digit_3";
	public static final String DIGIT_4 = "remote_control_digit_4";
	public static final String DIGIT_5 = "remote_control_digit_5";
	public static final String DIGIT_6 = "remote_control_digit_6";
	public static final String DIGIT_7 = "remote_control_digit_7";
	public static final String DIGIT_8 = "remote_control_digit_8";
	public static final String DIGIT_9 = "remote_control_digit_9";
	public static final String DIGIT_0 = "remote_control_digit_0";
	public static final String DIGIT_STAR = "remote_control_digit_star";
	public static final String DIGIT_POUND = "remote_control_digit_pound";
	/**
	 * Paired actions such as MUTE and UNMUTE are separate strings rather than one toggle.
	 */
	public static final String MUTE = "remote_control_mute";
	public static final String UNMUTE = "remote_control_unmute";
	public static final String VOLUME_UP = "remote_control_volume_up";
	public static final String VOLUME_DOWN = "remote_control_volume_down";
	public static final String SWITCH_MAIN_CAMERA = "remote_control_switch_main_camera";
	public static final String HANGUP_CALL = "remote_control_hangup_call";
	public static final String CMD_OK = "remote_control_ok";
	public static final String BACK = "remote_control_back";
	
	//layout 
	public static final String LAYOUT_0 = "remote_control_layout_mode_0";
	/**
	 * Eight layout modes numbered 0 to 7, one string each; the number in each name matches the
	 * suffix of its value.
	 */
	public static final String LAYOUT_1 = "remote_control_layout_mode_1";
	public static final String LAYOUT_2 = "remote_control_layout_mode_2";
	public static final String LAYOUT_3 = "remote_control_layout_mode_3";
	public static final String LAYOUT_4 = "remote_control_layout_mode_4";
	public static final String LAYOUT_5 = "remote_control_layout_mode_5";
	public static final String LAYOUT_6 = "remote_control_layout_mode_6";
	public static final String LAYOUT_7 = "remote_control_layout_mode_7";
	
	//for layout5 & layout7
	public static final String LAYOUT_BIG_MAIN_SMALL_MPREVIEW = "remote_control_layout_big_main_small_mpreview";
	//for layout5 & layout 7
	public static final String LAYOUT_BIG_SPREVIEW_SMALL_SLIDES = "remote_control_layout_big_spreview_small_slides";
	//for layout5 & layout 7
	public static final String LAYOUT_BIG_SLIDES_SMALL_SPREVIEW = "remote_control_layout_big_slides_small_spreview";
	
	//layout 1~4
	public static final String LAYOUT_MAIN_AND_MPREVIEW = "remote_control_layout_main_and_mpreview";
	/**
	 * These pair commands name two views joined by _and_, while the big/small ones above say which
	 * view is large.
	 */
	public static final String LAYOUT_MAIN_AND_SLIDES = "remote_control_layout_main_and_slides";
	public static final String LAYOUT_SPREVIEW_AND_SLIDES = "remote_control_layout_spreview_and_slides";
	
	
	public static final String LAYOUT_FULL_MAIN = "remote_control_layout_full_main";		//OE full screen for layout6
	/**
	 * Each FULL value names a single view, covering the same four views used by the pair commands.
	 */
	public static final String LAYOUT_FULL_MPREVIEW = "remote_control_layout_full_mpreview";
	public static final String LAYOUT_FULL_SPREVIEW = "remote_control_layout_full_spreview";	//OE full screen for layout6
	public static final String LAYOUT_FULL_SLIDES = "remote_control_layout_full_slides";
	
	/**
	 * The bind result strings lack the remote_control_ prefix that the commands carry.
	 */
	public static final String BIND_RESULT_SUCCESS = "bind_result_success";
	public static final String BIND_RESULT_REJECT = "bind_result_reject";
	public static final String UNBIND_RESULT_SUCCESS = "unbind_result_success";
	
	//for conf server remote control
	public static final String TEMPORARY_BIND_CONF = "remote_control_temporary_bind_conf";
	/**
	 * BIND_CONF and UNBIND_CONF form a pair; TEMPORARY_BIND_CONF is a third, separate value.
	 */
	public static final String BIND_CONF = "remote_control_bind_conf";
	public static final String UNBIND_CONF = "remote_control_unbind_conf";
	public static final String START_CONF = "remote_control_start_conf";
	public static final String STOP_CONF = "remote_control_stop_conf";
	
	//for server monitor
	public static final String MONITOR_UP = "remote_control_monitor_up";
	/**
	 * Monitor direction commands. The MOVE_ set below covers the same four directions under
	 * different values, so the two sets must not be mixed up.
	 */
	public static final String MONITOR_DOWN = "remote_control_monitor_down";
	public static final String MONITOR_LEFT = "remote_control_monitor_left";
	public static final String MONITOR_RIGHT = "remote_control_monitor_right";
	public static final String MOVE_UP = "remote_control_move_up";
	public static final String MOVE_DOWN = "remote_control_move_down";
	public static final String MOVE_LEFT = "remote_control_move_left";
	public static final String MOVE_RIGHT = "remote_control_move_right";

}
