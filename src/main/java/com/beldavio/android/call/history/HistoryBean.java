/*
 * Holds one call-history row. HistoryUtils.getHistoryBeanByCursor fills type, the three times and
 * partner_contact, and HistoryDAO.getHistroyItem fills partner_contact alone, so in those paths
 * the other fields keep their Java defaults.
 */
package com.beldavio.android.call.history;

public class HistoryBean {

    public long _id;
    //通话类型
    public int type;
    public long create_time;
    public long start_time;
    public long end_time;
    //联系人账号，电话号码或pbxid
    public String partner_contact;
    public String partner_name;
    public String partner_head;
    public String call_id;
    public long photoId;
    public int is_company_contact;

    @Override
    public String toString() {
        // Prints type, times, partner contact, partner name and call id; _id, partner_head,
        // photoId and is_company_contact are left out.
        StringBuffer sb = new StringBuffer();
        sb.append("history:");
        sb.append("type=" + String.valueOf(this.type) + ", ");
        sb.append("create_time=" + String.valueOf(this.create_time) + ", ");
        sb.append("start_time=" + String.valueOf(this.start_time) + ", ");
        sb.append("end_time=" + String.valueOf(this.end_time) + ", ");
        sb.append("partner_contact=" + this.partner_contact + ", ");
        sb.append("partner_name=" + this.partner_name + ", ");
        sb.append("call_id=" + this.call_id);
        return sb.toString();
    }

}
