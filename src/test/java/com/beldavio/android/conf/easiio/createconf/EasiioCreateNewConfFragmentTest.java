/*
 * Creates a conference group on its screen and checks the shared StubServer's record of it. The
 * screen is opened by posting a ForwardMenuEvent with the adapter key on the PBXProxy bus. The
 * test fills in a title and two numbers and starts the conference, and the server then holds one
 * group uuid with its members. Finally the group is deleted through ConferenceNewAPI, as the
 * in-conference screen does, and the server must no longer return its members. The login goes
 * straight through LoginUtil with the account number instead of the login form.
 */
package com.beldavio.android.conf.easiio.createconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.beldavio.android.AppStart;
import com.beldavio.android.AppVariables;
import com.beldavio.android.R;
import com.beldavio.android.api.ConferenceNewAPI;
import com.beldavio.android.contact.company.CompanyDAO;
import com.beldavio.android.event.ForwardMenuEvent;
import com.beldavio.android.ui.adapter.EasiioCreateNewConfAdapter;
import com.beldavio.android.util.LoginUtil;
import com.beldavio.stubserver.StubServer;
import com.lanvazo.pbx.PBXProxy;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** A conference group created on its screen exists on the stand-in server with its members until it is deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class EasiioCreateNewConfFragmentTest {

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void createdGroupExistsOnTheServerWithItsMembersUntilDeleted() throws Exception {
        StubServer server = StubServer.shared();
        Activity activity = AppStart.launch();
        // Gives the launched activity two seconds of looper time before the direct login.
        AppStart.run(2000);
        LoginUtil.login("7885010001", "ann-pass-1");
        AppStart.await("directory", () -> CompanyDAO.getCompanyUserByEasiioId(activity, AppVariables.getCurrentEasiioId(), "7885010004") != null);

        PBXProxy.getInstance().postEvent(new ForwardMenuEvent().setAdapterKey(EasiioCreateNewConfAdapter.getKey()));
        AppStart.run(500);
        ((EditText) activity.findViewById(R.id.create_conf_title)).setText("Weekly review");
        // The same input field is reused: each number is typed and added in turn.
        for (String number : Arrays.asList("7885010002", "7885010004")) {
            ((EditText) activity.findViewById(R.id.input_number_et)).setText(number);
            activity.findViewById(R.id.add_number_btn).performClick();
        }
        activity.findViewById(R.id.start_conf_button).performClick();
        AppStart.await("group created", () -> !server.getGroupUuids().isEmpty());
        // The extra second lets any further group request arrive, so the size check of 1 below
        // would catch a second group.
        AppStart.run(1000);

        assertEquals(1, server.getGroupUuids().size());
        String groupUuid = server.getGroupUuids().get(0);
        List<String> members = server.getGroupMembers(groupUuid);
        // The creator 7885010001 must be among the members along with the two added numbers;
        // containsAll allows other entries, and the list's text is the failure message.
        assertTrue(members.toString(), members.containsAll(Arrays.asList("7885010001", "7885010002", "7885010004")));

        // The in-conference screen's delete.
        final boolean[] deleted = new boolean[1];
        // The listener writes its result into an array cell that the await condition can read.
        ConferenceNewAPI.deleteConference(activity, groupUuid, new ConferenceNewAPI.OnDeleteConferenceListener() {
            @Override
            public void onDeleteConferenceResponse(boolean success) {
                deleted[0] = success;
            }
        });
        AppStart.await("deleted", () -> deleted[0]);
        // After the delete, the server returns null for the members of that group.
        assertNull(server.getGroupMembers(groupUuid));
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
