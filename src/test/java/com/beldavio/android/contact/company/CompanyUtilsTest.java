/*
 * Parses a directory answer into the local store under the current account and reads it back as a
 * CompanyBean list. The list is wrapped in a TreeListViewAdapter to check the tree: top-level
 * groups, an "others" node for users without a group, expanding on click, and a node's Parcel
 * round trip. getConvertView returns plain TextViews, because only the nodes are checked here, not
 * how they look.
 */
package com.beldavio.android.contact.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beldavio.android.DataTestApplication;
import com.beldavio.android.conf.easiio.createconf.CompanyBean;
import com.bramerio.tree.bean.Node;
import com.bramerio.tree.bean.TreeListViewAdapter;
import com.lanvazo.pbx.PbxVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A company directory saved from the server's answer comes back as a tree of groups and users. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApplication.class)
public class CompanyUtilsTest {

    /**
     * Ann is in group 1, Bob in group 2, and Cy has no group_id. Sales East (2) sits under Sales
     * (1), and Support has id 12, which equals Bob's user id, so placement has to follow group_id.
     * Only Ann has a displayname, and t1 is the update_time the parse returns.
     */
    private static final String DIRECTORY = "{\"response\":{\"status\":\"ok\",\"code\":0,\"update_time\":\"t1\","
            + "\"users\":["
            + "{\"id\":11,\"group_id\":1,\"displayname\":\"ann\",\"firstname\":\"Ann\",\"lastname\":\"Lee\","
            + "\"userid\":\"7881000011\",\"contactinfo\":{}},"
            + "{\"id\":12,\"group_id\":2,\"firstname\":\"Bob\",\"lastname\":\"Ko\",\"userid\":\"7881000012\",\"contactinfo\":{}},"
            + "{\"id\":13,\"firstname\":\"Cy\",\"lastname\":\"Ng\",\"userid\":\"7881000013\",\"contactinfo\":{}}],"
            + "\"groups\":["
            + "{\"id\":1,\"parent_group_id\":0,\"name\":\"Sales\"},"
            + "{\"id\":2,\"parent_group_id\":1,\"name\":\"Sales East\"},"
            + "{\"id\":12,\"parent_group_id\":0,\"name\":\"Support\"}]}}";

    @Test
    public void savedDirectoryComesBackAsTreeOfGroupsHoldingUsers() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        PbxVariables.setCurrentEasiioId("7881000001");
        assertEquals("t1", CompanyUtils.parseCompanyUserJSONAndSave(app, DIRECTORY));

        List<CompanyBean> beans = CompanyDAO.getCompanyUserList(app, "7881000001", null);
        ListView list = new ListView(app);
        TreeListViewAdapter<CompanyBean> adapter = new TreeListViewAdapter<CompanyBean>(list, app, beans, 0) {
            @Override
            public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
                return convertView != null ? convertView : new TextView(app);
            }
        };
        list.setAdapter(adapter);
        final List<Node> clicked = new ArrayList<Node>();
        adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
            @Override
            public void onClick(View view, Node node, int position) {
                clicked.add(node);
            }
        });

        // Top level, all collapsed: the groups, and "others" for the user without a group.
        assertEquals(3, adapter.getCount());
        // The top level lists the groups first and then others.
        Node sales = (Node) adapter.getItem(0);
        Node support = (Node) adapter.getItem(1);
        Node others = (Node) adapter.getItem(2);
        assertEquals("Sales", sales.getName());
        assertEquals("Support", support.getName());
        assertTrue(support.isLeaf()); // user 12 is in group 2, not in group 12
        assertEquals("others", others.getName());
        // A user without a displayname is named by first and last name only.
        assertEquals("Cy Ng", others.getChildren().get(0).getName());

        // A click on Sales opens it: Ann, then the sub-group holding Bob.
        list.performItemClick(adapter.getView(0, null, list), 0, 0);
        assertEquals(5, adapter.getCount());
        Node ann = (Node) adapter.getItem(1);
        Node east = (Node) adapter.getItem(2);
        // A displayname is added in brackets after the first and last name.
        assertEquals("Ann Lee(ann)", ann.getName());
        assertEquals("7881000011", ann.getContactId());
        assertEquals("Sales East", east.getName());
        assertEquals("Bob Ko", east.getChildren().get(0).getName());
        // The click listener receives the same Node object the adapter holds.
        assertSame(sales, clicked.get(0));

        // A picked user travels between the pages in a Parcel.
        Parcel parcel = Parcel.obtain();
        ann.isSelected = true;
        ann.writeToParcel(parcel, 0);
        // The position is rewound to 0 before reading, since writing leaves it at the end of the
        // data.
        parcel.setDataPosition(0);
        Node copy = Node.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertNotNull(copy);
        assertEquals("7881000011", copy.getContactId());
        // Ann's group id 1 survives the parcel along with her contact id and the selection flag.
        assertEquals(1, copy.getgId());
        assertTrue(copy.isSelected);
    }
}
