/*
 * Holds the name and known values of a SIP info header, and reads a camera id out of a
 * semicolon-separated value list.
 */
package com.lanvazo.pbx.message;

public class CallHeader {
	
	public static final String HEADER_INFO_NAME = "X-Easiio-Info";
	public static final String HEADER_INFO_VALUE_DESKTOP_SHARE = "desktop_share";
	public static final String HEADER_INFO_VALUE_REMOTE_MONITOR = "remote_monitor";
	public static final String HEADER_INFO_VALUE_VIEW_CAMERA = "view_camera";

	/**
	 * @return -1 : Can't get the camera id from header_info, other value will be the camera id.
	 */
	public static int getViewCamera(String info) {
		// Only the first entry that starts with view_camera counts, so
		// "desktop_share;view_camera,3" gives 3. A null info, a missing comma or a non-numeric id
		// lands in the catch and gives -1.
		try {
			String[] header_info_list = info.split(";");
			for(String header_info : header_info_list) {
				if(header_info.startsWith(HEADER_INFO_VALUE_VIEW_CAMERA)) {
					String[] parts = header_info.split(",");
					String camera_id_str = parts[1];
					return (Integer.parseInt(camera_id_str));
				}
			}
		} catch (Throwable e) {}
		return -1;	
	}
	
}
