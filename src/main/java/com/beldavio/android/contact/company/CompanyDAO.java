/*
 * Keeps a per-account copy of a company directory in three provider tables: contact/group rows,
 * per-contact detail rows (numbers and labels), and contact-to-group links. saveCompanyUser
 * replaces the whole set: it builds every row first, then calls clearCompanyUser, bulk-inserts the
 * three tables in order, and, if the clear succeeded, may add a synthetic "others" group row
 * through hasOtherContacts and addOthersItemLabel. The read methods query the contact table by
 * contact id, user id string, parent id or phone text, and the detail variants run a second query
 * on the info table. The read methods catch their own exceptions and return null or false instead
 * of throwing, and each closes its first cursor in a finally block.
 */
package com.beldavio.android.contact.company;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.beldavio.android.AppVariables;
import com.beldavio.android.conf.easiio.createconf.CompanyBean;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.provider.UriHelper;
import com.beldavio.android.utils.PinYinUtils;

import java.util.ArrayList;
import java.util.List;

public class CompanyDAO {

    /**
     * Log tag shared by every DevLog and MarketLog call in this class.
     */
    private static final String TAG = "[EASIIO_CONF]CompanyDAO";

    /**
     * Save company user into Local DB.
     *
     * @param context
     * @param userList
     */
    public static void saveCompanyUser(Context context,
                                       List<CompanyUser> userList, List<CompanyConnection> grpUserList) {
    	DevLog.d(TAG, "saveCompanyUser");
        // A null or empty list returns here, before clearCompanyUser runs, so the rows already
        // stored are kept rather than wiped.
        if (userList == null || userList.size() <= 0) {
        	DevLog.e(TAG, "saveCompanyUser, user list is null or size <= 0.");
            return;
        }

            // These locals are declared outside the try so that the finally block can read
            // cleared, which decides whether the "others" group row is added.
            CompanyUser user = null;
            long userId = 0;
            List<CompanyUserInfo> contactInfoList = null;
            boolean cleared = false;
        try {
           // The account id is parsed to a long before anything is deleted; if it is not numeric
           // the exception goes to the catch while cleared is still false, so the stored data is
           // untouched.
           contactInfoList = new ArrayList<CompanyUserInfo>();

            // Get current userId
            userId = Long.parseLong(AppVariables.getCurrentEasiioId());

    		// Inserts use URIs without the user id segment, so each row carries its own UserId
    		// column; clearCompanyUser and the read methods append the id to the URI instead.
    		Uri uri_contact = UriHelper.getUri("company_contact_tab");
    		Uri uri_contact_info = UriHelper.getUri("company_user_info_tab");
    		Uri uri_group_user = UriHelper.getUri("company_group_user_tab");

            // Prepare contact values.
            ContentValues[] values = new ContentValues[userList.size()];
            // One ContentValues per user, at the same index as the user in userList.
            for (int i = 0; i < userList.size(); i++) {
                user = userList.get(i);
                // A null user is skipped, so it adds neither contact values nor detail rows.
                if (user == null) {
                    continue;
                }

                values[i] = new ContentValues();
                // Every row is stamped with the account id so that the per-account URIs used by
                // the read and clear methods find it again.
                values[i].put("UserId", userId);
                values[i].put("Company_Contact_Type", user.contact_type);
                values[i].put("Company_Contact_ID", user.contact_id);
                values[i].put("Company_Parent_ID", user.parent_id);
                values[i].put("Company_Contact_Group_ID", user.group_id);
                values[i].put("Company_Contact_User_ID",
                        user.contact_easiio_id);
                values[i].put("Company_Contact_Display_Name", user.display_name);
                values[i].put("Company_Contact_First_Name", user.first_name);
                values[i].put("Company_Contact_Last_Name", user.last_name);
                // Empty text and the literal text "null" are both stored as "", e.g. title "null"
                // becomes "" while "Sales" is kept; title, department, head image and description
                // are the only fields filtered this way.
                values[i].put(
                        "Company_Contact_Title",
                        !TextUtils.isEmpty(user.title)
                                && !user.title.equals("null") ? user.title : "");
                values[i].put(
                        "Company_Contact_Department",
                        !TextUtils.isEmpty(user.department)
                                && !user.department.equals("null") ? user.department
                                : "");
                values[i].put(
                        "Company_Contact_Head_Image",
                        !TextUtils.isEmpty(user.head_image)
                                && !user.head_image.equals("null") ? user.head_image
                                : "");
                values[i].put(
                        "Company_Group_Description",
                        !TextUtils.isEmpty(user.description)
                                && !user.description.equals("null") ? user.description
                                : "");
                // The remaining fields are copied as given, with no "null" filtering.
                values[i].put("Company_Group_Ext", user.group_ext);
                values[i].put("Company_Group_Phone",
                        user.group_phone);
                values[i].put("Company_Ext_Number", user.ext);
                values[i]
                        .put("Company_Dev_Status", user.device_status);
                values[i].put("Company_Dev_Name", user.device_name);
                values[i].put("Company_Group_Admin_ID", user.admin_id);
                values[i].put("Company_Contact_Weight", user.weight);
                values[i].put("Company_Manager_Level",
                        user.manager_level);

                // Append sort_key
                String sortKey = PinYinUtils.getPinYin(user.display_name);
                // The sort key is the PinYinUtils conversion of the display name; an empty or null
                // result is stored as "".
                values[i].put("Company_Contact_Sort_Key", TextUtils.isEmpty(sortKey) ? "" : sortKey);


                // Add to list to save contact info list
                if (user.contact_info_list != null
                        && user.contact_info_list.size() > 0) {
                    // Detail entries of all users are flattened into one list so they can go into
                    // a single bulk insert after the contacts; each entry keeps its own
                    // contact_id, which is not set from the owning user here.
                    for (CompanyUserInfo companyUserInfo : user.contact_info_list) {
                        contactInfoList.add(companyUserInfo);
                    }
                }
            }

            // Clear original contact list
            if (!clearCompanyUser(context)) {
            	// If the clear fails, the method returns; the finally block still runs, but
            	// cleared is false, so no "others" row is added.
            	DevLog.e(TAG, "saveCompanyUser, clear company user failed.");
                return;
            }

            // From here on an exception in any insert is only logged by the catch, which can leave
            // the tables cleared or partly filled, and the finally block still runs.
            cleared = true;

            // Bulk insert contact list.
            context.getContentResolver().bulkInsert(uri_contact, values);
            // Contacts go in first, then detail rows, then group links; each step reuses the
            // values array with a new size.
            DevLog.d(TAG, "bulk insert company user completed.");

            // Bulk insert contact info list.
            if (contactInfoList != null && contactInfoList.size() > 0) {
                // The array is resized to the flattened detail list, which can be longer or
                // shorter than the user list.
                values = new ContentValues[contactInfoList.size()];
                for (int i = 0; i < contactInfoList.size(); i++) {
                    CompanyUserInfo info = contactInfoList.get(i);
                    values[i] = new ContentValues();
                    values[i].put("UserId", userId);
                    values[i].put("Contact_ID",
                            info.contact_id);
                    values[i].put("Contact_Type",
                            info.contact_type);
                    values[i].put("Contact_Label",
                            info.label);
                    values[i].put("Contact_Text",
                            info.content);
                    // The T9 search fields, name and head image are copied as given from each
                    // detail entry.
                    values[i].put("Contact_T9_All", info.t9_all);
                    values[i].put("Contact_T9_First", info.t9_first);
                    values[i].put("Contact_T9", info.t9);
                    values[i].put("Contact_Display_Name", info.name);
                    values[i].put("Contact_Head_Image", info.head_image);
                }
                context.getContentResolver().bulkInsert(uri_contact_info,
                        values);
            }
            // Logged even when there were no detail rows to insert.
            DevLog.d(TAG, "bulk insert company user info completed.");

            // Bulk insert contact-group connection list
            if (grpUserList != null && grpUserList.size() > 0) {
                // A null or empty link list leaves the group-user table empty after the clear.
                values = new ContentValues[grpUserList.size()];
                for (int i = 0; i < grpUserList.size(); i++) {
                    CompanyConnection conn = grpUserList.get(i);
                    values[i] = new ContentValues();
                    values[i].put("UserId", userId);
                    values[i]
                            .put("Company_Contact_ID",
                                    conn.contact_id);
                    values[i].put("Company_Group_ID", conn.group_id);
                }
                context.getContentResolver().bulkInsert(uri_group_user,values);
            }
            DevLog.d(TAG, "bulk insert company group user completed.");

        } catch (Exception e) {
            MarketLog.e(TAG, "saveCompanyUser...failed, e : " + e.toString());

        } finally {
            // The account id is read again as a string for the "others" check; when the earlier
            // parse failed, cleared is still false and this value is not used.
            String mUserId = AppVariables.getCurrentEasiioId();

            // A synthetic "others" group is added only after the old rows were cleared and while
            // ungrouped contacts exist (type 0 or 2 with group id -1).
            if(cleared && hasOtherContacts(context, mUserId))
            {
                MarketLog.d(TAG, "add:other group ...");
                addOthersItemLabel(context, mUserId);
            }
        }
    }

