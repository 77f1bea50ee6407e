package com.beldavio.android.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * File entry shown in message file lists; it can be a server or phone-local file.
 */
public class MessageFileBean implements Parcelable {

    public static final int FILE_TYPE_TXT = 0;//txt
    public static final int FILE_TYPE_PDF = 1;//pdf
    public static final int FILE_TYPE_DOC = 2;//doc
    public static final int FILE_TYPE_PPT = 3;//ppt
    public static final int FILE_TYPE_EXCEL = 4;//excel
    public static final int FILE_TYPE_VOICE = 5;//voice
    public static final int FILE_TYPE_VIDEO = 6;//video
    public static final int FILE_TYPE_IMAGE = 7;//image
    public static final int FILE_TYPE_APK = 8;//apk
    public static final int FILE_TYPE_ZIP = 9;//zip
    /**
     * Negative values mark entries that are not real files: folders, the back entry and unknown
     * types.
     */
    public static final int FILE_TYPE_FOLDER = -2;//folder
    public static final int FILE_TYPE_BACK = -3;//返回
    public static final int FILE_TYPE_OTHER = -1;//其他

    public static final int FILE_KIND_SERVER = 0;//服务器文件
    public static final int FILE_KIND_LOCAL = 1;//手机本地文件

    public static final int SERVER_FILE_KIND_ORG = 0;//机构文件
    public static final int SERVER_FILE_KIND_GROUP = 1;//群组文件
    public static final int SERVER_FILE_KIND_USER = 2;//个人文件

    public int file_kind;//文件的类型， 0 表示是服务器上面的文件  1表示手机上的文件
    //下面是对方传输给我的文件类型，文件的图标
    public int file_type_int;         //文件类型，见 FILE_TYPE_*
    public String file_type;        //文件的格式 eg: png
    public String file_name;        //文件名称 eg: 名称
    public String file_path;        //储存路径  eg: storage/concilio/1.png
    public String file_size;        //文件大小 eg: 111k/111m/1g
    public String update_time;        //eg: 2015-04-04


    public String file_server_name; //现在是用户名称
    public int id;                  //机构ID或者群组ID或者个人用户group_id
    public int org_id;              //表示当前的机构
    public int user_id;             //用户的id
    public String name;             //用户的名称

    public String group_name;
    public int group_id;            //所属的机构
    public String file_user_id;     //用户的id
    public String description;      //简单的描述


    public int server_file_kind;    //0 表示是机构上的文件  1表示群组上的文件 2是个人的文件

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these eight fields are written; all other fields come back as 0 or null after
        // unparceling.
        dest.writeInt(this.file_kind);
        dest.writeInt(this.server_file_kind);
        dest.writeInt(this.file_type_int);
        dest.writeString(this.file_type);
        dest.writeString(this.file_name);
        dest.writeString(this.file_path);
        dest.writeString(this.file_size);
        dest.writeString(this.update_time);
    }

    /**
     * Use to create a parcel.
     */
    public static final Parcelable.Creator<MessageFileBean> CREATOR = new Parcelable.Creator<MessageFileBean>() {
        @Override
        public MessageFileBean createFromParcel(Parcel source) {
            // Reads must follow the exact order and types of writeToParcel, or every later field
            // is misread.
            MessageFileBean file = new MessageFileBean();
            file.file_kind = source.readInt();
            file.server_file_kind = source.readInt();
            file.file_type_int = source.readInt();
            file.file_type = source.readString();
            file.file_name = source.readString();
            file.file_path = source.readString();
            file.file_size = source.readString();
            file.update_time = source.readString();
            return file;
        }

        @Override
        public MessageFileBean[] newArray(int size) {
            return new MessageFileBean[size];
        }
    };
}
