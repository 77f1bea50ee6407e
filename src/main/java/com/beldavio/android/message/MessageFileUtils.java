/*
 * Maps a file-type constant to the drawable resource shown for that type in the file lists.
 */
package com.beldavio.android.message;

import com.beldavio.android.R;

/**
 * Helpers for the message file lists.
 */
public class MessageFileUtils {

    /**
     * The icon of a file type (one of MessageFileBean.FILE_TYPE_*); an unknown type gets the
     * "other" icon.
     */
    public static int getFileTypeImageResId(int fileTypeInt) {
        // A switch needs compile-time constants, so each MessageFileBean.FILE_TYPE_* used here
        // must stay a constant int. EXCEL maps to the xls icon, and BACK to the parent-folder
        // icon.
        switch (fileTypeInt) {
            case MessageFileBean.FILE_TYPE_TXT:
                return R.drawable.icon_file_type_txt;
            case MessageFileBean.FILE_TYPE_PDF:
                return R.drawable.icon_file_type_pdf;
            case MessageFileBean.FILE_TYPE_DOC:
                return R.drawable.icon_file_type_doc;
            case MessageFileBean.FILE_TYPE_PPT:
                return R.drawable.icon_file_type_ppt;
            case MessageFileBean.FILE_TYPE_EXCEL:
                return R.drawable.icon_file_type_xls;
            case MessageFileBean.FILE_TYPE_VOICE:
                return R.drawable.icon_file_type_voice;
            case MessageFileBean.FILE_TYPE_VIDEO:
                return R.drawable.icon_file_type_video;
            case MessageFileBean.FILE_TYPE_IMAGE:
                return R.drawable.icon_file_type_image;
            case MessageFileBean.FILE_TYPE_APK:
                return R.drawable.icon_file_type_apk;
            case MessageFileBean.FILE_TYPE_ZIP:
                return R.drawable.icon_file_type_zip;
            case MessageFileBean.FILE_TYPE_FOLDER:
                return R.drawable.icon_file_type_folder;
            case MessageFileBean.FILE_TYPE_BACK:
                return R.drawable.icon_file_type_back_parent;
            // Any other int, such as a type constant that has no case yet, gets the "other" icon
            // instead of failing.
            default:
                return R.drawable.icon_file_type_other;
        }
    }
}
