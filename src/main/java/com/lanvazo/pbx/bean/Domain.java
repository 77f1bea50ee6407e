/*
 * Holds one domain record: two numeric ids, a user name, an organisation name, a domain name and
 * several URL strings. Each setter returns the same object, so calls can be chained. The class is
 * Parcelable, which lets instances travel in an Android Parcel, and writeToParcel and CREATOR must
 * walk the fields in one shared order.
 */
package com.lanvazo.pbx.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Domain implements Parcelable{

	private long easiio_id;
	private String user_name;
	private String org_name;
	private long domain_id;
	private String name;
	private String web;
	private String restapi;
	private String php_restapi;
	private String download;
	private String new_php_restapi;
	
	public long getEasiioId() {
		return easiio_id;
	}
	
	/**
	 * Setters return this rather than void, and createFromParcel relies on that to build and fill
	 * an instance in a single expression.
	 */
	public Domain setEasiioId(long easiioId){
		this.easiio_id = easiioId;
		return this;
	}
	
	public String getUserName() {
		return user_name;
	}
	
	public Domain setUserName(String userName) {
		this.user_name = userName;
		return this;
	}
	
	public String getOrgName() {
		return org_name;
	}
	
	public Domain setOrgName(String orgName) {
		this.org_name = orgName;
		return this;
	}
	
	public long getDomainId() {
		return domain_id;
	}
	
	public Domain setDomainId(long domainId) {
		this.domain_id = domainId;
		return this;
	}

	/**
	 * The field is called name, but it is reached through the DomainName accessors and is the
	 * fifth value in the parcel.
	 */
	public String getDomainName() {
		return name;
	}
	
	public Domain setDomainName(String domainName) {
		this.name = domainName;
		return this;
	}
	
	public String getWebUrl() {
		return web;
	}
	
	public Domain setWebUrl(String webUrl) {
		this.web = webUrl;
		return this;
	}
	
	public String getRestApiUrl() {
		return restapi;
	}
	
	public Domain setRestApiUrl(String restApiUrl) {
		this.restapi = restApiUrl;
		return this;
	}
	
	public String getPhpRestApiUrl() {
		return php_restapi;
	}
	
	public Domain setPhpRestApiUrl(String phpRestApiUrl) {
		this.php_restapi = phpRestApiUrl;
		return this;
	}
	
	public String getDownloadUrl() {
		return download;
	}
	
	public Domain setDownloadUrl(String downloadUrl) {
		this.download = downloadUrl;
		return this;
	}
	
	public String getNewPhpRestApi(){
		return new_php_restapi;
	}
	
	public Domain setNewPhpRestApi(String newPhpRestApi){
		this.new_php_restapi = newPhpRestApi;
		return this;
	}
	
	@Override
	public int describeContents() {
		// Zero means the parcel holds no special contents such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format: two longs and eight strings, with domain_id fourth.
		// Adding, removing or reordering a field means changing createFromParcel to match, or
		// every later value lands in the wrong field.
		dest.writeLong(easiio_id);
		dest.writeString(user_name);
		dest.writeString(org_name);
		dest.writeLong(domain_id);
		dest.writeString(name);
		dest.writeString(web);
		dest.writeString(restapi);
		dest.writeString(php_restapi);
		dest.writeString(download);
		dest.writeString(new_php_restapi);
	}
	
	public static final Parcelable.Creator<Domain> CREATOR = new Parcelable.Creator<Domain>() {
		@Override
		public Domain createFromParcel(Parcel source) {
			// Chained calls run left to right, so each readLong or readString consumes the parcel
			// in exactly the order writeToParcel wrote it. A null string written there comes back
			// as null.
			return new Domain()
			.setEasiioId(source.readLong())
			.setUserName(source.readString())
			.setOrgName(source.readString())
			.setDomainId(source.readLong())
			.setDomainName(source.readString())
			.setWebUrl(source.readString())
			.setRestApiUrl(source.readString())
			.setPhpRestApiUrl(source.readString())
			.setDownloadUrl(source.readString())
			.setNewPhpRestApi(source.readString());
		}

		@Override
		public Domain[] newArray(int size) {
			return new Domain[size];
		}
	};
}
