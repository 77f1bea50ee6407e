/*
 * Reads and writes monitor entries under the "monitor_tab" URI, mapping each row to a MonitorBean.
 * Single-row lookups and writes run synchronously on the ContentResolver. getMonitorList starts an
 * AsyncQueryHandler query and converts each row with getMonitorItem before calling back.
 * onCreateLoader points a CursorLoader at the same URI and projection. Updates address rows by _id
 * and lookups by Url. Apart from onCreateLoader, every method catches its own exceptions: failures
 * show as -1 from addMonitor and updateMonitor, 0 from the set methods, false from
 * clearDisabledMonitor, and null from the lookups.
 */
package com.beldavio.android.provider.dao;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.AppConstants;
import com.beldavio.android.provider.UriHelper;
import com.beldavio.android.provider.projection.MonitorProjection;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听号码-操作类.
 */
public class MonitorDAO {
	private static final String TAG = AppConstants.getTagPrefix()
			+ MonitorDAO.class.getSimpleName();

	public MonitorDAO() {

	}

	
	/**
	 * 添加监听号码. <br/>
	 * 
	 * @param context
	 * @param bean
	 * @return insert返回的记录id，若添加失败，返回-1
	 */
	public static long addMonitor(Context context, MonitorBean bean) {
		// Stays -1 if insert throws, if it returns null (getLastPathSegment then throws), or if
		// the last segment is not a number. For example, a returned .../monitor_tab/7 gives 7.
		long _id = -1;
		try {
			
			LogUtil.v(TAG, "addMonitor", "url: " + bean.url, "enable: " + bean.enable);
			
			Uri uri = UriHelper.getUri("monitor_tab");
			ContentValues values = new ContentValues();
			values.put("Url", bean.url);
			values.put("Enable", bean.enable);
			values.put("Info", bean.info);
			values.put("Available", bean.available);
			
			ContentResolver cr = context.getContentResolver();
			Uri retUri = cr.insert(uri, values);
			String newId = retUri.getLastPathSegment();
            _id = Long.valueOf(newId);
            
            
		} catch (Exception e) {
			LogUtil.w(TAG, "addMonitor", "url: " + bean.url, "enable: " + bean.enable, "error: " + e.getMessage());
		}
		return _id;
	}
	
	
	/**
	 * 检查该记录是否已在监听列表中. <br/>
	 * @param context
	 * @param bean
	 * @return true-存在；false-不存在
	 */
	private static boolean checkMonitorExist(Context context, MonitorBean bean) {
		// Any row with the same Url counts, whatever its enable or available values.
		boolean ret = false;
		try {
			MonitorBean existBean = getMonitorBean(context, bean.url);
			if(existBean != null) {
				ret = true;
			}
		} catch(Exception e) {
			LogUtil.w(TAG, "checkMonitorExist() error", "url: " + bean.url);
		}
		return ret;
	}
	
