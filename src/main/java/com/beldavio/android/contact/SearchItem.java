/*
 * Holds one search result as public fields: a type code, an id and name, contact details and a
 * member list.
 */
package com.beldavio.android.contact;

import java.util.List;

public class SearchItem {
	public int type;
	public String search_id;
	public String search_name;
	public String contact_terminal_id;
	public String contact_device_id;
	public String contact_phone;
	public String contact_head;
	public List<String> member_list;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("type = ").append(type)
				.append(", search_id = ").append(search_id)
				.append(", search_name = ").append(search_name)
				.append(", contact_terminal_id = ").append(contact_terminal_id)
				.append(", contact_device_id = ").append(contact_device_id)
				.append(", contact_phone = ").append(contact_phone);
		return builder.toString();
	}
}
