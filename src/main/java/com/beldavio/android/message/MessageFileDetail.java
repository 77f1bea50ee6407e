/*
 * Bundles the group list with the per-user, per-organization and per-group lists of
 * MessageFileBean entries, each held in a public field.
 */
package com.beldavio.android.message;

import java.util.List;

public class MessageFileDetail {

    public static class GROUP {
        public int group_id;
        public String group_name;
    }


    public List<GROUP> group_list;//群组列表信息
    public List<MessageFileBean> user_file_list;//用户文件列表
    public List<MessageFileBean> org_file_list;//机构文件列表
    public List<MessageFileBean> group_file_list;//群组文件列表
}
