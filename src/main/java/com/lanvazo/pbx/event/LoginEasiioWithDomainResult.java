/*
 * Carries the outcome of a login against a domain together with the data gathered along the way:
 * the account and password, the Domain, the token and the provisioning record. Each setter stores
 * its value unchecked and returns this, so a result is built by chaining calls. Any field left
 * unset stays null.
 */
package com.lanvazo.pbx.event;

import com.lanvazo.pbx.api.GetProvisionApi;
import com.lanvazo.pbx.api.LoginEasiioApi;
import com.lanvazo.pbx.bean.Domain;

public class LoginEasiioWithDomainResult {
    public enum Result {
        SUCCESS,
        FAILED,
        INVALID_IDENTIFIER,
    }

    private Result mResult;
    private String mAccount;
    private String mPassword;
    private Domain mDomain;
    private LoginEasiioApi.Token mToken;
    /**
     * GetProvisionApi.execute returns null on any failure, so this can be null even when the other
     * fields are set.
     */
    private GetProvisionApi.Provision mProvision;

    public Result getResult() {
        return mResult;
    }

    public LoginEasiioWithDomainResult setResult(Result result) {
        mResult = result;
        return this;
    }

    public String getAccount() {
        return mAccount;
    }

    public LoginEasiioWithDomainResult setAccount(String account) {
        mAccount = account;
        return this;
    }

    public String getPassword() {
        return mPassword;
    }

    public LoginEasiioWithDomainResult setPassword(String password) {
        mPassword = password;
        return this;
    }

    public Domain getDomain() {
        return mDomain;
    }

    public LoginEasiioWithDomainResult setDomain(Domain domain) {
        mDomain = domain;
        return this;
    }

    public LoginEasiioApi.Token getToken() {
        return mToken;
    }

    public LoginEasiioWithDomainResult setToken(LoginEasiioApi.Token token) {
        mToken = token;
        return this;
    }

    public GetProvisionApi.Provision getProvision() {
        return mProvision;
    }

    public LoginEasiioWithDomainResult setProvision(GetProvisionApi.Provision provision) {
        mProvision = provision;
        return this;
    }
}
