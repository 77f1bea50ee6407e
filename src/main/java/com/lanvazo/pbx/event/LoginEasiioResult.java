/*
 * Mutable login result holding a Result code, an account, a password and a Domain list, built
 * through chained setters that each return this. It implements Parcelable so Android can flatten
 * and rebuild it. writeToParcel writes the fields in a fixed order and CREATOR reads them back in
 * that same order, so the two methods must change together.
 */
package com.lanvazo.pbx.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvazo.pbx.bean.Domain;

import java.util.ArrayList;
import java.util.List;

public class LoginEasiioResult implements Parcelable {
    private Result mResult;
    private String mAccount;
    private String mPassword;
    private List<Domain> mDomainList;

    public Result getResult() {
        return mResult;
    }

    public LoginEasiioResult setResult(Result result) {
        mResult = result;
        return this;
    }

    public String getAccount() {
        return mAccount;
    }

    public LoginEasiioResult setAccount(String account) {
        mAccount = account;
        return this;
    }

    public String getPassword() {
        return mPassword;
    }

    public LoginEasiioResult setPassword(String password) {
        mPassword = password;
        return this;
    }

    public List<Domain> getDomainList() {
        return mDomainList;
    }

    public LoginEasiioResult setDomainList(List<Domain> domainList) {
        mDomainList = domainList;
        return this;
    }

    public static final Parcelable.Creator<LoginEasiioResult> CREATOR = new Parcelable.Creator<LoginEasiioResult>() {
        // 实现从source中创建出类的实例的功能
        @Override
        public LoginEasiioResult createFromParcel(Parcel source) {
            // Result is restored by ordinal, so writer and reader must share the same enum
            // constant order; an int outside the constants' range throws
            // ArrayIndexOutOfBoundsException.
            LoginEasiioResult loginEasiioResult = new LoginEasiioResult()
                    .setResult(Result.values()[source.readInt()])
                    .setAccount(source.readString())
                    .setPassword(source.readString());
            List<Domain> tempList = new ArrayList<>();
            // Parcel returns a plain Parcelable array, so each element is cast to Domain one by
            // one. Domain's class loader is passed so that its creator can be found.
            Parcelable[] parcelables = source.readParcelableArray(Domain.class.getClassLoader());
            for (Parcelable parcelable : parcelables) {
                tempList.add((Domain)parcelable);
            }
            loginEasiioResult.setDomainList(tempList);
            return loginEasiioResult;
        }

        // 创建一个类型为T，长度为size的数组
        @Override
        public LoginEasiioResult[] newArray(int size) {
            return new LoginEasiioResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ordinal() is called on the result, so an unset result throws NullPointerException here;
        // the int pairs with the readInt in createFromParcel.
        dest.writeInt(mResult.ordinal());
        dest.writeString(mAccount);
        dest.writeString(mPassword);
        // A null domain list throws here. An empty list writes an empty array, which reads back as
        // an empty list.
        dest.writeParcelableArray(mDomainList.toArray(new Domain[mDomainList.size()]), flags);
    }

    /**
     * Ordinals of these constants travel through the parcel, so their order is part of the written
     * form.
     */
    public enum Result {
        FAILED, INVALID_ACCOUNT, DUPLICATE_ACCOUNT
    }
}
