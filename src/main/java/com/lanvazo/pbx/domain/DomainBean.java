/*
 * Parcelable holder for one domain record: an id, a name and five endpoint strings. writeToParcel
 * and readFromParcel handle the fields in the same order. CREATOR rebuilds objects through the
 * Parcel constructor, so Android can pass records between components.
 */
package com.lanvazo.pbx.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName: DomainBean
 */
public class DomainBean implements Parcelable {

    public String domain_id;
    public String domain_name;
    public String web;
    public String restapi;
    public String php_restapi;
    public String download;
    /**
     * DomainUtils.parsDomainsJSON does not fill this field, so it stays null for parsed records.
     */
    public String new_php_restapi;

    public DomainBean() {
    }

    public DomainBean(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel strings are read back by position, so this order must match readFromParcel
        // exactly. A new field must be added at the same place in both methods.
        dest.writeString(domain_id);
        dest.writeString(domain_name);
        dest.writeString(web);
        dest.writeString(restapi);
        dest.writeString(php_restapi);
        dest.writeString(download);
        dest.writeString(new_php_restapi);
    }

    public void readFromParcel(Parcel in) {
        domain_id = in.readString();
        domain_name = in.readString();
        web = in.readString();
        restapi = in.readString();
        php_restapi = in.readString();
        download = in.readString();
        new_php_restapi = in.readString();
    }

    /**
     * Android requires this static field for the Parcelable contract. newArray only allocates an
     * array of nulls.
     */
    public static final Creator<DomainBean> CREATOR = new Creator<DomainBean>() {
        public DomainBean createFromParcel(Parcel in) {
            return new DomainBean(in);
        }

        public DomainBean[] newArray(int size) {
            return new DomainBean[size];
        }
    };

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Any null field prints as "null".
        sb.append("domain_id = ").append(domain_id)
                .append(", domain_name = ").append(domain_name)
                .append(", web = ").append(web)
                .append(", restapi = ").append(restapi)
                .append(", php_restapi = ").append(php_restapi)
                .append(", download = ").append(download)
                .append(", new_php_restapi = ").append(new_php_restapi);
        return sb.toString();
    }
}
