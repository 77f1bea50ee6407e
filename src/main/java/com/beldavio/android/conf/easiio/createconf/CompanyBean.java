/*
 * Plain data record for one entry of a contact tree. Each field carries a tree annotation that
 * marks its role: node id, parent id, label, contact id, node type, group, head image and
 * selection state.
 */
package com.beldavio.android.conf.easiio.createconf;

import com.bramerio.tree.bean.TreeNodeContactid;
import com.bramerio.tree.bean.TreeNodeGroupId;
import com.bramerio.tree.bean.TreeNodeHeadimage;
import com.bramerio.tree.bean.TreeNodeId;
import com.bramerio.tree.bean.TreeNodeIsSelected;
import com.bramerio.tree.bean.TreeNodeLabel;
import com.bramerio.tree.bean.TreeNodePid;
import com.bramerio.tree.bean.TreeNodeType;

public class CompanyBean {
    @TreeNodeId
    public int _id;
    @TreeNodePid
    public int parentId;
    @TreeNodeLabel
    public String name;
    @TreeNodeContactid
    public String contact_id;
    @TreeNodeType
    public int type;
    @TreeNodeGroupId
    public int groupId; // Group Id
    @TreeNodeHeadimage
    public String head_image;
    @TreeNodeIsSelected
    public boolean isSeleted = false;
}
