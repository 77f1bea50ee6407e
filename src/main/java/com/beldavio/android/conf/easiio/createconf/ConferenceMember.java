/*
 * Conference participant record that can travel in a Parcel. Only contact_type and contact_id are
 * written and read back. A copy rebuilt through CREATOR therefore has every other field at its
 * default: null, 0 or false.
 */
package com.beldavio.android.conf.easiio.createconf;

import android.os.Parcel;
import android.os.Parcelable;

public class ConferenceMember implements Parcelable {
    public int id;
    public int parent_id;
    public String contact_id; // Phone or Easiio Id.
    // 0: internal contact, 1:from phone ,2:conference member ,3:easiio user ,4:myself
    public int contact_type;
    public String group_uuid;
    public int group_id; // TABLE_CONTACT_GROUP
    public String head_image;

    public String display_name, email;
    public long photo_id;

    public int state; // 0: normal,1:accept, 2:refuse, 3:del
    public String easiio_id; //easiio number
    public String phone_number;
    public boolean is_host_user;

    /**
     * Values for contact_type, matching the codes listed on that field.
     */
    public static final int TYPE_COMPANY = 0;
    public static final int TYPE_NATIVE = 1;
    public static final int TYPE_UNKNOWN = 2;
    public static final int TYPE_EASIIO_FRIEND = 3;
    public static final int TYPE_MYSELF = 4;

    public ConferenceMember() {
    }

    /**
     * Sets only the two fields that the Parcel form carries.
     */
    public ConferenceMember(int contact_type, String contact_id) {
        this.contact_type = contact_type;
        this.contact_id = contact_id;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in createFromParcel, type first and then id; changing
        // one side alone misreads the data.
        dest.writeInt(contact_type);
        dest.writeString(contact_id);
    }

    public static final Parcelable.Creator<ConferenceMember> CREATOR = new Creator<ConferenceMember>() {

        @Override
        public ConferenceMember createFromParcel(Parcel source) {
            ConferenceMember conferenceMember = new ConferenceMember();
            conferenceMember.contact_type = source.readInt();
            conferenceMember.contact_id = source.readString();
            return conferenceMember;
        }

        @Override
        public ConferenceMember[] newArray(int size) {
            return new ConferenceMember[size];
        }

    };
}
