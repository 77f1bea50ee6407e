/*
 * Lets the user switch the connected Wi-Fi network between DHCP and a static IP, and edit the
 * static address, gateway and DNS values. onCreate chooses between Ethernet and Wi-Fi and, on
 * Wi-Fi, finds the active WifiConfiguration. onCreateView then binds the views, reads the current
 * assignment from that configuration, wires the click listeners and fills the fields from the
 * local status. A text watcher shows Save only while the static fields hold valid IPv4 values. On
 * Ethernet, static IP is handed to the system settings screen and Save does nothing.
 */
package com.beldavio.android.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.settings.status.StatusBean;
import com.beldavio.android.settings.status.StatusUtils;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.utils.DialogUtils;
import com.beldavio.android.utils.NetworkUtils;
import com.beldavio.android.utils.OnProgressDialogCancelListener;
import com.zhy.android.percent.support.PercentLayoutHelper;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.util.List;

public class NetParametersFragment extends MenuFragment {

    private static final String TAG = ConfApp.getTagPrefix() + NetParametersFragment.class.getName();

    private Dialog mProcessDialog;

    private View mIPAddressLabelTextView;
    private View mSubnetMaskLabelTextView;
    private View mLanGetwayLabelTextView;
    private View mDNS1LabelTextView;
    private View mDNS2LabelTextView;

    private EditText mIPAddressTextView;
    private EditText mSubnetMaskTextView;
    private EditText mLanGetwayTextView;
    private EditText mDNS1TextView;
    private EditText mDNS2TextView;
    private Button saveBtn;
    private ImageView mStaticIPIV;
    private ImageView mDHCPIv;
    private TextView mTextView;
    private WifiManager wifiManager;
    /**
     * Chosen once in initModel. wifiManager is set only when this is false, and so is wifiConf
     * when a network matches.
     */
    private boolean isEthernet;

    /**
     * Configuration of the currently connected Wi-Fi network, matched by network id. It stays null
     * on Ethernet or when no configured network matches.
     */
    private WifiConfiguration wifiConf = null;


