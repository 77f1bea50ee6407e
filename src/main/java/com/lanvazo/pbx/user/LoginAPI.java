package com.lanvazo.pbx.user;

import android.content.Context;
import android.text.TextUtils;

import com.lanvazo.pbx.api.LoginEasiioApi;
import com.lanvazo.pbx.util.LogUtil;

/**
 * The login step of PBXService's login chain: exchanges the account and password for an OAuth
 * token at the domain's REST API (LoginEasiioApi does the request) and hands the result over as
 * a UserBean.
 */
public class LoginAPI {
    private static final String TAG = "[PBX]LoginAPI";

    /**
     * Never returns null. login_result is 0 with the tokens set when the server issued an access
     * token, else 1 (LoginEasiioApi gives no reason for a failure).
     */
    public static UserBean login(Context context, String account, String password, String restApiUrl) {
        UserBean user = new UserBean();
        user.login_account = account;
        user.login_password = password;
        LoginEasiioApi.Token token = TextUtils.isEmpty(restApiUrl) ? null
                : LoginEasiioApi.execute(restApiUrl, account, password);
        if (token == null || TextUtils.isEmpty(token.getAccessToken())) {
            LogUtil.w(TAG, "login failed", account);
            user.login_result = 1;
        } else {
            user.access_token = token.getAccessToken();
            user.refresh_token = token.getRefreshToken();
            user.login_result = 0;
        }
        return user;
    }
}
