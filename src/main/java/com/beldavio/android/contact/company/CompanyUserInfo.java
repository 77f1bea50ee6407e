/*
 * Holds one email, phone or user-id entry of a user, plus search keys.
 */
package com.beldavio.android.contact.company;

public class CompanyUserInfo {
	public int contact_id;
	public int contact_type;
	public String label;
	public String content;
	public String t9;
	
	public String name;
	public String head_image;
	public String t9_first;
	public String t9_all;
}
