/*
 * Shows the account's registration state and VIP tier in the title bar. While attached the view is
 * subscribed on PBXProxy, and attaching also redraws at once from the stored registration status,
 * so it is correct before any event arrives. Registration events may arrive on any thread and are
 * relayed through mHandler to updateAccountInfo. VIP events are already on the main thread. Every
 * account update ends by refreshing the VIP badge as well.
 */
package com.beldavio.android.ui.title;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.event.OnRegisterStateEvent;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.beldavio.android.AppConstants;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.ForwardMenuEvent;
import com.beldavio.android.event.UpdateVipInfoEvent;
import com.beldavio.android.ui.adapter.VipProductPagerAdapter;
import com.beldavio.android.utils.HandlerUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountView extends LinearLayout {
    private static final String TAG = ConfApp.getTagPrefix() + AccountView.class.getSimpleName();

    private final ImageView mRegisteredImageView;
    private final TextView mAccountTextView;
    private final View mButtonVip;
    private final ImageView mImageVip;
    private final TextView mTextVip;

    /**
     * Message codes for mHandler; what() is the ordinal, which handleMessage maps back through
     * values().
     */
    private enum What implements HandlerUtil.What {
        UPDATE_ACCOUNT_INFO;

        @Override
        public int what() {
            return this.ordinal();
        }
    }

    /**
     * This is built in a field initializer, so the Handler binds to the looper of the thread that
     * constructs the view.
     */
    private final Handler mHandler = new UiHandler();

    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Codes outside the enum range are dropped before indexing values(). Any
                // Throwable, such as a ClassCastException when obj is not an OnRegisterStateEvent,
                // is logged rather than thrown on the looper.
                if (msg.what < 0 || msg.what >= What.values().length) return;

                switch (What.values()[msg.what]) {
                    case UPDATE_ACCOUNT_INFO:
                        updateAccountInfo((OnRegisterStateEvent) msg.obj);
                        break;
                }
            } catch (Throwable t) {
                LogUtil.w(TAG, "handleMessage error", t);
            }
        }
    }

    public AccountView(Context context) {
        super(context);

        final Context ctx = context;
        LayoutInflater.from(ctx).inflate(R.layout.view_title_account, this);
        mRegisteredImageView = (ImageView) findViewById(R.id.registered_image_view);
        mAccountTextView = (TextView) findViewById(R.id.account_text_view);
        mButtonVip = findViewById(R.id.button_vip);
        mImageVip = (ImageView) findViewById(R.id.image_vip);
        mTextVip = (TextView) findViewById(R.id.text_vip);

        // In a test build the VIP button gets no click listener and is made INVISIBLE, which hides
        // it but keeps its space in the layout.
        if (!AppConstants.isTestVersion()) {
            mButtonVip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only posts a ForwardMenuEvent carrying VipProductPagerAdapter's
                    // key; this view opens nothing itself.
                    PBXProxy.getInstance().postEvent(new ForwardMenuEvent().setAdapterKey(VipProductPagerAdapter.getKey()));

                }
            });
        } else {
            mButtonVip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The view subscribes before redrawing, so a registration event posted after this point is
        // not missed. The stored REGISTER_STATUS int is turned into its decimal string so it goes
        // through the same comparison as event state codes.
        PBXProxy.getInstance().registerSubscriber(this);
        updateAccountInfo(new OnRegisterStateEvent(PreferenceUtil.getInt(INT.REGISTER_STATUS) + ""));
    }

    @Override
    protected void onDetachedFromWindow() {
        PBXProxy.getInstance().unregisterSubscriber(this);

        super.onDetachedFromWindow();
    }

    /**
     * Picks the VIP icon and label from member_type, and any value other than 1 or 2 gets the
     * plain VIP look. Any Throwable while reading the user bean is swallowed, leaving the badge as
     * it was.
     */
    private void refreshVipInfo() {
        try {
            LogUtil.d(TAG,"refreshVipInfo",PBXProxy.getInstance().getCurrentUserBean().member_type);
            switch (PBXProxy.getInstance().getCurrentUserBean().member_type) {
                case 1:
                    mImageVip.setImageResource(R.drawable.drawable_vip1);
                    mTextVip.setText(R.string.title_account_monthly); //member_type=1，显示为月度vip
                    break;

                case 2:
                    mImageVip.setImageResource(R.drawable.drawable_vip2);
                    mTextVip.setText(R.string.title_account_annual); //member_type=2，显示为年度vip
                    break;
                default:
                    mImageVip.setImageResource(R.drawable.drawable_vip0);
                    mTextVip.setText(R.string.title_account_vip);
                    break;
            }
        } catch (Throwable t) {

        }
    }

    private void updateAccountInfo(OnRegisterStateEvent event) {
        // Only the exact string "200" shows the registered look and the current id. Any other
        // code, or a null one, shows the unregistered look.
        if (TextUtils.equals(event.getStateCode(), "200")) {
            mRegisteredImageView.setImageResource(R.drawable.shape_registered);
            mAccountTextView.setText(String.valueOf(AppVariables.getCurrentEasiioId()));
        } else {
            mRegisteredImageView.setImageResource(R.drawable.shape_unregistered);
            mAccountTextView.setText(R.string.title_account_unregistered);
        }

        refreshVipInfo();
    }

    /**
     * POSTING runs this on the poster's thread, so it only forwards the event to mHandler and does
     * not touch views here.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(OnRegisterStateEvent event) {
        HandlerUtil.sendMessage(mHandler, What.UPDATE_ACCOUNT_INFO, event);
    }

    /**
     * MAIN delivery already runs on the UI thread, so the badge is refreshed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateVipInfoEvent event){
        refreshVipInfo();
    }
}
