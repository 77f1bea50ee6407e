/*
 * Holds four string values for a user, all null until set. Each setter returns the same instance
 * so calls can be chained, for example new JsonUserInfo().setUserId(id).setAdUrl(url).
 */
package com.lanvazo.pbx.bean;

public class JsonUserInfo {
	private String mUserId;
	private String mBombScreenBaseUrl;
	private String mIsCrmProjectMember;
	private String mAdUrl;

	public String getUserId() {
		return mUserId;
	}
	public JsonUserInfo setUserId(String userId) {
		this.mUserId = userId;
		return this;
	}
	public String getBombScreenBaseUrl() {
		return mBombScreenBaseUrl;
	}
	public JsonUserInfo setBombScreenBaseUrl(String bombScreenBaseUrl) {
		this.mBombScreenBaseUrl = bombScreenBaseUrl;
		return this;
	}
	public String getIsCrmProjectMember() {
		return mIsCrmProjectMember;
	}
	public JsonUserInfo setIsCrmProjectMember(String isCrmProjectMember) {
		this.mIsCrmProjectMember = isCrmProjectMember;
		return this;
	}
	public String getAdUrl() {
		return mAdUrl;
	}
	public JsonUserInfo setAdUrl(String adUrl) {
		this.mAdUrl = adUrl;
		return this;
	}
}