    private String mAdapterKey;

    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    public static NetParametersFragment newInstance(String adapterKey) {
        NetParametersFragment instance = new NetParametersFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_FRAGMENT_ADAPTER_KEY", adapterKey);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Acts only while static IP is selected. The IP must be IPv4, while the gateway and both DNS
     * fields may be empty or IPv4. An empty gateway passes; a malformed one hides Save and shows
     * the prompt.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mStaticIPIV.isSelected()) {
                String gateway = mLanGetwayTextView.getText().toString();
                String dns1 = mDNS1TextView.getText().toString();
                String dns2 = mDNS2TextView.getText().toString();
                if (NetworkUtils.isIpv4(mIPAddressTextView.getText().toString())
                        && (gateway.isEmpty() || NetworkUtils.isIpv4(gateway))
                        && (dns1.isEmpty() || NetworkUtils.isIpv4(dns1))
                        && (dns2.isEmpty() || NetworkUtils.isIpv4(dns2)))  {
                    mTextView.setVisibility(View.GONE);
                    saveBtn.setVisibility(View.VISIBLE);
                }else {
                    mTextView.setVisibility(View.VISIBLE);
                    saveBtn.setVisibility(View.GONE);

                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevLog.i(TAG, "onCreate");
        initModel();
    }

    /**
     * Runs in onCreate, so buildLayout can read wifiConf before the views are filled. On Wi-Fi,
     * the configured network whose id equals the current connection's id becomes wifiConf; a null
     * list of configured networks leaves it null.
     */
    private void initModel() {
        if (!NetworkUtils.checkEthernet(getActivity())) {
            isEthernet = false;
            wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (configuredNetworks != null) {
                for (WifiConfiguration conf : configuredNetworks) {
                    if (conf.networkId == connectionInfo.getNetworkId()) {
                        wifiConf = conf;
                        break;
                    }
                }
            }
        }else {
            isEthernet = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.i(TAG, "onCreateView");
        mAdapterKey = getArguments().getString("EXTRA_FRAGMENT_ADAPTER_KEY");
        View rootView = inflater.inflate(R.layout.settings_net_parameters_layout, container, false);

        // buildLayout must come first, because initListener and refreshView use the fields it
        // binds.
        buildLayout(rootView);

        initListener();

        refreshView();

        return rootView;
    }

    private void initListener() {

        // On Ethernet, selecting static IP opens the system Ethernet settings screen and returns
        // without changing the buttons. If that activity cannot be started, the in-app static
        // selection is used instead.
        mStaticIPIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mStaticIPIV.isSelected()) {
                    if (NetworkUtils.checkEthernet(getActivity())){
                        try {
                            Intent intent = new Intent("com.android.settings.EthernetSettings");
                            getActivity().startActivity(intent);
                            return;
                        }catch (Throwable t) {
                            DevLog.i(TAG,t);
                        }
                    }
                    mStaticIPIV.setSelected(true);
                    mDHCPIv.setSelected(false);
                    saveBtn.setVisibility(View.VISIBLE);

                }
            }
        });

        // The buttons switch at once, and Save is hidden because DHCP needs no fields. The Wi-Fi
        // change is posted to run after this click. On a reflection or access failure, the
        // previous selection and Save visibility are restored. On Ethernet only the buttons
        // change.
        mDHCPIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mDHCPIv.isSelected()) {
                    final boolean wasStatic = mStaticIPIV.isSelected();
                    final int saveVisibility = saveBtn.getVisibility();
                    mStaticIPIV.setSelected(false);
                    mDHCPIv.setSelected(true);
                    saveBtn.setVisibility(View.GONE);
                    if(!NetworkUtils.checkEthernet(getActivity())){
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    NetworkUtils.setIpAssignment("DHCP",wifiConf);
                                    wifiManager.updateNetwork(wifiConf);
                                    // On success the fields are refilled from the current local
                                    // status.
                                    refreshView();
                                    return;
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (NoSuchFieldException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                                mStaticIPIV.setSelected(wasStatic);
                                mDHCPIv.setSelected(false);
                                saveBtn.setVisibility(saveVisibility);
                            }
                        });
                    }


                }
            }
        });
        // Saving applies only to Wi-Fi; on Ethernet the click does nothing.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.checkEthernet(getActivity())){
                    submitNewStaticIp();
                }
            }
        });

    }

    /**
     * Runs on the click thread. The dialog is shown, the trimmed field values go into an
     * IpStaticConfig passed to NetworkUtils.updateNetwork, and then the dialog is dismissed. A
     * failure is only printed, and Save is hidden either way.
     */
    private void submitNewStaticIp() {
        mProcessDialog = DialogUtils.showProgressDialog(getActivity(), R.string.submitting_dot, true, new OnProgressDialogCancelListener() {
            @Override
            public void onProgressDialogCancel() {

            }
        });
        IpStaticConfig bean = new IpStaticConfig();
        bean.ip = mIPAddressTextView.getEditableText().toString().trim();
        bean.gateway = mLanGetwayTextView.getEditableText().toString().trim();
        bean.dns1 = mDNS1TextView.getEditableText().toString().trim();
        bean.dns2 = mDNS2TextView.getEditableText().toString().trim();
        try {
            NetworkUtils.updateNetwork(wifiManager,wifiConf,bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mProcessDialog.dismiss();
        saveBtn.setVisibility(View.GONE);

    }

    private void buildLayout(View view) {

        mStaticIPIV = (ImageView) view.findViewById(R.id.radiobutton_static_ip);
        mDHCPIv = (ImageView) view.findViewById(R.id.radiobutton_dhcp);

        mIPAddressLabelTextView = view.findViewById(R.id.network_ip_address_label);
        mSubnetMaskLabelTextView = view.findViewById(R.id.network_subnet_mask_label);
        mLanGetwayLabelTextView = view.findViewById(R.id.network_lan_gateway_label);
        mDNS1LabelTextView = view.findViewById(R.id.network_lan_dns1_label);
        mDNS2LabelTextView = view.findViewById(R.id.network_lan_dns2_label);

        mIPAddressTextView = (EditText) view.findViewById(R.id.network_ip_address_text_view);
        mSubnetMaskTextView = (EditText) view.findViewById(R.id.network_subnet_mask_text_view);
        mLanGetwayTextView = (EditText) view.findViewById(R.id.network_lan_gateway_text_view);
        mDNS1TextView = (EditText) view.findViewById(R.id.network_lan_dns1_text_view);
        mDNS2TextView = (EditText) view.findViewById(R.id.network_lan_dns2_text_view);

        saveBtn = (Button) view.findViewById(R.id.setting_network_save);
        mTextView = (TextView) view.findViewById(R.id.prompt);

        // The radio state comes from the ipAssignment enum of wifiConf, read by name. Any other
        // value keeps the layout's initial state, and on Ethernet this step is skipped.
        try {
            if(!isEthernet){
                String type = NetworkUtils.getEnumField(wifiConf, "ipAssignment");
                if ("STATIC".equals(type)) {
                    mStaticIPIV.setSelected(true);
                    mDHCPIv.setSelected(false);
                }else if("DHCP".equals(type)) {
                    mStaticIPIV.setSelected(false);
                    mDHCPIv.setSelected(true);
                }
            }
        } catch (Throwable t) {
            MarketLog.e(TAG, "buildLayout failed: " + t.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DevLog.i(TAG, "onResume");
        // Outside the CN locale, the labels' text size percent is set to 0.4. The same params
        // object is applied to all five labels, so they share one setting.
        if (!getResources().getConfiguration().locale.getCountry().equals("CN")) {
            PercentLinearLayout.LayoutParams lp = (PercentLinearLayout.LayoutParams) mIPAddressLabelTextView.getLayoutParams();
            PercentLayoutHelper.PercentLayoutInfo info = lp.getPercentLayoutInfo();
            info.textSizePercent.percent = 0.4f;
            DevLog.i(TAG, "height:" + lp.height + ",width:" + lp.width);
            mIPAddressLabelTextView.setLayoutParams(lp);
            mSubnetMaskLabelTextView.setLayoutParams(lp);
            mLanGetwayLabelTextView.setLayoutParams(lp);
            mDNS1LabelTextView.setLayoutParams(lp);
            mDNS2LabelTextView.setLayoutParams(lp);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DevLog.i(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DevLog.i(TAG, "onDestroy");
    }

    /**
     * A missing status falls back to an empty StatusBean. Text is set before the watcher is
     * attached, so on the first call the fill does not toggle Save or the prompt. The subnet mask
     * field is filled but not watched.
     */
    private void refreshView() {
        StatusBean status = StatusUtils.getLocalStatus(getActivity());
        if (status == null) {
            status = new StatusBean();
        }
        mIPAddressTextView.setText(status.lan_ip_address);
        mSubnetMaskTextView.setText(status.lan_subnet_mask);
        mLanGetwayTextView.setText(status.lan_gateway);
        mDNS1TextView.setText(status.lan_dns1);
        mDNS2TextView.setText(status.lan_dns2);

        mIPAddressTextView.addTextChangedListener(mTextWatcher);
        mLanGetwayTextView.addTextChangedListener(mTextWatcher);
        mDNS1TextView.addTextChangedListener(mTextWatcher);
        mDNS2TextView.addTextChangedListener(mTextWatcher);

    }



}
