/*
 * Plain holder for one group: row id, group id, name and member contact ids; toString prints only
 * the group id and name.
 */
package com.beldavio.android.contact.group;

import java.util.List;

public class GroupBean {
	public long id;
	public String group_id;
	public String group_name;
	public List<String> member_list;
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("group_id = ").append(group_id)
		.append(", group_name = ").append(group_name);
		
		return sb.toString();
	}
}
