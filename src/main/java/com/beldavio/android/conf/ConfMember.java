/*
 * Holds one conference participant's number, role and speaking permission, and serializes them as
 * number|role|permission followed by a comma. For example, new ConfMember("100", ROLE_CHAIRMAN,
 * HAS_SPEAK_PERMISSION) gives "100|1|1,", so several results can be joined into a list.
 */
package com.beldavio.android.conf;

public class ConfMember {
	public static final int ROLE_CHAIRMAN = 1;
	public static final int ROLE_GENERAL = 2;

	public static final int NO_SPEAK_PERMISSION = 0;
	public static final int HAS_SPEAK_PERMISSION = 1;

	public String number;
	public int role;
	public int speak_permission;

	public ConfMember() {

	}

	public ConfMember(String n, int r, int s) {
		number = n;
		role = r;
		speak_permission = s;
	}

	public String toConfMemberString() {
		StringBuilder builder = new StringBuilder();
		builder.append(number).append("|").append(role).append("|")
				.append(speak_permission).append(",");
		return builder.toString();
	}
}
