/*
 * Holds the SQL fragments and column projections used to query the company contact tables. The
 * WHERE clauses split rows by Company_Contact_Type, where 0 and 2 are the users and devices built
 * in CompanyUtils and 1 is groups. The ORDER BY clauses, a space-insensitive name search and a
 * builder for an _id IN list complete the set. Each nested class pairs a column array with index
 * constants for reading a cursor by position.
 */
package com.beldavio.android.contact.company;

public class CompanyProjection {
	
	/**
	 * Selects the rows CompanyUtils tags as users (0) and devices (2), leaving out groups (1).
	 */
	public static final String COMPANY_USER_WHERE = "Company_Contact_Type IN(0,2)";

	public static final String COMPANY_GROUP_WHERE = "Company_Contact_Type = '1'";

	public static final String COMPANY_USER_ORDER_BY_WEIGHT = "Company_Contact_Weight ASC";

	public static final String COMPANY_USER_ORDER_BY_MANAGE_LEVEL = "Company_Manager_Level ASC";

	/**
	 * COLLATE LOCALIZED is the Android SQLite collation that compares text by the device locale.
	 */
	public static final String COMPANY_USER_ORDER = "Company_Contact_Sort_Key COLLATE LOCALIZED ASC";

	public static final String COMPANY_USER_INFO_SEARCH_ORDER = "Contact_T9_All COLLATE LOCALIZED ASC";
		
	/**
	 * Takes two ? arguments and strips spaces from both columns before the substring match, so a
	 * stored name "John Smith" matches the term "nSm"; a row matches if either column contains the
	 * term.
	 */
	public static final String COMPANY_USER_QUERY_SELECTION = "REPLACE("
			+ "Company_Contact_Display_Name" + ", \" \", \"\")" + " LIKE '%' || ? || '%'" + " OR REPLACE("
			+ "Company_Contact_Sort_Key" + ", \" \", \"\")" + " LIKE '%' || ? || '%'";

	/**
	 * Builds one ? per selected id, so 3 gives "_id IN ( ?, ?, ? )" and the caller's
	 * selection-args array must hold exactly that many values.
	 */
	public static String getCompanyUserQuerySelection(int selectDepNumber) {
		// A zero or negative count returns 0=1, which no row satisfies, so the query comes back
		// empty instead of holding an empty IN list.
		if (selectDepNumber <= 0) {
			return "0=1";
		}
		
		String buildSelection = "_id IN ( ";
		// Adds count minus one "?, " pieces, and the final "? )" closes the list without a
		// trailing comma.
		for (int i = 0; i < selectDepNumber - 1; i++) {
			buildSelection += "?, ";
		}
		buildSelection += "? )";
		return buildSelection;
	}

	/**
	 * Each *_INDEX constant is its column's position in SUMMARY_PROJECTION, so adding, removing or
	 * reordering a column means renumbering the constants to match.
	 */
	public static final class CompanyUserProjection{

		public static final int ID_INDEX = 0;
		public static final int CONTACT_TYPE_INDEX = 1;
		public static final int CONTACT_ID_INDEX = 2;
		public static final int PARENT_ID_INDEX = 3;
		public static final int CONTACT_GROUP_ID_INDEX = 4;
		public static final int CONTACT_USER_ID_INDEX = 5;
		public static final int CONTACT_DISPLAY_NAME_INDEX = 6;
		public static final int CONTACT_TITLE_INDEX = 7;
		public static final int CONTACT_DEPARTMENT_INDEX = 8;
		public static final int CONTACT_HEAD_IMAGE_INDEX = 9;
		public static final int CONTACT_DESCRIPTION_INDEX = 10;
		public static final int GROUP_EXT_INDEX = 11;
		public static final int GROUP_PHONE_INDEX = 12;
		public static final int CONTACT_SORT_KEY_INDEX = 13;
		public static final int CONTACT_EXT_NUMBER_INDEX = 14;
		public static final int GROUP_ADMIN_ID_INDEX = 15;
		public static final int CONTACT_WEIGHT_INDEX = 16;
		public static final int MANAGER_LEVEL_INDEX = 17;
		
	    public final static String[] SUMMARY_PROJECTION = new String[] {
	            "_id",
	            "Company_Contact_Type",
	            "Company_Contact_ID",
	            "Company_Parent_ID",
	            "Company_Contact_Group_ID",
	            "Company_Contact_User_ID",
	            "Company_Contact_Display_Name",
	            "Company_Contact_Title",
	            "Company_Contact_Department",
	            "Company_Contact_Head_Image",
	            "Company_Group_Description",
	            "Company_Group_Ext",
	            "Company_Group_Phone",
	            "Company_Contact_Sort_Key",
	            "Company_Ext_Number",
	            "Company_Group_Admin_ID",
	            "Company_Contact_Weight",
	            "Company_Manager_Level",
	    };
	}
	
	public static final class CompanyGroupUserProjection{

		public static final int ID_INDEX = 0;
		public static final int CONTACT_ID_INDEX = 1;
		public static final int GROUP_ID_INDEX = 2;
		
	    public final static String[] SUMMARY_PROJECTION = new String[] {
	            "_id",
	            "Company_Contact_ID",
	            "Company_Group_ID",
	    };
	}
	
	public static final class CompanyUserInfoProjection{
		
		public static final int ID_INDEX = 0;
		public static final int CONTACT_ID_INDEX = 1;
		public static final int CONTACT_LABEL_INDEX = 2;
		public static final int CONTACT_TEXT_INDEX = 3;
		public static final int CONTACT_TYPE_INDEX = 4;
		
	    public final static String[] SUMMARY_PROJECTION = new String[] {
	            "_id",
	            "Contact_ID",
	            "Contact_Label",
	            "Contact_Text",
	            "Contact_Type",
	    };
	}
	
	/**
	 * Adds the T9 keys, display name and head image that CompanyUtils copies onto user-id and
	 * phone entries, for keypad-style search.
	 */
	public static final class CompanyUserInfoSearchProjection{
		
		public static final int ID_INDEX = 0;
		public static final int CONTACT_ID_INDEX = 1;
		public static final int CONTACT_LABEL_INDEX = 2;
		public static final int CONTACT_TEXT_INDEX = 3;
		public static final int CONTACT_TYPE_INDEX = 4;
		public static final int CONTACT_T9_ALL_INDEX = 5;
		public static final int CONTACT_T9_FIRST_INDEX = 6;
		public static final int CONTACT_DISPLAY_NAME_INDEX = 7;
		public static final int CONTACT_HEAD_IMAGE_INDEX = 8;
		
	    public final static String[] SUMMARY_PROJECTION = new String[] {
	            "_id",
	            "Contact_ID",
	            "Contact_Label",
	            "Contact_Text",
	            "Contact_Type",
	            "Contact_T9_All",
	            "Contact_T9_First",
	            "Contact_Display_Name",
	            "Contact_Head_Image"
	    };
	}
}
