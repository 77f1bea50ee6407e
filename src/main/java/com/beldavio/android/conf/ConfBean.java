/*
 * Mutable record of one conference's settings, schedule times and member list, with public fields
 * that callers fill in directly.
 */
package com.beldavio.android.conf;

import java.util.List;

public class ConfBean {
	public long id;
	public String conf_id;
	public String conf_admin_id;
	public int conf_type;
	public String conf_name;
	public String conf_password;
	public int conf_user_count;
	public String conf_detail;
	public long conf_time_length;
	public long conf_start_time;
	public long conf_end_time;
	/**
	 * Member entries are plain strings, and nothing in this class fixes their format.
	 */
	public List<String> member_list;

	/**
	 * Prints every field except id and member_list, comma-separated on one line.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("conf_id = ").append(conf_id)
				.append(", conf_admin_id = ").append(conf_admin_id)
				.append(", conf_type = ").append(conf_type)
				.append(", conf_name = ").append(conf_name)
				.append(", conf_password = ").append(conf_password)
				.append(", conf_user_count = ").append(conf_user_count)
				.append(", conf_detail = ").append(conf_detail)
				.append(", conf_time_length = ").append(conf_time_length)
				.append(", conf_start_time = ").append(conf_start_time)
				.append(", conf_end_time = ").append(conf_end_time);
		return builder.toString();
	}
}
