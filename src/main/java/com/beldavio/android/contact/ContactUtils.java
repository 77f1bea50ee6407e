/*
 * Converts the current cursor row into a ContactBean using ContactProjection's column positions.
 */
package com.beldavio.android.contact;

import android.database.Cursor;

public class ContactUtils {
	private static final String TAG = "[EASIIO_CONF]ContactUtils";

	/**
	 * Expects a cursor already moved to a row and queried with SUMMARY_PROJECTION. Returns null
	 * for a null or closed cursor, or if any column read fails. Create_Time is not copied.
	 */
	public static ContactBean getContactByCursor(Cursor cursor) {
		if (cursor == null || cursor.isClosed()) {
			return null;
		}

		ContactBean bean = new ContactBean();

		try {
			bean.id = cursor.getLong(ContactProjection.ID_INDEX);
			bean.contact_id = cursor.getString(ContactProjection.CONTACT_ID_INDEX);
			bean.contact_name = cursor.getString(ContactProjection.CONTACT_NAME_INDEX);
			bean.contact_head = cursor.getString(ContactProjection.CONTACT_HEAD_INDEX);
			bean.contact_terminal_id = cursor.getString(ContactProjection.CONTACT_TERMINAL_ID_INDEX);
			bean.contact_device_id = cursor.getString(ContactProjection.CONTACT_DEVICE_ID_INDEX);
			bean.contact_phone = cursor.getString(ContactProjection.CONTACT_PHONE_INDEX);
		} catch (Exception ex) {
			bean = null;
		}

		return bean;
	}
}
