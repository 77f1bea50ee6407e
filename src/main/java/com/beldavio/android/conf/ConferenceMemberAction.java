/*
 * Holds a member's easiio id and an action string; add-member and del-member are the named action
 * values.
 */
package com.beldavio.android.conf;

/**
 *  Conference Action class.
 */
public class ConferenceMemberAction {
	public static final String ADD_MEMBER = "add-member";
	public static final String DEL_MEMBER = "del-member";
	
	/** easiio_id */
	public String member_easiio_id;
	
	/** action */
	public String member_action;
}
