/*
 * Seeds two local conference groups that hold the same member, using ConfGroupDAO and
 * ConfGroupMemberDAO. The test then opens the first group from the conference group page, removes
 * the member there, and checks through the DAO that only that group lost the member.
 */
package com.beldavio.android.conf.group;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;

import com.beldavio.android.AppStart;
import com.beldavio.android.AppVariables;
import com.beldavio.android.R;
import com.beldavio.android.call.ConferenceGroupFragment;
import com.beldavio.android.contact.company.CompanyDAO;
import com.beldavio.android.provider.dao.ConfGroupDAO;
import com.beldavio.android.provider.dao.ConfGroupMemberDAO;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Call → Conference groups → a group: removing a member there leaves the member's other groups alone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ConfGroupInfoFragmentTest {

    private static final String BO = "7885010002";

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void removingAMemberKeepsItInTheOtherGroup() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");
        AppStart.await("directory", () -> CompanyDAO.getCompanyUserByEasiioId(activity, AppVariables.getCurrentEasiioId(), BO) != null);
        // A member row carries its group name, so a new bean is built for each group; both beans
        // share the number and the name.
        for (String group : new String[]{"Design review", "Sales sync"}) {
            ConfGroupDAO.addConfGroup(activity, group);
            ConfGroupMemberBean bo = new ConfGroupMemberBean();
            bo.setGroupName(group);
            bo.setMemberNumber(BO);
            bo.setMemberName("Bo Chen");
            ConfGroupMemberDAO.addConfGroupMember(activity, bo);
        }

        AppStart.press(activity, KeyEvent.KEYCODE_F1);
        AppStart.showPage(activity, ConferenceGroupFragment.class);
        ListView groups = (ListView) activity.findViewById(R.id.conf_group_list_view);
        // Waits until both seeded groups are in the adapter.
        AppStart.await("the groups", () -> groups.getAdapter().getCount() == 2);
        // A null view and id 0 are enough to fire the item listener for position 0; the assertions
        // below need that position to be "Design review", the first group added.
        groups.performItemClick(null, 0, 0);
        AppStart.await("the group's members", () -> activity.findViewById(R.id.contacts_in_conf_list_view) != null);
        ListView members = (ListView) activity.findViewById(R.id.contacts_in_conf_list_view);
        // Clicking the member row asks for confirmation, and AppStart.confirm accepts it.
        members.performItemClick(null, 0, 0);
        AppStart.confirm();

        assertFalse(ConfGroupMemberDAO.checkMemberExist(activity, "Design review", BO));
        assertTrue(ConfGroupMemberDAO.checkMemberExist(activity, "Sales sync", BO));
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