	/**
	 * 获取单条记录. <br/>
	 * @param context
	 * @param url
	 * @return 若查询不到，返回null
	 */
	public static MonitorBean getMonitorBean(Context context, String url) {
		MonitorBean bean = null;
		try {
			Uri uri = UriHelper.getUri("monitor_tab");
			String where = "Url = ? ";
			String orderBy = "Url ASC";
			ContentResolver cr = context.getContentResolver();
			// A null url becomes the text "null" through String.valueOf.
			Cursor cursor = cr.query(uri, MonitorProjection.SUMMARY_PROJECTION, where, new String[] { String.valueOf(url) }, orderBy);
			if(cursor != null && cursor.moveToFirst()) {
				bean = new MonitorBean();
				// Unlike getMonitorItem, a null Info column stays null here.
				bean._id = cursor.getLong(MonitorProjection.ID_INDEX);
				bean.url = cursor.getString(MonitorProjection.URL_INDEX);
				bean.enable = cursor.getInt(MonitorProjection.ENABLE_INDEX);
				bean.info = cursor.getString(MonitorProjection.INFO_INDEX);
				bean.available = cursor.getInt(MonitorProjection.AVAILABLE_INDEX);
			}
			if(cursor != null) {
				cursor.close();
			}
		} catch(Exception e) {
			LogUtil.w(TAG, "getMonitorBean() error", "url: " + url);
		}
		
		return bean;
	}
	
	
	/**
	 * 修改监听号码记录. <br/>
	 * 
	 * @param context
	 * @param _id
	 * @param bean
	 * @return 修改的记录的数量，失败返回-1
	 */
	public static int updateMonitor(Context context, long _id, MonitorBean bean) {
		// -1 separates a failed update from one that matched no row and returns 0.
		int affectRow = -1;
		try {
			LogUtil.v(TAG, "updateMonitor", "id: " + _id, "url: " + bean.url, "enable: " + bean.enable);
			Uri uri = UriHelper.getUri("monitor_tab");
			ContentValues values = new ContentValues();
			values.put("Url", bean.url);
			values.put("Enable", bean.enable);
			values.put("Info", bean.info);
			values.put("Available", bean.available);
			// The id is concatenated into the selection, e.g. 5 gives "_id = 5". Because it is a
			// long, it needs no quoting or selection args.
			String where = "_id = " + _id;
			ContentResolver cr = context.getContentResolver();
			affectRow = cr.update(uri, values, where, null);
		} catch (Exception e) {
			LogUtil.w(TAG, "updateMonitor", "id: " + bean._id, "url: " + bean.url, "enable: " + bean.enable, "error: " + e);
		}
		return affectRow;
	}
	
		
	/**
	 * 清除已禁用的监听号码：enable=0,available=0; <br/>
	 * 
	 * @param context
	 * @return true-成功
	 */
	public static boolean clearDisabledMonitor(Context context) {
		// Only an exception clears it, so deleting zero rows still returns true.
		boolean ret = true;
		try {
			LogUtil.v(TAG, "clearDisabledMonitor");
			Uri uri = UriHelper.getUri("monitor_tab");
			// Both flags must be 0, so a row with Enable 0 and Available 1 is kept.
			String where = "Enable = 0 AND Available = 0";
			ContentResolver cr = context.getContentResolver();
			cr.delete(uri, where, null);
		} catch(Exception e) {
			ret = false;
			LogUtil.w(TAG, "clearDisabledMonitor error: " + e.getMessage());
		}
		return ret;
	}
	
	
	/**
	 * 查询所有监听号码. <br/>
	 * 
	 * @param context
	 * @param callback
	 */
	public static void getMonitorList(Context context, final IAsynQueryCallback callback) {
		if (callback == null)
			return;
		final int _token = 10100;
		try {
			getMonitorList(context, new AsyncQueryHandler(
					context.getContentResolver()) {
				@Override
				protected void onQueryComplete(int token, Object cookie,
						Cursor cursor) {

					// No cursor and no rows both report null, never an empty list.
					if (cursor == null || !cursor.moveToFirst()) {
						if (cursor != null) {
							cursor.close();
						}
						callback.onQueryComplete(null);
						return;
					}

					List<MonitorBean> beanList = new ArrayList<MonitorBean>();
					while (!cursor.isAfterLast()) {
						// getMonitorItem returns null when a column read fails, and that null is
						// added to the list as it is.
						MonitorBean item = getMonitorItem(cursor);
						beanList.add(item);
						cursor.moveToNext();
					}
					cursor.close();
					callback.onQueryComplete(beanList);
				}

			}, _token);
		} catch (Exception e) {
			LogUtil.w(TAG, "getMonitorList error: " + e.getMessage());
		}
	}
	
	
	/**
	 * Lets a caller reuse one handler and token. Cancelling first drops a query on that handler
	 * that has not started yet, so repeated calls run only the latest.
	 */
	public static void getMonitorList(Context context, AsyncQueryHandler queryHandler, int _token) {
		try {
			Uri uri = UriHelper.getUri("monitor_tab");
    		queryHandler.cancelOperation(_token);
    		queryHandler.startQuery(_token, null, uri, 
    								MonitorProjection.SUMMARY_PROJECTION, 
    								null, 
    			                    null, 
    			                    "Url ASC");
		}catch(Exception e) {
			LogUtil.w(TAG, "getMonitorList error: " + e.getMessage());
		}
	}
	
	/**
	 * 设置监听号码enable属性. <br/>
	 * 
	 * @param context
	 * @param _id
	 * @param enable
	 * @return 影响记录的数量，若为0表示修改失败
	 */
	public static int setMonitorEnable(Context context, long _id, int enable) {
		// 0 covers both a failed update and an _id that matched nothing, unlike updateMonitor's
		// -1.
		int count = 0;
		try {
			Uri uri = UriHelper.getUri("monitor_tab");
			String where = "_id = " + _id;
			ContentValues values = new ContentValues();
			values.put("Enable", enable);
			ContentResolver cr = context.getContentResolver();
			count = cr.update(uri, values, where, null);
		} catch (Exception e) {
			LogUtil.w(TAG, "setMonitorEnable error: " + e.getMessage());
		}
		return count;
	}
	
	/**
	 * 设置监听号码available属性. <br/>
	 * 
	 * @param context
	 * @param _id
	 * @param available
	 * @return 影响记录的数量；若为0表示修改失败
	 */
	public static int setMonitorAvailable(Context context, long _id, int available) {
		int count = 0;
		try {
			Uri uri = UriHelper.getUri("monitor_tab");
			String where = "_id = " + _id;
			ContentValues values = new ContentValues();
			values.put("Available", available);
			ContentResolver cr = context.getContentResolver();
			count = cr.update(uri, values, where, null);
		} catch (Exception e) {
			LogUtil.w(TAG, "setMonitorAvailable error: " + e.getMessage());
		}
		return count;
	}
	
	
	public static MonitorBean getMonitorItem(Cursor c) {
		// Reads the row the cursor is on now without moving it, so the caller must position it
		// first.
		if (c == null || c.isClosed()) {
			return null;
		}
		
		MonitorBean item = new MonitorBean();
		try {
			item._id = c.getLong(MonitorProjection.ID_INDEX);
			item.url = c.getString(MonitorProjection.URL_INDEX);
			item.enable = c.getInt(MonitorProjection.ENABLE_INDEX);
			// A missing description falls back to the url, e.g. url "8001" with a null Info gives
			// info "8001".
			item.info = c.getString(MonitorProjection.INFO_INDEX) == null?item.url:c.getString(MonitorProjection.INFO_INDEX);
			item.available = c.getInt(MonitorProjection.AVAILABLE_INDEX);
		}catch(Exception e) {
			item = null;
		}
		return item;
	}
	
	
	/**
	 * Only the URI and projection are set. Selection and sort order stay as the loader already had
	 * them, and the same loader is returned.
	 */
	public static CursorLoader onCreateLoader(CursorLoader loader, Context context) {
		Uri uri = UriHelper.getUri("monitor_tab");
		loader.setUri(uri);
		loader.setProjection(MonitorProjection.SUMMARY_PROJECTION);
		return loader;
	}
}
