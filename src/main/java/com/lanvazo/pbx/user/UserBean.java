package com.lanvazo.pbx.user;

/**
 * The logged-in user: the login and its OAuth tokens, then the user info (ids, membership,
 * STUN/TURN settings) read after provisioning.
 */
public class UserBean {
    public String login_account;
    public String login_password;
    public String refresh_token;
    public String access_token;

    /** 0 ok, 1 failed, 2 timeout, 3 server error, 4 wrong account or password. */
    public int login_result;

    public int id;
    public int org_id;
    public int video_expiration;
    public int image_expiration;
    /** 0 none, 1 monthly, 2 annual member. */
    public int member_type;

    public int stun_server_count;
    public String stun_server_address;
    public int turn_svrs_enabled;
    public String turn_svrs_turn_server;
    public String turn_svrs_realm;
    public String turn_svrs_username;
    public String turn_svrs_password;
    public String turn_svrs_nouce;
    public int turn_svrs_conn_type;

    public UserBean() {
    }
}
