package com.beldavio.android.account;

import com.lanvazo.pbx.bean.StunTurnInfo;

/**
 * The SIP account kept by the on-device settings app and the account table, with the PBX login
 * and the STUN/TURN settings of that account.
 */
public class AccountBean {
    public int account_id;
    public String account;
    public String auth_id;
    public String auth_pass;
    public String sip_server;
    public String proxy_host;
    public String proxy_transport;
    public String proxy_port;
    /** 1 marks the account taken from the settings app. */
    public int account_flag;
    public String pbx_account;
    public String pbx_password;
    /** Never null; a new bean holds the empty settings. */
    public StunTurnInfo stun_turn_info = new StunTurnInfo();

    public AccountBean() {
    }
}
