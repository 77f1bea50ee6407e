/*
 * Holds one stored member of a named conference group: display name, number, group name, and a
 * numeric _id that only set_id assigns.
 */
package com.beldavio.android.conf.group;

public class ConfGroupMemberBean {

    private String memberName;
    private String memberNumber;
    private String groupName;
    /**
     * Stays 0 unless set_id is called, since neither constructor takes it.
     */
    private long _id;

    public ConfGroupMemberBean(String memberName, String memberNumber, String groupName) {
        this.memberName = memberName;
        this.memberNumber = memberNumber;
        this.groupName = groupName;
    }

    public ConfGroupMemberBean() {}

    @Override
    public String toString() {
        // The _id is left out of this text.
        return "ConfGroupMemberBean{" +
                "memberName='" + memberName + '\'' +
                ", memberNumber='" + memberNumber + '\'' +
                ", groupName='" + groupName + '\'' +
                '}';
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public void setMemberNumber(String memberNumber) {
        this.memberNumber = memberNumber;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long get_id() {
        return _id;
    }
}
