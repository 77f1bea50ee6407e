package com.beldavio.android.conf.group;

/**
 * One custom conference group, known by its name.
 */
public class ConfGroupBean {

    private String groupName;

    public ConfGroupBean() {}

    public ConfGroupBean(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
