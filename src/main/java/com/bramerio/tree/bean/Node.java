package com.bramerio.tree.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the contact tree: a user (type 0), a group (type 1) or a device (type 2). A group
 * holds its sub-groups and members as children. Only the bean data (ids, type, name, contact id,
 * head image and isSelected) travel in a Parcel; the links of the tree do not.
 */
public class Node implements Parcelable {

    private int id;
    /** Parent group id (groups), or 0 for top level. */
    private int pId;
    /** Group id (users and devices); -1 is the "others" group. */
    private int gId;
    private int type;
    private String name;
    private String contactId;
    private String hImage;

    public boolean isSelected;

    private boolean isExpand = false;
    private int icon = -1;
    private Node parent;
    private List<Node> children = new ArrayList<Node>();

    public Node(int id, int pId, String name, String contactId, int type, int gId, String hImage,
                boolean isSelected) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.contactId = contactId;
        this.type = type;
        this.gId = gId;
        this.hImage = hImage;
        this.isSelected = isSelected;
    }

    protected Node(Parcel in) {
        this(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readInt(), in.readInt(),
                in.readString(), in.readInt() != 0);
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public int getgId() {
        return gId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getContactId() {
        return contactId;
    }

    public String gethImage() {
        return hImage;
    }

    /**
     * The expand/collapse icon for a node with children, or -1 for none.
     */
    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /**
     * Depth in the tree; roots are at 0.
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * Collapsing a node collapses its descendants too, so they open closed next time.
     */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(pId);
        dest.writeString(name);
        dest.writeString(contactId);
        dest.writeInt(type);
        dest.writeInt(gId);
        dest.writeString(hImage);
        dest.writeInt(isSelected ? 1 : 0);
    }

    public static final Creator<Node> CREATOR = new Creator<Node>() {
        @Override
        public Node createFromParcel(Parcel in) {
            return new Node(in);
        }

        @Override
        public Node[] newArray(int size) {
            return new Node[size];
        }
    };
}
