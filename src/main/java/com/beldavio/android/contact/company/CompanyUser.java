/*
 * Plain holder for one parsed directory row, which CompanyUtils fills as a user (contact_type 0),
 * group (1) or device (2), leaving fields that kind does not use at their defaults.
 */
package com.beldavio.android.contact.company;

import java.util.List;

public class CompanyUser {
    public int contact_type;
    public int contact_id;
    public int parent_id;
    public int group_id;
    public String display_name;
    public String first_name;
    public String last_name;
    public String ext;
    public int manager_level;
    public int weight;
    public String contact_easiio_id;
    public String head_image;
    public String department;
    public String title;
    public String description;
    public String group_ext;
    public String group_phone;
    public int device_status;
    public int admin_id;
    public String device_name;

    public List<CompanyUserInfo> contact_info_list;
}
