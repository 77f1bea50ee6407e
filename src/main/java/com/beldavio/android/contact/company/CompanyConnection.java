package com.beldavio.android.contact.company;

/**
 * One row linking a contact to a group; saveCompanyUser writes these to company_group_user_tab.
 */
public class CompanyConnection {
    /**
     * contact table id
     */
    public int contact_id;

    /**
     * group table id
     */
    public int group_id;
}
