/*
 * Checks the main screen under Robolectric on a 1280x720 landscape screen at mdpi. One test
 * inflates every layout in LAYOUTS under the app theme into a throwaway FrameLayout and measures
 * it at exactly 1280x720 px, so a layout that fails to inflate or measure fails the test with its
 * name. The other test builds BeldaVioActivity and sends it keys and clicks, idling the main
 * looper after each so that posted work has run before anything is asserted. It checks that the
 * login pager adapter is set at start, cleared by BACK and set again by F1, and it checks the
 * title bar, the menu bar labels and the login form. The helpers slot and text read a container's
 * first child and a TextView's text.
 */
package com.beldavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldavio.android.settings.AccountFragment;
import com.beldavio.android.ui.MenuAdapter;
import com.beldavio.android.ui.adapter.LoginPagerAdapter;
import com.beldavio.android.ui.title.AccountView;
import com.beldavio.android.ui.title.CameraView;
import com.beldavio.android.ui.title.DateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The main screen on a TV-sized landscape screen, with ConfApp's start: its layouts
 * inflate, and the first menu slot opens the login page while no account is registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreenTestApplication.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class BeldaVioActivityTest {

    /** The main layout, every page, child page and dialog the menus reach, and their list items. */
    private static final int[] LAYOUTS = {
            R.layout.easiio_conf_layout, R.layout.conf_notify_popup_layout,
            // title bar views
            R.layout.view_title_account, R.layout.view_title_camera, R.layout.view_title_date,
            R.layout.view_title_call_duration, R.layout.view_title_loss_tolerance,
            R.layout.view_title_micro_speak, R.layout.view_title_leave, R.layout.view_title_call_control,
            // Login / More / Settings / Guide / VIP
            R.layout.settings_account_layout, R.layout.settings_account_text_layout,
            R.layout.settings_account_alter_layout, R.layout.setting_account_alter_dialog_layout,
            R.layout.settings_quit_layout, R.layout.setting_home_layout, R.layout.settings_status_layout,
            R.layout.settings_video_quality_layout, R.layout.setting_pop_of_menu, R.layout.simple_list_item,
            R.layout.settings_monitor_layout, R.layout.settings_monitor_list_item_layout,
            R.layout.setting_video_file_layout, R.layout.setting_video_folder_layout,
            R.layout.setting_video_folder_item, R.layout.setting_video_list_layout,
            R.layout.setting_video_list_item, R.layout.setting_video_setting_layout,
            R.layout.setting_pop_of_menu_storage_item, R.layout.settings_net_parameters_layout,
            R.layout.setting_lock_screen_layout, R.layout.setting_lock_screen_home_layout,
            R.layout.setting_lock_password_edit_layout, R.layout.settings_about_layout,
            R.layout.menu_guide_layout, R.layout.menu_vip_product_layout,
            // Call
            R.layout.call_calling_control_layout, R.layout.call_mcu_list_item, R.layout.call_call_layout,
            R.layout.call_call_dialpad_layout, R.layout.call_conf_group_layout,
            R.layout.call_conf_group_list_item_layout, R.layout.call_conf_group_new_edit_dialog,
            R.layout.call_display_layout, R.layout.call_master_sub_device_layout,
            R.layout.call_conf_group_info_layout, R.layout.easiio_addmember_layout,
            R.layout.easiio_create_conf_layout,
            // Media / Layout / Bar
            R.layout.camera_net_camera_setting_layout, R.layout.camera_micro_setting_layout,
            R.layout.camera_audio_video_setting_layout, R.layout.camera_monitor_call_bind_layout,
            R.layout.camera_monitor_call_bind_listview_son, R.layout.easiio_account_bind_edit_dialog,
            R.layout.layout_mcu_layout, R.layout.layout_web_layout, R.layout.fragment_title_bar,
            R.layout.fragment_menu_bar, R.layout.item_bar_spinner, R.layout.item_bar_spinner_drop_down,
            // dialogs
            R.layout.dialog_call, R.layout.dialog_hangup_call, R.layout.dialog_hangup_call_item,
            R.layout.dialog_auto_test, R.layout.dialog_bind_master_sub, R.layout.dialog_monitor_call_bind,
            R.layout.dialog_lock_screen,
    };

    /**
     * Layouts are inflated outside any activity, so a layout that only breaks inside the running
     * screen is not caught here.
     */
    @Test
    public void menuLayoutsInflateAndMeasureOnTheTvScreen() {
        // The wrapper applies R.style.AppTheme, so theme attributes that the layouts reference
        // resolve as they would under that theme.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int layout : LAYOUTS) {
            // The entry name, such as "dialog_call", is read before inflating so that a failure
            // message can name the layout.
            String name = context.getResources().getResourceEntryName(layout);
            try {
                // A parent to attach to, as the title views merge their layout into themselves.
                FrameLayout parent = new FrameLayout(context);
                // With attachToRoot true, the layout's root is added to parent and gets
                // FrameLayout layout params.
                inflater.inflate(layout, parent, true);
                // Exact specs fix the size in pixels; at mdpi one dp is one pixel, so 1280x720 px
                // matches the w1280dp-h720dp qualifier.
                parent.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            } catch (RuntimeException e) {
                // Wrapping the exception stops the loop at the first failing layout, so later
                // layouts in the list are not tried in that run; the original exception is kept as
                // the cause.
                throw new AssertionError("layout " + name + ": " + e, e);
            }
        }
    }

    @Test
    public void f1OpensTheLoginPageWhileNotRegistered() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out and have sizes.
        ActivityController<BeldaVioActivity> controller = Robolectric.buildActivity(BeldaVioActivity.class).setup();
        BeldaVioActivity activity = controller.get();
        // Idling runs the tasks that the start posted to the main looper before the pager is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();

        // With no stored account the start opens the login page; BACK closes it.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.menu_pager);
        assertTrue(pager.getAdapter() instanceof LoginPagerAdapter);
        // onKeyDown is called directly instead of dispatching the event, so only the activity's
        // own key handling is exercised.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // A null adapter is how this test tells that no menu page is open.
        assertEquals(null, pager.getAdapter());

        // The title bar shows the account, the camera and the date; the menu bar its four slots.
        assertTrue(slot(activity, R.id.title_left_layout) instanceof AccountView);
        assertTrue(slot(activity, R.id.title_center_layout) instanceof CameraView);
        assertTrue(slot(activity, R.id.title_right_layout) instanceof DateView);
        // The labels are compared with string resources, so the check holds whatever text the
        // resources give.
        assertEquals(activity.getString(R.string.menu_bar_call), text(activity, R.id.menu_1_text_view));
        assertEquals(activity.getString(R.string.menu_bar_layout), text(activity, R.id.menu_2_text_view));
        assertEquals(activity.getString(R.string.menu_bar_media), text(activity, R.id.menu_3_text_view));
        assertEquals(activity.getString(R.string.menu_bar_more), text(activity, R.id.menu_4_text_view));
        // With still no account stored, F1 is expected to open the login page again rather than
        // the call menu.
        activity.onKeyDown(KeyEvent.KEYCODE_F1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(pager.getAdapter() instanceof LoginPagerAdapter);
        // The page shown is the adapter item at the pager's current position; getItem is read
        // again here, not taken from a view.
        Fragment page = ((MenuAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertTrue(page instanceof AccountFragment);
        View pageView = page.getView();
        assertNotNull(pageView);
        // The page's panel takes its percent share of the pager.
        View menuLayout = pageView.findViewById(R.id.menu_layout);
        // This guards the next assertion: with an unlaid-out pager both widths would be 0 and the
        // check would pass without meaning anything.
        assertTrue(pager.getWidth() > 0);
        // For example, a 1000 px wide pager expects Math.round(300.0f) = 300 px for the panel.
        assertEquals(Math.round(pager.getWidth() * 0.30f), menuLayout.getWidth());

        // The text page shows the account and password; its change button opens the login form.
        assertTrue(pageView.findViewById(R.id.pbx_settings_account_account_textview) instanceof TextView);
        assertTrue(pageView.findViewById(R.id.pbx_settings_account_password_edittext) instanceof EditText);
        // The click's effect is posted work, so the looper is idled before the form fields are
        // looked up.
        pageView.findViewById(R.id.layout_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View account = pageView.findViewById(R.id.pbx_settings_account_account_editText);
        View password = pageView.findViewById(R.id.pbx_settings_password_editText);
        // isShown also needs every ancestor to be visible, so this proves the form is actually on
        // screen, not just present in the view tree.
        assertTrue(account instanceof EditText && account.isShown());
        assertTrue(password instanceof EditText && password.isShown());
        // Ending the lifecycle in order lets the activity release what it set up before the next
        // test runs.
        controller.pause().stop().destroy();
    }

    /**
     * Takes the first child of the container; a missing id gives a NullPointerException and a
     * non-ViewGroup gives a ClassCastException, either of which fails the test.
     */
    private static View slot(BeldaVioActivity activity, int id) {
        return ((ViewGroup) activity.findViewById(id)).getChildAt(0);
    }

    /**
     * Converts the CharSequence to a String so that assertEquals compares it with getString by
     * value.
     */
    private static String text(BeldaVioActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
