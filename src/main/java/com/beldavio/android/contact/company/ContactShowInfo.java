/*
 * Plain data holder for one contact's display row: ids, a detail label and content, sort key,
 * title, department, avatar, and admin, favorite and friend flags.
 */
package com.beldavio.android.contact.company;

public class ContactShowInfo {
	public long id;
	public long contact_id;
	public String contact_label;
	public String contact_content;
	public int contact_type;
	public long photo_id;
	public int parent_id;
	public String ext;
	public String sort_key;
	
	public String contact_title;
	public String contact_department;
	public String display_name;
	public String user_id;
	public String bizcard_id;
	public String avatar;
	public boolean is_easiio_friend;
	public boolean is_admin;
	public boolean is_favorite;
}
