/*
 * Persists calling accounts in the ActiveAndroid "Account" table, each row holding either SIP
 * registration settings or a login for the other account kind, plus an enabled flag. Instance
 * setters return the same object, so calls can be chained before save(). The static methods query
 * and bulk-update rows by the integer State and Type columns. The "current" account is whichever
 * row has State 1, so keeping only one row enabled, for example by calling disableAllAccounts()
 * before enabling another, keeps getCurrentAccount() unambiguous.
 */
package com.beldavio.android.model;

import android.support.annotation.NonNull;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.List;

@Table(name = "Account", id = "_id")
public class AccountModel extends Model {
    /**
     * 1 means enabled and 0 means disabled; a new object starts at 0, so it counts as disabled
     * until setIsEnabled() is called.
     */
    @Column(name = "State")
    private int state;

    /**
     * Saving an object whose value matches an existing row makes SQLite replace that row instead
     * of failing, so re-saving the same login overwrites its earlier settings.
     */
    @Column(name = "EasiioAccount", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String easiio_account;
    @Column(name = "EasiioPassword")
    private String easiio_password;
    
    /**
     * 0 marks a SIP account and 1 the other kind; a new object defaults to 0, so it reads as SIP.
     * Any other value makes both isSipAccount() and isEasiioAccount() return false.
     */
    @Column(name = "Type")
    private int type;
    
    // Sip Account
    @Column(name = "SipAccount")
    private String sip_account;
    @Column(name = "SipDomain")
    private String sip_domain;
    @Column(name = "SipPassword")
    private String sip_password;
    @Column(name = "SipAuthId")
    private String sip_auth_id;
    
    @Column(name = "SipProxyServer")
    private String sip_proxy_server;
    @Column(name = "SipProxyProtocol")
    private String sip_proxy_protocol;
    /**
     * Holds 0 when never set, because the field is a primitive int.
     */
    @Column(name = "SipProxyPort")
    private int sip_proxy_port;
    
    public boolean isSipAccount() {
        return type == 0;
    }

    public AccountModel setIsSipAccount() {
        type = 0;
        return this;
    }
    
    public boolean isEasiioAccount() {
        return type == 1;
    }

    public AccountModel setIsEasiioAccount() {
        type = 1;
        return this;
    }
    
    
    public boolean isDisabled() {
        return state == 0;
    }

    public AccountModel setIsDisabled() {
        state = 0;
        return this;
    }

    public boolean isEnabled() {
        return state == 1;
    }

    public AccountModel setIsEnabled() {
        state = 1;
        return this;
    }

    public String getEasiioAccount() {
        return easiio_account;
    }

    public AccountModel setEasiioAccount(String easiio_account) {
        this.easiio_account = easiio_account;
        return this;
    }

    public String getEasiioPassword() {
        return easiio_password;
    }

    public AccountModel setEasiioPassword(String easiio_password) {
        this.easiio_password = easiio_password;
        return this;
    }
    
    public String getSipAccount() {
        return sip_account;
    }

    public AccountModel setSipAccount(String sip_account) {
        this.sip_account = sip_account;
        return this;
    }
    
    public String getSipDomain() {
        return sip_domain;
    }

    public AccountModel setSipDomain(String sip_domain) {
        this.sip_domain = sip_domain;
        return this;
    }
    
    public String getSipAuthId() {
        return sip_auth_id;
    }

    public AccountModel setSipAuthId(String auth_id) {
        this.sip_auth_id = auth_id;
        return this;
    }
    
    public String getSipPassword() {
        return sip_password;
    }

    public AccountModel setSipPassword(String password) {
        this.sip_password = password;
        return this;
    }
    
    public String getSipProxyServer() {
        return sip_proxy_server;
    }

    public AccountModel setSipProxyServer(String sip_proxy_server) {
        this.sip_proxy_server = sip_proxy_server;
        return this;
    }
    
    public String getSipProxyProtocol() {
        return sip_proxy_protocol;
    }

    public AccountModel setSipProxyProtocol(String sip_proxy_protocol) {
        this.sip_proxy_protocol = sip_proxy_protocol;
        return this;
    }
    
    public int getSipProxyPort() {
        return sip_proxy_port;
    }

    public AccountModel setSipProxyPort(int sip_proxy_port) {
        this.sip_proxy_port = sip_proxy_port;
        return this;
    }
    
    
    /**
     * Returns one row with State 1, or null when no row is enabled; if several rows are enabled,
     * the query does not fix which one comes back.
     */
    public static AccountModel getCurrentAccount() {
        return new Select().from(AccountModel.class).where("State=1").executeSingle();
    }
    
    /**
     * Only rows with Type 1 match, so a SIP row holding the same account text is not returned; the
     * account value is bound as a query parameter.
     */
    public static AccountModel getEasiioAccount(@NonNull String account) {
        return new Select().from(AccountModel.class).where("Type=1").and("EasiioAccount=?", account).executeSingle();
    }
    
    public static List<AccountModel> getEasiioAccountList() {
        return new Select().from(AccountModel.class).where("Type=1").execute();
    }
    
    /**
     * Touches every row regardless of type, marking each one disabled and setting its
     * EasiioPassword column to an empty string in a single SQL update.
     */
    public static void disableAllAccounts() {
        new Update(AccountModel.class).set("State=0, EasiioPassword=?", "").execute();
    }
}
