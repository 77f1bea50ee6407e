/*
 * Covers two menus after login. F2 leads to the MCU layout page, where clicking layout button 7
 * must reach the SIP layer as layout style 7 and leave that button selected. The title-bar page's
 * centre spinner is then set to the date title, after which the title bar's centre slot must hold
 * a DateView. The popup list is taken from Robolectric's record of the latest popup window.
 */
package com.beldavio.android.ui.adapter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beldavio.android.AppConstants;
import com.beldavio.android.AppStart;
import com.beldavio.android.R;
import com.beldavio.android.constant.Title;
import com.beldavio.android.layout.McuLayoutFragment;
import com.beldavio.android.ui.fragment.TitleBarFragment;
import com.beldavio.android.ui.title.DateView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua_appJNI;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Layout menu: the 8-party layout goes to the SIP stack and is marked; a title-bar slot choice shows in the title bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LayoutPagerAdapterTest {

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void layoutAndTitleBarChoicesTakeEffect() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");

        AppStart.press(activity, KeyEvent.KEYCODE_F2);
        AppStart.showPage(activity, McuLayoutFragment.class);
        // Button 7 is expected to reach the SIP layer as style 7, the value polled below.
        activity.findViewById(R.id.layout_button_7).performClick();
        AppStart.await("layout mode 7", () -> pjsua_appJNI.get_layout_style() == 7);
        assertTrue(activity.findViewById(R.id.layout_button_7).isSelected());

        AppStart.showPage(activity, TitleBarFragment.class);
        activity.findViewById(R.id.idle_center_spinner).performClick();
        // Here the popup's content view is the list itself, whereas the settings spinners' list is
        // found inside it by id.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The date item's position is looked up in IDLE_TITLES instead of being fixed, so it
        // follows the order of that array.
        int date = Arrays.asList(AppConstants.IDLE_TITLES).indexOf(Title.DATE);
        list.performItemClick(list.getAdapter().getView(date, null, list), date, date);
        AppStart.run(500);

        // The centre layout's first child is the widget that the chosen title puts in the title
        // bar.
        ViewGroup center = (ViewGroup) activity.findViewById(R.id.title_center_layout);
        assertTrue(center.getChildAt(0) instanceof DateView);
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
