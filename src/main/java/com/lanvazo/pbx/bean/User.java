/*
 * Holds a user's ids, membership flags, media expiration values, a few URL strings and STUN/TURN
 * settings. It exposes only getters and declares no constructor that sets fields. The boolean
 * helpers turn the membership integers into yes/no answers. getStunTurnInfo copies the STUN/TURN
 * fields into a StunTurnInfo and turns the connection type string into a numeric code on the way.
 */
package com.lanvazo.pbx.bean;

public class User {
	private int id;
	private int org_id;
	private long userid;
	private int stun_server_count;
	private String stun_server_address;
	private int turn_svrs_enabled;
	private String turn_svrs_turn_server;
	private String turn_svrs_realm;
	private String turn_svrs_username;
	private String turn_svrs_password;
	private String turn_svrs_nouce;
	/**
	 * This is kept as a string, while StunTurnInfo holds an int. getTurnConnectionTypeCode does
	 * the conversion.
	 */
	private String turn_svrs_conn_type;
	private String ad_url;
	private int video_expiration;
	private int image_expiration;
	private String bomb_screen_baseurl;
	private int is_crm_project_member;
	private int member_type;
	
	public int getId(){
		return id;
	}
	
	public int getOrgId(){
		return org_id;
	}

	public long getUserId() {
		return userid;
	}
	
	public int getVideoExpiration() {
		return video_expiration;
	}

	public int getImageExpiration() {
		return image_expiration;
	}
	
	public String getBombScreenBaseUrl() {
		return bomb_screen_baseurl;
	}
	
	public int getIsCrmProjectMember(){
		return is_crm_project_member;
	}
	
	public int getMemberType(){
		return member_type;
	}

	public int getStunServerCount() {
		return stun_server_count;
	}

	public String getStunServerAddress() {
		return stun_server_address;
	}

	public int getTurnEnabled() {
		return turn_svrs_enabled;
	}

	public String getTurnServer() {
		return turn_svrs_turn_server;
	}

	public String getTurnRealm() {
		return turn_svrs_realm;
	}

	public String getTurnUserName() {
		return turn_svrs_username;
	}

	public String getTurnPassword() {
		return turn_svrs_password;
	}

	public String getTurnNouce() {
		return turn_svrs_nouce;
	}
	
	public String getTurnConnectionType(){
		return turn_svrs_conn_type;
	}
	
	public String getAdUrl(){
		return ad_url;
	}
	
	/**
	 * Only the exact value 1 counts; 0, 2 or any other number gives false.
	 */
	public boolean isNeedToPop(){
		return is_crm_project_member == 1;
	}
	
	/**
	 * Any positive member_type counts, so a value of 3 is a member but is neither monthly nor
	 * annual.
	 */
	public boolean isMember(){
		return member_type > 0;
	}
	
	public boolean isMonthlyMember(){
		return member_type == 1;
	}
	
	public boolean isAnnualMember(){
		return member_type == 2;
	}
	
	// TCP -> 6, UDP -> 17, TLS -> 255; anything else falls back to TCP
	public int getTurnConnectionTypeCode(){
		// Starting at 6 means null, or any unmatched string such as lower-case "udp", returns the
		// TCP code, because the matching is case-sensitive.
		int type = 6;
		if("TCP".equals(turn_svrs_conn_type)){
			type = 6;
		}else if("UDP".equals(turn_svrs_conn_type)){
			type = 17;
		}else if("TLS".equals(turn_svrs_conn_type)){
			type = 255;
		}
		return type;
	}
	
	public StunTurnInfo getStunTurnInfo(){
		StunTurnInfo info = new StunTurnInfo();
		// Strings are passed as the same references, not copies. If any of them is null, the
		// result differs from a default StunTurnInfo, so isInitialized reports true.
		info.stun_server_count = stun_server_count;
		info.stun_server_address = stun_server_address;
		info.turn_svrs_enabled = turn_svrs_enabled;
		info.turn_svrs_turn_server = turn_svrs_turn_server;
		info.turn_svrs_realm = turn_svrs_realm;
		info.turn_svrs_username = turn_svrs_username;
		info.turn_svrs_password = turn_svrs_password;
		info.turn_svrs_nouce = turn_svrs_nouce;
		info.turn_svrs_conn_type = getTurnConnectionTypeCode();
		return info;
	}
}
