package com.beldavio.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.beldavio.android.ServerTestApplication;
import com.beldavio.android.conf.ConfDAO;
import com.beldavio.android.conf.ConferenceBean;
import com.beldavio.android.conf.easiio.createconf.ConferenceMember;
import com.beldavio.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Conference groups on the stand-in server, through the calls the create and in-conference screens
 * make (those screens' server paths have no caller in the app: see the report of issue 7).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerTestApplication.class)
public class ConferenceNewAPITest {

    private static <T> T awaitValue(String what, final AtomicReference<T> value) throws Exception {
        ServerTestApplication.await(what, new Callable<Boolean>() {
            public Boolean call() {
                return value.get() != null;
            }
        });
        return value.get();
    }

    private static ConferenceMember member(String easiioId) {
        ConferenceMember member = new ConferenceMember();
        member.easiio_id = easiioId;
        return member;
    }

    private static Boolean sync(Context context, String groupUuid) throws Exception {
        final AtomicReference<Boolean> synced = new AtomicReference<Boolean>();
        ConferenceNewAPI.syncConferenceInfoAndMember(context, groupUuid, new ConferenceNewAPI.OnConferenceSyncResponseListener() {
            public void onConferenceSyncResponse(boolean sync) {
                synced.set(sync);
            }
        });
        return awaitValue("sync", synced);
    }

    /**
     * A group created on a provisioned conference exists on the server with its members, reads back
     * into the local store, and its deletion removes it from the server.
     */
    @Test
    public void createdGroupExistsWithMembersUntilDeleted() throws Exception {
        StubServer server = ServerTestApplication.startServerAndService();
        ServerTestApplication.login("7885010001", "ann-pass-1");
        Context context = RuntimeEnvironment.getApplication();

        final AtomicReference<String> provision = new AtomicReference<String>();
        ConferenceNewAPI.getConferenceProvision(context, true, new ConferenceNewAPI.OnConferenceGetProvisionListener() {
            public void onConferenceGetProvisionResponse(String response) {
                provision.set(response);
            }
        });
        JSONObject conference = new JSONObject(awaitValue("provision", provision)).getJSONObject("conference");
        ConferenceBean bean = new ConferenceBean();
        bean.host_user_id = "7885010001";
        bean.conf_name = "Weekly review";
        bean.conf_id = "123456789";
        bean.server_conf_name = conference.getString("name");
        bean.dialin_number = conference.getString("dialin_number");
        bean.host_access = conference.getString("host_access");
        bean.guest_access = conference.getString("guest_access");
        bean.group_uuid = "qwertyuiopasdfgh";
        bean.type = "one_time";
        bean.password = "zxcvbnml";
        bean.is_video_conf = true;

        final AtomicReference<String> created = new AtomicReference<String>();
        ConferenceNewAPI.createNewConference(context, bean, new ConferenceNewAPI.OnCreateNewConferenceListener() {
            public void onCreateNewConferenceResponse(String response) {
                created.set(response == null ? "" : response);
            }
        });
        assertFalse(awaitValue("create", created).isEmpty());
        final AtomicReference<Boolean> added = new AtomicReference<Boolean>();
        List<ConferenceMember> members = new ArrayList<ConferenceMember>(Arrays.asList(member("7885010002"), member("7885010004")));
        ConferenceNewAPI.addConferenceMembers(context, bean.group_uuid, members, new IResponseListener2() {
            public void onResponseResult(boolean success, int code, String message) {
                added.set(success);
            }
        });
        assertTrue(awaitValue("add members", added));
        assertEquals(Arrays.asList("7885010002", "7885010004"), server.getGroupMembers(bean.group_uuid));

        assertTrue(sync(context, bean.group_uuid));
        ConferenceBean stored = ConfDAO.getConferenceByGroupUUID(context, bean.group_uuid);
        assertEquals("Weekly review", stored.conf_name);
        assertEquals(2, ConfDAO.getConferenceMemberList(context, stored).size());

        final AtomicReference<Boolean> deleted = new AtomicReference<Boolean>();
        ConferenceNewAPI.deleteConference(context, bean.group_uuid, new ConferenceNewAPI.OnDeleteConferenceListener() {
            public void onDeleteConferenceResponse(boolean success) {
                deleted.set(success);
            }
        });
        assertTrue(awaitValue("delete", deleted));
        assertNull(server.getGroupMembers(bean.group_uuid));
        assertFalse(sync(context, bean.group_uuid));
    }
}
