/*
 * Reads and writes contacts through the content provider's contacts table. Saving inserts a new
 * row, while updating and deleting target rows by Contact_ID. A single lookup maps the first
 * matching row to a ContactBean, and the list query runs asynchronously through an
 * AsyncQueryHandler. Each method catches exceptions and logs them. The synchronous methods then
 * report failure as false or null rather than throwing.
 */
package com.beldavio.android.contact;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.provider.UriHelper;
import com.beldavio.android.utils.PinYinUtils;

public class ContactDAO {
	private static final String TAG = "[EASIIO_CONF]ContactDAO";

	/**
	 * Returns true only when the provider hands back a non-null row URI; Create_Time is stamped
	 * here with the current epoch milliseconds.
	 */
	public static boolean saveNewContact(Context context, ContactBean bean) {
		if (bean == null) {
			MarketLog.e(TAG, "saveNewContact contact bean is null.");
			return false;
		}

		DevLog.d(TAG, "saveNewContact contact bean = " + bean.toString());

		boolean success = false;
		try {
			ContentValues value = new ContentValues();
			value.put("Contact_ID", bean.contact_id);
			value.put("Contact_Name", bean.contact_name);
			value.put("Contact_Head", bean.contact_head);
			value.put("Contact_Terminal_ID", bean.contact_terminal_id);
			value.put("Contact_Device_ID", bean.contact_device_id);
			value.put("Contact_Phone", bean.contact_phone);
			value.put("Create_Time", System.currentTimeMillis());
			// Sort_Key stores the pinyin of the name, and the list query orders by this column.
			String sortKey = PinYinUtils.getPinYin(bean.contact_name);
			value.put("Sort_Key", sortKey);

			Uri uri = UriHelper.getUri("contacts_table");
			Uri uri_result = context.getContentResolver().insert(uri, value);
			if (uri_result != null) {
				success = true;
			}
		} catch (Exception ex) {
			MarketLog.e(TAG, "saveNewContact failed, ex : " + ex.getMessage());
		}

		return success;
	}
	
	/**
	 * Contact_ID and Create_Time are not rewritten, so the key and the original creation time
	 * survive. Sort_Key is recomputed because the name may change. Returns true when at least one
	 * row matched contactId.
	 */
	public static boolean updateContact(Context context, String contactId, ContactBean bean) {
		if (bean == null) {
			MarketLog.e(TAG, "updateContact contact bean is null.");
			return false;
		}

		DevLog.d(TAG, "updateContact contact bean = " + bean.toString());

		boolean success = false;
		try {
			ContentValues value = new ContentValues();
			value.put("Contact_Name", bean.contact_name);
			value.put("Contact_Head", bean.contact_head);
			value.put("Contact_Terminal_ID", bean.contact_terminal_id);
			value.put("Contact_Device_ID", bean.contact_device_id);
			value.put("Contact_Phone", bean.contact_phone);
			String sortKey = PinYinUtils.getPinYin(bean.contact_name);
			value.put("Sort_Key", sortKey);

			Uri uri = UriHelper.getUri("contacts_table");
			String selection = "Contact_ID = ?";
			int row = context.getContentResolver().update(uri, value, selection, new String[] { contactId });
			if (row > 0) {
				success = true;
			}
		} catch (Exception ex) {
			MarketLog.e(TAG, "updateContact failed, ex : " + ex.getMessage());
		}

		return success;
	}

	/**
	 * A null or empty contactId returns false without touching the provider; true means at least
	 * one row was deleted.
	 */
	public static boolean deleteContact(Context context, String contactId) {
		if (TextUtils.isEmpty(contactId)) {
			MarketLog.e(TAG, "deleteContact contact id is null.");
			return false;
		}

		boolean success = false;
		try {
			Uri uri = UriHelper.getUri("contacts_table");
			String selection = "Contact_ID = ?";
			int row = context.getContentResolver().delete(uri, selection, new String[] { contactId });
			if (row > 0) {
				success = true;
			}
		} catch (Exception ex) {
			MarketLog.e(TAG, "deleteContact failed, ex : " + ex.getMessage());
		}

		return success;
	}

	public static ContactBean getContactByContactId(Context context, String contactId) {
		if (TextUtils.isEmpty(contactId)) {
			MarketLog.e(TAG, "getContactByContactId contact id is null.");
			return null;
		}

		Cursor cursor = null;
		try {
			Uri uri = UriHelper.getUri("contacts_table");
			String selection = "Contact_ID = ?";
			cursor = context.getContentResolver().query(uri, ContactProjection.SUMMARY_PROJECTION,
														selection, new String[] { contactId }, null);
			// An empty result gives null; if several rows share the id, only the first is used.
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}

			return ContactUtils.getContactByCursor(cursor);
		} catch (Exception ex) {
			MarketLog.e(TAG, "getContactByContactId failed, ex : " + ex.getMessage());
		} finally {
			// Runs on every path, including the early return, so the cursor is closed; the bean
			// has already been built by then.
			if ((cursor != null) && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Results arrive in the handler's callback under token. Cancelling first drops any
	 * still-pending query with the same token, so a stale result is not delivered after a newer
	 * request.
	 */
	public static void getContactList(AsyncQueryHandler queryHandler, int token, String userId) {
		try {
			Uri uri = UriHelper.getUri("contacts_table", userId);
			queryHandler.cancelOperation(token);
			queryHandler.startQuery(token, null, uri, ContactProjection.SUMMARY_PROJECTION,
									null, null, ContactProjection.CONTACT_ORDER);
		} catch (Exception ex) {
			MarketLog.e(TAG, "getContactList failed, ex : " + ex.getMessage());
		}
	}
}
