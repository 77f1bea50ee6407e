/*
 * Starts the service against the StubServer and logs in, then runs the company directory sync and
 * waits until the contacts update time, null before, is saved. A minimal host activity carries
 * ContactsFragment, whose list at first shows only the top-level nodes. Clicking rows expands
 * them, and visibleNames reads the adapter's items in order to check the tree.
 */
package com.beldavio.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.beldavio.android.AppVariables;
import com.beldavio.android.R;
import com.beldavio.android.AppStart;
import com.beldavio.android.ServerTestApplication;
import com.beldavio.android.call.ContactsFragment;
import com.beldavio.android.listener.ConfListener;
import com.bramerio.tree.bean.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The company directory sync against the stand-in server, as the contacts page shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerTestApplication.class)
public class CompanyAPITest {

    /** The contacts page's host: the main activity's part it needs. */
    public static class HostActivity extends FragmentActivity implements ConfListener {
        /**
         * Left empty: the test only reads the list and never starts a conference or a recording.
         */
        public void onCreateConfTo(int confType, ArrayList<Node> members) {
        }

        public void onStartConf(String groupUuid) {
        }

        public void showRecordLayout(boolean isShow) {
        }
    }

    /**
     * Reads the adapter instead of child views, so rows that are not laid out still count; every
     * item must be a Node or the cast throws.
     */
    private static List<String> visibleNames(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Node) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * After a login the sync saves the domain's directory, whose version (update time) the next
     * sync sends; the contacts page shows its tree of groups and users.
     */
    @Test
    public void syncFillsTheContactsTree() throws Exception {
        ServerTestApplication.startServerAndService();
        ServerTestApplication.login("ann.lee@lakeside.test", "ann-pass-1");
        // Checked before the sync, so a value seen later can only have come from it.
        assertNull(AppVariables.getContactsUpdateTime());

        CompanyAPI.syncCompanyUser(RuntimeEnvironment.getApplication());
        // The sync finishes in the background, so the test polls until the update time is stored.
        AppStart.await("directory saved", new Callable<Boolean>() {
            public Boolean call() {
                return AppVariables.getContactsUpdateTime() != null;
            }
        });
        assertEquals("2026-11-30 18:00:00", AppVariables.getContactsUpdateTime());

        FragmentActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // commitNow attaches the fragment at once; the idle below runs the main-thread work it
        // posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactsFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.contacts_listview);
        assertEquals(Arrays.asList("Lakeside Studios", "Meeting room A"), visibleNames(list));
        // The second click is at position 1 of the already expanded list, so it opens the first
        // child group rather than the second top-level row; that is why its two users sit under
        // that group and before Sales.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("Lakeside Studios", "Engineering", "Ann Lee(ann)", "Bo Chen(bo)", "Sales", "Meeting room A"),
                visibleNames(list));
    }
}
