/*
 * Calls the content provider through the DAOs and URIs from UriHelper. The first test checks that
 * an insert notifies observers of the table and returns a row id that reads back by URI. The
 * second checks that conference group member rows are kept per account, following the account set
 * in PbxVariables.
 */
package com.beldavio.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.beldavio.android.DataTestApplication;
import com.beldavio.android.conf.group.ConfGroupMemberBean;
import com.beldavio.android.provider.dao.ConfGroupMemberDAO;
import com.beldavio.android.provider.dao.MonitorBean;
import com.beldavio.android.provider.dao.MonitorDAO;
import com.beldavio.android.provider.projection.MonitorProjection;
import com.lanvazo.pbx.PbxVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules of the provider URIs that the DAOs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApplication.class)
public class ConfProviderTest {

    @Test
    public void insertAnswersRowUriThatReadsBackThatRowAndNotifies() {
        Application app = RuntimeEnvironment.getApplication();
        final boolean[] changed = new boolean[1];
        // notifyForDescendants is true, so a change reported on a row URI under monitor_tab also
        // reaches this observer.
        app.getContentResolver().registerContentObserver(UriHelper.getUri("monitor_tab"), true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changed[0] = true;
                    }
                });
        MonitorBean first = new MonitorBean();
        first.url = "rtsp://127.0.0.1/a";
        MonitorBean second = new MonitorBean();
        second.url = "rtsp://127.0.0.1/b";
        MonitorDAO.addMonitor(app, first);
        // addMonitor returns the new row's id; two rows exist, so a query that ignored the id
        // would count 2, not 1.
        long id = MonitorDAO.addMonitor(app, second);
        assertTrue(changed[0]);

        // The null and the id build the URI of that single row.
        Cursor cursor = app.getContentResolver().query(UriHelper.getUri("monitor_tab", null, id),
                MonitorProjection.SUMMARY_PROJECTION, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("rtsp://127.0.0.1/b", MonitorDAO.getMonitorItem(cursor).url);
        cursor.close();
    }

    @Test
    public void userIdParameterKeepsEachAccountsRowsApart() {
        Application app = RuntimeEnvironment.getApplication();
        ConfGroupMemberBean member = new ConfGroupMemberBean();
        member.setGroupName("team");
        member.setMemberNumber("7881000009");
        member.setMemberName("Dee");

        PbxVariables.setCurrentEasiioId("7881000001");
        assertTrue(ConfGroupMemberDAO.addConfGroupMember(app, member));
        // A second add of the same member to the same group under the same account is refused.
        assertFalse(ConfGroupMemberDAO.addConfGroupMember(app, member)); // already in this group

        PbxVariables.setCurrentEasiioId("7881000002");
        // Under the other account the first account's row is not seen, so the same member can be
        // added again.
        assertFalse(ConfGroupMemberDAO.checkMemberExist(app, "team", "7881000009"));
        assertTrue(ConfGroupMemberDAO.addConfGroupMember(app, member));
        // The delete under 7881000002 removes only that account's row.
        ConfGroupMemberDAO.deleteConfGroupMember(app, "team", "7881000009");
        assertFalse(ConfGroupMemberDAO.checkMemberExist(app, "team", "7881000009"));

        PbxVariables.setCurrentEasiioId("7881000001");
        // Back under 7881000001, its row is still there.
        assertTrue(ConfGroupMemberDAO.checkMemberExist(app, "team", "7881000009"));
    }
}
