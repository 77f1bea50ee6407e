/*
 * Holds STUN and TURN server settings as public fields. The constructor sets every string to empty
 * and every number to zero. That default instance is the reference point for isInitialized, which
 * compares through the field-by-field equals. getAddress splits a comma-separated STUN address
 * into its parts.
 */
package com.lanvazo.pbx.bean;

import android.text.TextUtils;

public class StunTurnInfo {
	public int stun_server_count;
	public String stun_server_address;
	public int turn_svrs_enabled;
	public String turn_svrs_turn_server;
	public String turn_svrs_realm;
	public String turn_svrs_username;
	public String turn_svrs_password;
	public String turn_svrs_nouce;
	public int turn_svrs_conn_type;

	public StunTurnInfo(){
		stun_server_address = "";
		stun_server_count = 0;
		turn_svrs_enabled = 0;
		turn_svrs_turn_server = "";
		turn_svrs_realm = "";
		turn_svrs_username = "";
		turn_svrs_password = "";
		turn_svrs_nouce = "";
		turn_svrs_conn_type = 0;
	}

	/**
	 * Returns true when any field differs from the constructor defaults. A null argument also
	 * gives true, because equals returns false for null. A field holding null instead of "" counts
	 * as different too, since TextUtils.equals(null, "") is false.
	 */
	public static boolean isInitialized(StunTurnInfo stunTurn){
		return !(new StunTurnInfo()).equals(stunTurn);
	}

	@Override
	public String toString() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("stun_server_count:").append(stun_server_count)
		.append(", stun_server_address:").append(stun_server_address)
		.append(", turn_svrs_enabled:").append(turn_svrs_enabled)
		.append(", turn_svrs_turn_server:").append(turn_svrs_turn_server)
		.append(", turn_svrs_realm:").append(turn_svrs_realm)
		.append(", turn_svrs_username:").append(turn_svrs_username)
		.append(", turn_svrs_password:").append(turn_svrs_password)
		.append(", turn_svrs_nouce:").append(turn_svrs_nouce)
		.append(", turn_svrs_conn_type:").append(turn_svrs_conn_type);
		return sBuilder.toString();
	}

	public String[] getAddress(){
		// Splitting "a,b" gives two parts. An empty address gives a single empty string, and
		// String.split drops trailing empty parts, so "a," gives just "a".
		String[] addresses = stun_server_address.split(",");
		if(addresses == null){
			addresses = new String[]{};
		}
		return addresses;
	}

	public static String[] getAddress(String address){
		// Same split as the instance method, applied to the given string instead of
		// stun_server_address.
		String[] addresses = address.split(",");
		if(addresses == null){
			addresses = new String[]{};
		}
		return addresses;
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEquals = false;
		if(obj == null){
			return false;
		}
		if(obj instanceof StunTurnInfo){
			StunTurnInfo stunTurnInfo = (StunTurnInfo)obj;
			// Strings are compared with TextUtils.equals, which treats two nulls as equal, and
			// ints are compared by value. All nine fields must match.
			isEquals = stun_server_count == stunTurnInfo.stun_server_count
					&& TextUtils.equals(stun_server_address, stunTurnInfo.stun_server_address) 
					&& turn_svrs_enabled == stunTurnInfo.turn_svrs_enabled 
					&& TextUtils.equals(turn_svrs_turn_server, stunTurnInfo.turn_svrs_turn_server) 
					&& TextUtils.equals(turn_svrs_realm, stunTurnInfo.turn_svrs_realm)
					&& TextUtils.equals(turn_svrs_username, stunTurnInfo.turn_svrs_username) 
					&& TextUtils.equals(turn_svrs_password, stunTurnInfo.turn_svrs_password)
					&& TextUtils.equals(turn_svrs_nouce, stunTurnInfo.turn_svrs_nouce) 
					&& turn_svrs_conn_type == stunTurnInfo.turn_svrs_conn_type;
		}
		return isEquals;
	}
}