    /**
     * Clear company contact.
     *
     * @param context
     * @return
     */
    public static boolean clearCompanyUser(Context context) {
    	// Deletes from the contact, info and group-user tables through URIs that carry the current
    	// account id, with no selection, in that order. Returns true only if all three deletes run
    	// without throwing; the row counts are only logged, so deleting zero rows still counts as
    	// success. If a later delete throws, the earlier deletes have already happened and the
    	// method returns false.
    	DevLog.d(TAG, "clearCompanyUser");
        try {
            // Get current userId
            long userId = Long.parseLong(AppVariables.getCurrentEasiioId());

            // Build uri
    		Uri uri_contact = UriHelper.getUri("company_contact_tab", String.valueOf(userId));
    		Uri uri_contact_info = UriHelper.getUri("company_user_info_tab", String.valueOf(userId));
    		Uri uri_group_user = UriHelper.getUri("company_group_user_tab", String.valueOf(userId));

    		// Clear company contacts
            int raw_contact = context.getContentResolver().delete(uri_contact, null, null);
            int raw_contact_info = context.getContentResolver().delete(uri_contact_info, null, null);
            int raw_group_user = context.getContentResolver().delete(uri_group_user, null, null);
            DevLog.i(TAG, "Clear compan user, raw_contact = " + raw_contact +
            		", raw_contact_info = " + raw_contact_info +
            		", raw_group_user = " + raw_group_user);
        } catch (Exception e) {
            MarketLog.e(TAG, "clearCompanyUser...failed, e : " + e.toString());
            return false;
        }

        return true;
    }

