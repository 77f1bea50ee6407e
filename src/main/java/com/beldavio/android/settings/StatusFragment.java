/*
 * Shows a device status screen: fixed device details (model, MAC address, firmware and hardware
 * versions) from the local status store, plus the current account id and its SIP registration
 * state. The device details are filled once when the view is built. The account part is filled
 * then and again on every registration-state event from PBXProxy, for which the fragment
 * subscribes in onCreateView and unsubscribes in onDestroyView. The reset button starts the
 * auto-configuration process.
 */
package com.beldavio.android.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvazo.pbx.EasiioSIP;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.event.OnRegisterStateEvent;
import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.settings.status.StatusBean;
import com.beldavio.android.settings.status.StatusUtils;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.utils.AutoConfigUtil;
import com.zhy.android.percent.support.PercentLayoutHelper;
import com.zhy.android.percent.support.PercentLinearLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatusFragment extends MenuFragment {
    /**
     * The prefixed class name doubles as the fragment key returned by both getKey and
     * getFragmentKey.
     */
    private static final String TAG = ConfApp.getTagPrefix() + StatusFragment.class.getName();
    public static String getKey(){
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    private String mAdapterKey;

    private View mAccountIdLabelView;
    private View mAccountStatusLabelView;
    private View mModelLabelTextView;
    private View mMacAddressLabelTextView;
    private View mSoftVersionLabelTextView;
    private View mHardVersionLabelTextView;
    private TextView mModelTextView;
    private TextView mMacAddressTextView;
    private TextView mSoftVersionTextView;
    private TextView mHardVersionTextView;
    private TextView mAccountIdView;
    private TextView mAccountStatusView;
    private Button mResetButton;


    /**
     * Stores the adapter key under "EXTRA_FRAGMENT_ADAPTER_KEY", which onCreateView reads back; an
     * instance built without this factory has no arguments bundle, so that read would throw.
     */
    public static StatusFragment newInstance (String adapterKey){
        StatusFragment instance = new StatusFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_FRAGMENT_ADAPTER_KEY", adapterKey);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.i(TAG, "onCreateView");
        mAdapterKey = getArguments().getString("EXTRA_FRAGMENT_ADAPTER_KEY");
        View rootView = inflater.inflate(R.layout.settings_status_layout, container, false);

        mAccountIdLabelView = rootView.findViewById(R.id.account_id_label);
        mAccountStatusLabelView = rootView.findViewById(R.id.account_status_label);

        mModelLabelTextView = rootView.findViewById(R.id.product_model_label);
        mMacAddressLabelTextView = rootView.findViewById(R.id.product_mac_address_label);
        mSoftVersionLabelTextView = rootView.findViewById(R.id.product_software_version_label);
        mHardVersionLabelTextView = rootView.findViewById(R.id.product_hardware_version_label);

        mModelTextView = (TextView) rootView.findViewById(R.id.product_model_text_view);
        mMacAddressTextView = (TextView) rootView.findViewById(R.id.product_mac_address_text_view);
        mSoftVersionTextView = (TextView) rootView.findViewById(R.id.product_software_version_text_view);
        mHardVersionTextView = (TextView) rootView.findViewById(R.id.product_hardware_version_text_view);

        mAccountIdView = (TextView) rootView.findViewById(R.id.account_id_text_view);
        mAccountStatusView = (TextView) rootView.findViewById(R.id.account_status_text_view);

        mResetButton = (Button) rootView.findViewById(R.id.reset_button);

        mResetButton.setOnClickListener(mOnClickReset);

        // Device details come first; the account section below can fail on its own without leaving
        // these fields empty.
        refreshView();

        // Any exception here, such as a missing id or unknown register code, leaves the account
        // views as inflated.
        try {
            String mUserId = AppVariables.getCurrentEasiioId();
            // Drops everything from the last occurrence of this marker, e.g. "abc100010001"
            // becomes "abc"; a marker at index 0 is kept, so the id is never emptied.
            int index = mUserId.lastIndexOf("100010001");
            if(index > 0){
                mUserId = mUserId.substring(0, index);
            }
            mAccountIdView.setText(mUserId);
            // The PJSIP register state code is mapped to a SipCode entry, and its message is
            // formatted into the status_title string.
            String status = getActivity().getString(R.string.status_title, EasiioSIP.SipCode.get(PBXProxy.getInstance().getPJSIPRegisterStateCode()).msg());
            mAccountStatusView.setText(status);
        }catch (Exception e){

        }

        // Subscribing only after all views are bound means an early registration event finds the
        // account views ready.
        PBXProxy.getInstance().registerSubscriber(this);

        return rootView;
    }


    @Override
    public void onDestroyView() {
        LogUtil.i(TAG, "onDestroyView");
        // Unsubscribing before the view is torn down stops onEvent from touching views that no
        // longer exist.
        PBXProxy.getInstance().unregisterSubscriber(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        DevLog.i(TAG,"onResume");
        // For any locale whose country is not "CN", labels are widened to 30% and their text sized
        // to 40% of the percent base.
        if(!getResources().getConfiguration().locale.getCountry().equals("CN")) {
            PercentLinearLayout.LayoutParams lp = (PercentLinearLayout.LayoutParams) mModelLabelTextView.getLayoutParams();
            PercentLayoutHelper.PercentLayoutInfo info = lp.getPercentLayoutInfo();
            info.textSizePercent.percent = 0.4f;
            info.widthPercent.percent = 0.3f;
            DevLog.i(TAG,"height:"+lp.height+",width:"+lp.width);

            // All six labels receive the same LayoutParams object, so they share one set of
            // percent values; a later change to one label's params changes them all.
            mAccountIdLabelView.setLayoutParams(lp);
            mAccountStatusLabelView.setLayoutParams(lp);
            mModelLabelTextView.setLayoutParams(lp);
            mMacAddressLabelTextView.setLayoutParams(lp);
            mSoftVersionLabelTextView.setLayoutParams(lp);
            mHardVersionLabelTextView.setLayoutParams(lp);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DevLog.i(TAG,"onPause");

    }

    /**
     * A null result from the local store is replaced by a default StatusBean, so the fields show
     * its default values rather than failing.
     */
    private void refreshView(){
        StatusBean status = StatusUtils.getLocalStatus(getActivity());
        if(status == null) status = new StatusBean();
        mModelTextView.setText(status.model);
        mMacAddressTextView.setText(status.mac_address);
        mSoftVersionTextView.setText(status.firmware_version);
        mHardVersionTextView.setText(status.hardware_version);
    }

    /**
     * Repeats the account logic from onCreateView, including the marker stripping and the silent
     * catch, so both paths show the same text.
     */
    private void updateAccountView(){
        try {
            String mUserId = AppVariables.getCurrentEasiioId();
            int index = mUserId.lastIndexOf("100010001");
            if(index > 0){
                mUserId = mUserId.substring(0, index);
            }
            mAccountIdView.setText(mUserId);
            String status = getActivity().getString(R.string.status_title, EasiioSIP.SipCode.get(PBXProxy.getInstance().getPJSIPRegisterStateCode()).msg());
            mAccountStatusView.setText(status);
        }catch (Exception e){

        }
    }

    private View.OnClickListener mOnClickReset = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only starts the process; this screen is refreshed only by later registration events.
            AutoConfigUtil.startAutoConfig();
        }
    };

    /**
     * EventBus delivers on the main thread, so the views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnRegisterStateEvent event) {
        updateAccountView();
    }

}
