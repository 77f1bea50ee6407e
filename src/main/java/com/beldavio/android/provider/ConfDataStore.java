/*
 * Builds, once when the class loads, an ordered read-only registry of table definitions, each a
 * ConfDbTable made from a name and its column declarations. The static block fills a LinkedHashMap
 * through add, which keys each table by its own name, and then wraps the map as unmodifiable.
 * Insertion order is kept, so iterating the map visits the tables in the order they are declared
 * here.
 */
package com.beldavio.android.provider;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The tables of the conference database (easiio_conf.db), keyed by name. A table's name is also
 * its path segment in content://com.beldavio.android.provider.confprovider/{table}. The columns are
 * the ones the DAOs and projections use. Ids and counters are INTEGER, so a value the DAOs compare as
 * text ('1', '-1') still matches; UserId is TEXT, whether a DAO stores it as a number or a string.
 */
public class ConfDataStore {

    /**
     * Set only in the static block. Callers can read it, but put or remove throws
     * UnsupportedOperationException. Each key equals the table's getName().
     */
    public static final Map<String, ConfDbTable> sPBXDbTables;

    static {
        // LinkedHashMap keeps declaration order; a HashMap would iterate in hash order instead.
        Map<String, ConfDbTable> tables = new LinkedHashMap<String, ConfDbTable>();
        // Each column string is written as "Name TYPE", and the first argument is the table name
        // used as the key.
        add(tables, new ConfDbTable("conf_group_tab",
                "UserId TEXT",
                "Group_Name TEXT"));
        // Member rows repeat UserId and Group_Name. No foreign key is declared, so a link to
        // conf_group_tab rests only on matching text.
        add(tables, new ConfDbTable("conf_group_member_tab",
                "UserId TEXT",
                "Member_Name TEXT",
                "Member_Number TEXT",
                "Group_Name TEXT"));
        // monitor_tab has no UserId column, so nothing in its schema ties its rows to a user.
        add(tables, new ConfDbTable("monitor_tab",
                "Url TEXT",
                "Enable INTEGER",
                "Info TEXT",
                "Available INTEGER"));
        // Recurring, Create_Time and Is_Video_Conf are INTEGER, so these values read back as
        // numbers; the other columns are TEXT.
        add(tables, new ConfDbTable("conferences_table",
                "UserId TEXT",
                "Group_UUID TEXT",
                "Easiio_ID TEXT",
                "Dialin_Number TEXT",
                "Host_Access TEXT",
                "Guest_Access TEXT",
                "Conf_ID TEXT",
                "Conf_Name TEXT",
                "Password TEXT",
                "Recurring INTEGER",
                "Server_Conf_Name TEXT",
                "Type TEXT",
                "Create_Time INTEGER",
                "Is_Video_Conf INTEGER"));
        // Column names must be used exactly as spelled here, "Diaplay_Name" included, or queries
        // will not match them.
        add(tables, new ConfDbTable("conference_member_table",
                "UserId TEXT",
                "Group_UUID TEXT",
                "Easiio_ID TEXT",
                "Diaplay_Name TEXT",
                "Phone_Number TEXT",
                "Email TEXT",
                "State INTEGER",
                "head_image TEXT"));
        add(tables, new ConfDbTable("contacts_table",
                "UserId TEXT",
                "Contact_ID TEXT",
                "Contact_Name TEXT",
                "Contact_Head TEXT",
                "Contact_Terminal_ID TEXT",
                "Contact_Device_ID TEXT",
                "Contact_Phone TEXT",
                "Create_Time INTEGER",
                "Sort_Key TEXT"));
        add(tables, new ConfDbTable("groups_table",
                "UserId TEXT",
                "Group_ID TEXT",
                "Group_Name TEXT",
                "Create_Time INTEGER",
                "Sort_Key TEXT"));
        add(tables, new ConfDbTable("group_member_table",
                "UserId TEXT",
                "Group_ID TEXT",
                "Contact_ID TEXT",
                "Create_Time INTEGER"));
        add(tables, new ConfDbTable("history_tab",
                "UserId TEXT",
                "History_Type INTEGER",
                "Create_Time INTEGER",
                "Start_Time INTEGER",
                "End_Time INTEGER",
                "Partner_Contact TEXT",
                "Partner_Name TEXT",
                "Partner_Head TEXT",
                "Call_ID TEXT",
                "Bind_Contact_ID INTEGER",
                "Bind_Has_Contact INTEGER",
                "Bind_Is_Personal_Contact INTEGER",
                "Bind_Phone_ID INTEGER",
                "Bind_Phone_Type INTEGER",
                "Bind_Photo_ID INTEGER",
                "Is_Company_Contact INTEGER"));
        // With UNIQUE ON CONFLICT REPLACE on Account_Id, SQLite deletes an existing row with the
        // same Account_Id when a new one is inserted, so there is at most one row per account.
        // Column names such as "Vidoe_FPS" must be used exactly as written.
        add(tables, new ConfDbTable("video_audio_table",
                "Account_Id INTEGER UNIQUE ON CONFLICT REPLACE",
                "Video_Resolution TEXT",
                "Video_Width INTEGER",
                "Video_Height INTEGER",
                "Video_Show_Preview INTEGER",
                "Video_Preview_Width INTEGER",
                "Video_Preview_Height INTEGER",
                "Video_Preview_Location INTEGER",
                "Vidoe_FPS TEXT",
                "Video_Profile TEXT",
                "Audio_Codec TEXT",
                "H264_Priority TEXT",
                "Vp8_Priority TEXT"));
        // The company contact ids, parent ids and group ids are INTEGER, while
        // Company_Contact_User_ID is TEXT like UserId.
        add(tables, new ConfDbTable("company_contact_tab",
                "UserId TEXT",
                "Company_Contact_Type INTEGER",
                "Company_Contact_ID INTEGER",
                "Company_Parent_ID INTEGER",
                "Company_Contact_Group_ID INTEGER",
                "Company_Contact_User_ID TEXT",
                "Company_Contact_Display_Name TEXT",
                "Company_Contact_First_Name TEXT",
                "Company_Contact_Last_Name TEXT",
                "Company_Contact_Title TEXT",
                "Company_Contact_Department TEXT",
                "Company_Contact_Head_Image TEXT",
                "Company_Group_Description TEXT",
                "Company_Group_Ext TEXT",
                "Company_Group_Phone TEXT",
                "Company_Contact_Sort_Key TEXT",
                "Company_Ext_Number TEXT",
                "Company_Group_Admin_ID INTEGER",
                "Company_Contact_Weight INTEGER",
                "Company_Manager_Level INTEGER",
                "Company_Dev_Status INTEGER",
                "Company_Dev_Name TEXT"));
        add(tables, new ConfDbTable("company_user_info_tab",
                "UserId TEXT",
                "Contact_ID INTEGER",
                "Contact_Type INTEGER",
                "Contact_Label TEXT",
                "Contact_Text TEXT",
                "Contact_T9 TEXT",
                "Contact_T9_All TEXT",
                "Contact_T9_First TEXT",
                "Contact_Display_Name TEXT",
                "Contact_Head_Image TEXT"));
        // Each row pairs one company contact id with one company group id under a user.
        add(tables, new ConfDbTable("company_group_user_tab",
                "UserId TEXT",
                "Company_Contact_ID INTEGER",
                "Company_Group_ID INTEGER"));
        // Account_ID is a plain INTEGER without UNIQUE, so unlike video_audio_table, inserting the
        // same id twice adds a second row.
        add(tables, new ConfDbTable("account_tab",
                "Account_ID INTEGER",
                "Account TEXT",
                "Auth_ID TEXT",
                "Auth_Pass TEXT",
                "Sip_Server TEXT",
                "Proxy_Host TEXT",
                "Proxy_Transport TEXT",
                "Proxy_Port TEXT",
                "Account_Flag INTEGER",
                "Pbx_Account TEXT",
                "Pbx_Password TEXT",
                "Stun_Server_Count INTEGER",
                "Stun_Server_Address TEXT",
                "Turn_Enabled INTEGER",
                "Turn_Server TEXT",
                "Turn_Realm TEXT",
                "Turn_Username TEXT",
                "Turn_Password TEXT",
                "Turn_Nouce TEXT",
                "Turn_Conn_Type INTEGER"));
        // Only the unmodifiable wrapper is published, and the local map is not kept anywhere else,
        // so the set of tables cannot change after class loading.
        sPBXDbTables = Collections.unmodifiableMap(tables);
    }

    /**
     * put replaces an existing entry on a duplicate name. A second table called "history_tab"
     * would keep the first one's position in the order but carry the later definition.
     */
    private static void add(Map<String, ConfDbTable> tables, ConfDbTable table) {
        tables.put(table.getName(), table);
    }
}