    /**
     * Judge if user has company group.
     *
     * @param context
     * @param userId
     * @return
     */
    public static boolean hasCompanyGroup(Context context, String userId) {
        // True only when at least one contact row of type 1 exists for userId; a null cursor, zero
        // rows or an exception all give false. Type 1 is the value addOthersItemLabel stores for a
        // group.
        Cursor cursor = null;

        try {
            Uri uri = UriHelper.getUri("company_contact_tab", userId);
            String columns[] = new String[]{ "_id"};
            // The type column is compared with the quoted text '1'.
            String selection = "Company_Contact_Type = '1'";
            cursor = context.getContentResolver().query(uri, columns, selection, null, null);

            if (cursor == null) {
                return false;
            }

            if (cursor.getCount() <= 0) {
                return false;
            }
        } catch (Exception e) {
            MarketLog.e(TAG, "hasCompanyGroup failed, e : " + e.toString());
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * Judge if has other contacts
     *
     * @param context
     * @param userId
     * @return
     */
    public static boolean hasOtherContacts(Context context, String userId) {
        // Counts rows of type 0 or 2 whose group id is -1; the "others" row written by
        // addOthersItemLabel has contact id -1, the same value this check looks for. A null
        // cursor, zero rows or an exception give false.
        Cursor cursor = null;

        try {
            Uri uri = UriHelper.getUri("company_contact_tab", userId);
            String columns[] = new String[]{ "_id"};
            String selection = "Company_Contact_Type IN (0,2) AND Company_Contact_Group_ID = '-1'";
            cursor = context.getContentResolver().query(uri, columns, selection, null, null);

            if (cursor == null) {
                return false;
            }

            if (cursor.getCount() <= 0) {
                return false;
            }
        } catch (Exception e) {
            MarketLog.e(TAG, "hasOtherContacts failed, e : " + e.toString());
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * Get company group list by parent id
     *
     * @param context
     * @param userId
     * @return
     */
    public static List<CompanyUser> getCompanyGroupListByParentId(Context context, String userId,long parentId) {
        // Returns the type-1 rows whose parent id equals parentId, sorted by
        // Company_Contact_Weight ascending. The "others" row has parent 0 and weight 1000, so it
        // appears in parentId 0 results at the position that weight gives it. A null cursor, no
        // matching rows or an exception return null, not an empty list, so callers must check for
        // null.
        DevLog.i(TAG, "getCompanyGroupListByParentId, parentId = " + parentId);
        Cursor cursor = null;
        List<CompanyUser> groupList;

        try {
                groupList = new ArrayList<CompanyUser>();

                Uri uri = UriHelper.getUri("company_contact_tab", userId);
                String columns[] = CompanyProjection.CompanyUserProjection.SUMMARY_PROJECTION;
                String selection = "Company_Contact_Type = '1' AND Company_Parent_ID = '"
                        + parentId + "'";
                cursor = context.getContentResolver().query(uri, columns, selection, null
                        , "Company_Contact_Weight ASC");

                if (cursor == null) {
                    return null;
                }

                if (cursor.moveToFirst() == false) {
                    return null;
                }

                CompanyUser user;
                // Each row is mapped through getCompanyUserByCursor; rows it cannot map come back
                // null and are left out.
                while (!cursor.isAfterLast()) {
                    user = getCompanyUserByCursor(context, cursor);
                    if (user != null) {
                        groupList.add(user);
                    }
                    cursor.moveToNext();
                }
        } catch (Exception e) {
            MarketLog.e(TAG, "getCompanyGroupListByParentId failed, e : "
                    + e.toString());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return groupList;
    }

    /**
     * Get company user by cursor
     *
     * @param context
     * @param cursor
     * @return
     */
    public static CompanyUser getCompanyUserByCursor(Context context,
                                                     Cursor cursor) {
        // Reads the row the cursor is already on and does not move it.
        DevLog.i(TAG, "getCompanyUserByCursor...");
        // The *_INDEX constants only line up when the cursor was queried with
        // CompanyUserProjection.SUMMARY_PROJECTION. Group id, weight, manager level, device
        // fields, first and last name and sort key are not read, so they keep CompanyUser's
        // defaults. A null cursor or a failed read returns null.
        try {
            if (cursor == null) {
                return null;
            }

            CompanyUser user = new CompanyUser();
            user.contact_id = cursor.getInt(CompanyProjection.CompanyUserProjection.CONTACT_ID_INDEX);
            user.parent_id = cursor.getInt(CompanyProjection.CompanyUserProjection.PARENT_ID_INDEX);
            user.contact_type = cursor.getInt(CompanyProjection.CompanyUserProjection.CONTACT_TYPE_INDEX);
            user.contact_easiio_id = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_USER_ID_INDEX);
            user.display_name = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_DISPLAY_NAME_INDEX);
            user.title = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_TITLE_INDEX);
            user.department = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_DEPARTMENT_INDEX);
            user.description = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_DESCRIPTION_INDEX);
            user.group_ext = cursor.getString(CompanyProjection.CompanyUserProjection.GROUP_EXT_INDEX);
            user.group_phone = cursor.getString(CompanyProjection.CompanyUserProjection.GROUP_PHONE_INDEX);
            user.head_image = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_HEAD_IMAGE_INDEX);
            user.ext = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_EXT_NUMBER_INDEX);
            user.admin_id = cursor.getInt(CompanyProjection.CompanyUserProjection.GROUP_ADMIN_ID_INDEX);

