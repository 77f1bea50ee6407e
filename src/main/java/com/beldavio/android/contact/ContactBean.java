/*
 * Holds one contact row as public mutable fields filled from the contacts table, with a string
 * form used for debug logging.
 */
package com.beldavio.android.contact;

public class ContactBean {
	public long id;
	public String contact_id;
	public String contact_name;
	public String contact_head;
	public String contact_terminal_id;
	public String contact_device_id;
	public String contact_phone;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("contact_id = ").append(contact_id)
				.append(", contact_name = ").append(contact_name)
				.append(", contact_terminal_id = ").append(contact_terminal_id)
				.append(", contact_device_id = ").append(contact_device_id)
				.append(", contact_phone = ").append(contact_phone);
		return builder.toString();
	}
}
