/*
 * Checks how call history is saved and how the grouped list read by the call page comes back,
 * without any UI. Rows are saved under two accounts through HistoryDAO and then read back through
 * an AsyncQueryHandler, whose callback is posted to the main looper that the test idles by hand.
 * The account set in PbxVariables at save time decides which account owns a row, so the order of
 * the setCurrentEasiioId calls matters.
 */
package com.beldavio.android.call.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.os.Looper;

import com.beldavio.android.DataTestApplication;
import com.lanvazo.pbx.PbxVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** Call history goes through the provider declared in the manifest and back into the call page's list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApplication.class)
public class HistoryDAOTest {

    @Test
    public void savedCallsComeBackInCallPageListOncePerPartner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PbxVariables.setCurrentEasiioId("7881000001");
        HistoryDAO.saveHistory(app, 1, "7881000002", 1000L, 1000L);
        HistoryDAO.saveHistory(app, 2, "7881000003", 2000L, 2000L);
        // Partner 7881000002 now has two calls for this account, at 1000 and 3000, and the grouped
        // read must fold them into one row that keeps create_time 3000.
        HistoryDAO.saveHistory(app, 3, "7881000002", 3000L, 3000L);
        HistoryDAO.saveHistory(app, 1, "7881000001", 4000L, 0L); // a call to oneself is not kept
        // Switching the account before the last two saves files them under 7889999999, so the
        // query for 7881000001 must leave both out, including the one to 7881000002.
        PbxVariables.setCurrentEasiioId("7889999999");
        HistoryDAO.saveHistory(app, 1, "7881000004", 5000L, 0L); // another account's call
        HistoryDAO.saveHistory(app, 1, "7881000002", 6000L, 0L); // and its call to the same partner

        // The query CallFragment runs, through an AsyncQueryHandler as there.
        final Cursor[] result = new Cursor[1];
        // AsyncQueryHandler runs the query on a worker thread and posts onQueryComplete to the
        // main looper, so result[0] stays null until that looper is idled.
        AsyncQueryHandler handler = new AsyncQueryHandler(app.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                result[0] = cursor;
            }
        };
        HistoryDAO.getDistinctHistoryList(handler, 1, "7881000001");
        // Polls at most 500 times with a 10 ms sleep each, about five seconds, idling the main
        // looper each time so a finished query's callback runs; the assertNotNull below reports a
        // timeout.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no history cursor", result[0]);

        Map<String, HistoryBean> byPartner = new HashMap<String, HistoryBean>();
        while (result[0].moveToNext()) {
            HistoryBean bean = HistoryUtils.getHistoryBeanByCursor(result[0]);
            // The map would let a repeated partner overwrite its earlier bean, so one row per
            // partner is proven by the cursor count below, not by the map size.
            byPartner.put(bean.partner_contact, bean);
        }
        // Only 7881000002 and 7881000003 remain, since the self-call and the other account's rows
        // are left out.
        assertEquals(2, result[0].getCount());
        assertTrue(byPartner.containsKey("7881000002"));
        assertEquals(3000L, byPartner.get("7881000002").create_time);
        assertEquals(2, byPartner.get("7881000003").type);
        assertEquals(2000L, byPartner.get("7881000003").create_time);
    }
}