            return user;
        } catch (Exception e) {
            MarketLog.e(TAG, "getCompanyUserByCursor failed, e : " + e.toString());
            return null;
        }
    }

    /**
     * Get company user by contact id
     *
     * @param context
     * @param userId
     * @param contactId
     * @return
     */
    public static CompanyUser getCompanyUserByContactId(Context context,
                                                        String userId, String contactId) {
        // Summary lookup only; contact_info_list is left unset.
        return getCompanyUserByContactId(context, userId, contactId, false);
    }

    /**
     * Get company user by contact id
     *
     * @param context
     * @param userId
     * @param contactId
     * @param needDetail
     * @return
     */
    public static CompanyUser getCompanyUserByContactId(Context context,
                                                        String userId, String contactId, boolean needDetail) {
        // Reads only the first row whose Company_Contact_ID matches, filling the same fields as
        // getCompanyUserByCursor. With needDetail set, a second query on the info table collects
        // that contact's labels and texts. A null cursor, no match or an exception returns null.
        DevLog.i(TAG, "getCompanyUserByContactId, contact id = " + contactId);
        Cursor cursor = null;
        CompanyUser companyUser;

        try {
                companyUser = new CompanyUser();

                Uri uri = UriHelper.getUri("company_contact_tab",
                        userId);
                String columns[] = CompanyProjection.CompanyUserProjection.SUMMARY_PROJECTION;
                String selection = "Company_Contact_ID = ?";
                // A null contactId becomes the text "null" through String.valueOf.
                String[] selectionArgs = new String[]{String.valueOf(contactId)};
                cursor = context.getContentResolver().query(uri, columns, selection, selectionArgs, null);

                if (cursor == null) {
                    return null;
                }

                if (cursor.moveToFirst() == false) {
                    return null;
                }

                companyUser.contact_id = cursor.getInt(CompanyProjection.CompanyUserProjection.CONTACT_ID_INDEX);
                companyUser.parent_id = cursor.getInt(CompanyProjection.CompanyUserProjection.PARENT_ID_INDEX);
                companyUser.contact_type = cursor.getInt(CompanyProjection.CompanyUserProjection.CONTACT_TYPE_INDEX);
                companyUser.contact_easiio_id = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_USER_ID_INDEX);
                companyUser.display_name = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_DISPLAY_NAME_INDEX);
                companyUser.title = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_TITLE_INDEX);
                companyUser.department = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_DEPARTMENT_INDEX);
                companyUser.description = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_DESCRIPTION_INDEX);
                companyUser.group_ext = cursor.getString(CompanyProjection.CompanyUserProjection.GROUP_EXT_INDEX);
                companyUser.group_phone = cursor.getString(CompanyProjection.CompanyUserProjection.GROUP_PHONE_INDEX);
                companyUser.head_image = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_HEAD_IMAGE_INDEX);
                companyUser.ext = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_EXT_NUMBER_INDEX);
                companyUser.admin_id = cursor.getInt(CompanyProjection.CompanyUserProjection.GROUP_ADMIN_ID_INDEX);

            // Without detail the method returns here; the finally block still closes the first
            // cursor.
            if (! needDetail)
                return companyUser;



                // Get contact detail info
            Uri uri_info = UriHelper.getUri("company_user_info_tab",
                    String.valueOf(userId));
            // Detail rows are matched by the contactId argument, not by the id read from the row
            // above.
            String where_info = "Contact_ID = ?";
            String[] where_info_args = new String[]{String.valueOf(contactId)};
            Cursor cursor_info = context.getContentResolver().query(
                    uri_info,
                    CompanyProjection.CompanyUserInfoProjection.SUMMARY_PROJECTION,
                    where_info, where_info_args, null);
            // cursor_info is closed explicitly in both branches because the finally block only
            // closes the first cursor. When no detail rows exist, contact_info_list stays unset
            // rather than becoming an empty list.
            if (cursor_info != null && cursor_info.moveToFirst()) {
                List<CompanyUserInfo> userInfoList = new ArrayList<CompanyUserInfo>();
                while (!cursor_info.isAfterLast()) {
                    CompanyUserInfo info = new CompanyUserInfo();
                    // T9 fields, name and head image are written on save but not read back here.
                    info.contact_id = cursor_info.getInt(CompanyProjection.CompanyUserInfoProjection.CONTACT_ID_INDEX);
                    info.contact_type = cursor_info.getInt(CompanyProjection.CompanyUserInfoProjection.CONTACT_TYPE_INDEX);
                    info.label = cursor_info.getString(CompanyProjection.CompanyUserInfoProjection.CONTACT_LABEL_INDEX);
                    info.content = cursor_info.getString(CompanyProjection.CompanyUserInfoProjection.CONTACT_TEXT_INDEX);
                    userInfoList.add(info);
                    cursor_info.moveToNext();
                }
                cursor_info.close();
                companyUser.contact_info_list = userInfoList;
            } else {
                if (cursor_info != null && !cursor_info.isClosed()) {
                    cursor_info.close();
                }
            }

        } catch (Exception e) {
            MarketLog.e(TAG, "getCompanyUserByContactId failed, e : "
                    + e.toString());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }


        }

        return companyUser;
    }

    /**
     * Inserts one group row (type 1) named "others" with contact id -1, parent 0 and weight 1000
     * for account mUserId. It does not check for an existing "others" row, so each call adds
     * another; saveCompanyUser calls it only after a successful clear, which gives one per save.
     * No exception is caught here, so a failed insert propagates out of saveCompanyUser's finally
     * block.
     */
    public static void addOthersItemLabel(Context context, String mUserId) {

        Uri uri = UriHelper.getUri("company_contact_tab");
        ContentValues values = new ContentValues();
        values.put("UserId", mUserId);
        values.put("Company_Contact_Type", 1);//group
        values.put("Company_Contact_ID", -1);
        values.put("Company_Parent_ID", 0);
        values.put("Company_Contact_Display_Name", "others");
        values.put("Company_Contact_Weight", 1000);
        context.getContentResolver().insert(uri, values);
    }


    /**
     * Update the selected state
     * @param context
     * @param userId
     * @param mSelectedList, the selected  list
     * @return
     */
    public static List<CompanyBean> getCompanyUserList(Context context,
                                                        String userId, ArrayList<String> mSelectedList) {
        // Reads every row of the contact table for userId, groups and contacts alike, in provider
        // order, into CompanyBean objects. A bean is marked isSeleted when its
        // Company_Contact_User_ID text equals an entry of mSelectedList, e.g. selected ["1001"]
        // marks the row whose user id is "1001". A null entry in mSelectedList throws on equals,
        // and the catch turns that into a null result. Null is also returned for a null cursor or
        // an empty table.
        DevLog.i(TAG, "getCompanyUserList, user id = " + userId);
        Cursor cursor = null;
        CompanyUser companyUser;
        String contactId;
        List<CompanyBean> list;
        try {
            companyUser =  new CompanyUser();

            Uri uri = UriHelper.getUri("company_contact_tab", userId);

            String columns[] = CompanyProjection.CompanyUserProjection.SUMMARY_PROJECTION;
            cursor = context.getContentResolver().query(uri, columns,
                   null, null, null);

            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst() == false) {
                return null;
            }
            list = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                CompanyBean bean = new CompanyBean();
                // bean._id takes Company_Contact_ID while bean.contact_id takes the
                // Company_Contact_User_ID string, and the selection check compares against the
                // latter.
                bean._id = cursor.getInt(CompanyProjection.CompanyUserProjection.CONTACT_ID_INDEX);
                bean.parentId = cursor.getInt(CompanyProjection.CompanyUserProjection.PARENT_ID_INDEX);
                bean.type = cursor.getInt(CompanyProjection.CompanyUserProjection.CONTACT_TYPE_INDEX);
                bean.groupId = cursor.getInt(CompanyProjection.CompanyUserProjection.CONTACT_GROUP_ID_INDEX);
                bean.name = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_DISPLAY_NAME_INDEX);
                bean.contact_id = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_USER_ID_INDEX);
                bean.head_image = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_HEAD_IMAGE_INDEX);
                if(mSelectedList != null){
                    // Linear scan of the selected list for each row, stopping at the first match,
                    // so the cost is rows times selected entries.
                    for(int i = 0; i < mSelectedList.size(); i++){
                        contactId = mSelectedList.get(i);
                        if(contactId.equals(bean.contact_id)){
                            bean.isSeleted = true;
                            break;
                        }
                    }
                }
                if(bean != null){
                    list.add(bean);
                }
                cursor.moveToNext();
            }

            return list;

        } catch (Exception e) {
            MarketLog.e(TAG, "getCompanyUserByContactId failed, e : "
                    + e.toString());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }


    /**
     * Get company user by easiio id
     *
     * @param context
     * @param userId
     * @param easiioId
     * @return
     */
    public static CompanyUser getCompanyUserByEasiioId(Context context,
                                                       String userId, String easiioId) {
        // Summary lookup only; the overload logs the same message again.
        DevLog.i(TAG, "getCompanyUserByEasiioId, easiioId = " + easiioId);
        return getCompanyUserByEasiioId(context, userId, easiioId, false);
    }

    /**
     * Get company user by easiio id
     *
     * @param context
     * @param userId
     * @param easiioId
     * @param needDetail
     * @return
     */
    public static CompanyUser getCompanyUserByEasiioId(Context context,
                                                       String userId, String easiioId, boolean needDetail) {
        // Same mapping as the contact-id lookup, but the row is selected by
        // Company_Contact_User_ID and only the first match is used. A null cursor, no match or an
        // exception returns null.
        DevLog.i(TAG, "getCompanyUserByEasiioId, easiioId = " + easiioId);
        Cursor cursor = null;
        CompanyUser companyUser;

        try {
            companyUser = new CompanyUser();

            Uri uri = UriHelper.getUri("company_contact_tab", userId);
            String columns[] = CompanyProjection.CompanyUserProjection.SUMMARY_PROJECTION;
            String selection = "Company_Contact_User_ID = ?";
            String[] selectionArgs = new String[]{String.valueOf(easiioId)};
            cursor = context.getContentResolver().query(uri, columns,
                    selection, selectionArgs, null);

            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst() == false) {
                return null;
            }

            companyUser.contact_id = cursor.getInt(CompanyProjection.CompanyUserProjection.CONTACT_ID_INDEX);

            companyUser.parent_id = cursor.getInt(CompanyProjection.CompanyUserProjection.PARENT_ID_INDEX);
            companyUser.contact_type = cursor.getInt(CompanyProjection.CompanyUserProjection.CONTACT_TYPE_INDEX);
            companyUser.contact_easiio_id = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_USER_ID_INDEX);
            companyUser.display_name = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_DISPLAY_NAME_INDEX);
            companyUser.title = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_TITLE_INDEX);

            companyUser.department = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_DEPARTMENT_INDEX);
            companyUser.description = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_DESCRIPTION_INDEX);
            companyUser.group_ext = cursor.getString(CompanyProjection.CompanyUserProjection.GROUP_EXT_INDEX);


            companyUser.group_phone = cursor.getString(CompanyProjection.CompanyUserProjection.GROUP_PHONE_INDEX);
            companyUser.head_image = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_HEAD_IMAGE_INDEX);
            companyUser.ext = cursor.getString(CompanyProjection.CompanyUserProjection.CONTACT_EXT_NUMBER_INDEX);

            companyUser.admin_id = cursor.getInt(CompanyProjection.CompanyUserProjection.GROUP_ADMIN_ID_INDEX);

            if (!needDetail)
                return companyUser;



            // Get contact detail info
            Uri uri_info = UriHelper.getUri("company_user_info_tab",
                    userId);
            // The detail query uses the contact id of the row just read, written into the
            // selection as a quoted literal.
            String where_info = "Contact_ID = '"
                    + companyUser.contact_id + "'";
            Cursor cursor_info = context.getContentResolver().query(
                    uri_info,
                    CompanyProjection.CompanyUserInfoProjection.SUMMARY_PROJECTION,
                    where_info, null, null);
            if (cursor_info != null && cursor_info.moveToFirst()) {
                List<CompanyUserInfo> userInfoList = new ArrayList<CompanyUserInfo>();
                while (!cursor_info.isAfterLast()) {
                    CompanyUserInfo info = new CompanyUserInfo();
                    info.contact_id = cursor_info.getInt(CompanyProjection.CompanyUserInfoProjection.CONTACT_ID_INDEX);
                    info.contact_type = cursor_info.getInt(CompanyProjection.CompanyUserInfoProjection.CONTACT_TYPE_INDEX);
                    info.label = cursor_info.getString(CompanyProjection.CompanyUserInfoProjection.CONTACT_LABEL_INDEX);
                    info.content = cursor_info.getString(CompanyProjection.CompanyUserInfoProjection.CONTACT_TEXT_INDEX);
                    userInfoList.add(info);
                    cursor_info.moveToNext();
                }
                cursor_info.close();
                companyUser.contact_info_list = userInfoList;
            } else {
                if (cursor_info != null && !cursor_info.isClosed()) {
                    cursor_info.close();
                }
            }

        } catch (Exception e) {
            MarketLog.e(TAG, "getCompanyUserByContactId failed, e : "
                    + e.toString());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return companyUser;
    }

    /**
     * Get user head image by easiio id
     *
     * @param context
     * @param userId
     * @param easiioId
     * @return
     */
    public static String getUserHeadImageByEasiioId(Context context,
                                                    String userId, String easiioId) {
        // Returns the stored head image of the first row whose Company_Contact_User_ID matches; it
        // can be "" because saveCompanyUser stores empty or "null" images that way. No match, a
        // null cursor or an exception returns null.
        DevLog.i(TAG, "getCompanyUserByEasiioId, easiioId = " + easiioId);
        Cursor cursor = null;

        try {
            Uri uri = UriHelper.getUri("company_contact_tab", userId);
            String columns[] = new String[]{"Company_Contact_Head_Image"};
            String selection = "Company_Contact_User_ID = ?";
            String[] selectionArgs = new String[]{String.valueOf(easiioId)};
            cursor = context.getContentResolver().query(uri, columns, selection, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            MarketLog.e(TAG, "getCompanyUserByContactId failed, e : "
                    + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Get company user by contact number
     *
     * @param context
     * @param number
     * @return
     */
    public static CompanyUser getCompanyUserByContactNumber(Context context,
                                                            String userId, String number) {
        DevLog.i(TAG, "getCompanyUserByContactNumber, number = " + number);

        // Summary lookup only; the overload logs the same message again.
        return getCompanyUserByContactNumber(context, userId, number, false);
    }

    /**
     * Get company user by contact number
     *
     * @param context
     * @param number
     * @param needDetail
     * @return
     */
    public static CompanyUser getCompanyUserByContactNumber(Context context,
                                                            String userId, String number, boolean needDetail) {
        DevLog.i(TAG, "getCompanyUserByContactNumber, number = " + number);

        // A null or empty number returns null without a query.
        if (TextUtils.isEmpty(number)) {
            return null;
        }

        Cursor cursor = null;

        try {
            Uri uri = UriHelper.getUri("company_user_info_tab", userId);
            String columns[] = new String[]{"Contact_ID"};
            String selection = "Contact_Text = ?";
            String[] selectionArgs = new String[]{number};
            // Contact_Text must equal number exactly, with no normalisation, so "+1 555" will not
            // match "1555".
            cursor = context.getContentResolver().query(uri, columns, selection, selectionArgs, null);

            if (cursor == null || cursor.moveToFirst() == false) {
                return null;
            }

            // Only the first matching detail row is used; its contact id goes to
            // getCompanyUserByContactId, which runs and closes its own cursor while this one stays
            // open until the finally block.
            int contactId = cursor.getInt(0);
            return getCompanyUserByContactId(context, userId,
                    String.valueOf(contactId), needDetail);
        } catch (Exception e) {
            MarketLog.e(TAG,
                    "getCompanyUserSyncInfoByContactNumber failed, e : "
                            + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Get company user name by easiio id
     *
     * @param context
     * @param userId
     * @param easiioId
     * @return
     */
    public static String getCompanyUserNameByEasiioId(Context context,
                                                      String userId, String easiioId) {
        // Returns the display name of the first row whose Company_Contact_User_ID matches; no
        // match, a null cursor or an exception returns null.
        DevLog.i(TAG, "getCompanyUserNameByEasiioId, easiioId = " + easiioId);
        Cursor cursor = null;

        try {
            Uri uri = UriHelper.getUri("company_contact_tab", userId);
            String columns[] = new String[]{"Company_Contact_Display_Name"};
            String selection = "Company_Contact_User_ID = ?";
            String[] selectionArgs = new String[]{String.valueOf(easiioId)};
            cursor = context.getContentResolver().query(uri, columns, selection, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            MarketLog.e(TAG, "getCompanyUserNameByEasiioId failed, e : " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }

}
