/*
 * Settings screen for remote call monitoring: a switch stored through PreferenceUtil, a list of
 * bound numbers, a QR image used for binding, and a dialog for adding a number by hand. The bound
 * numbers live in one shared-preferences string joined by commas; getNumberList splits it, while
 * adding or deleting rewrites it, reloads the list and updates the service's remote monitor users.
 * The QR request runs on a background thread and, like manual binding, reports back through
 * mHandler, so view and preference updates happen on the thread mHandler runs on. A
 * NotifyMonitorCallBindEvent reloads the list while the view exists.
 */
package com.beldavio.android.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvazo.pbx.PBXApplication;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.beldavio.android.AppConstants;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.api.ConfResponse;
import com.beldavio.android.api.GetQrCodeImgAPI;
import com.beldavio.android.api.IResponseListener;
import com.beldavio.android.event.NotifyMonitorCallBindEvent;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.utils.DialogUtils;
import com.beldavio.android.utils.FileUtils;
import com.beldavio.android.utils.HandlerUtil;
import com.beldavio.android.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MonitorCallBindFragment extends MenuFragment implements OnKeyDownFragment{

    private static final String TAG =  ConfApp.getTagPrefix() + MonitorCallBindFragment.class.getSimpleName();
    /**
     * Fixed prefix of every bind code built by getBindCode.
     */
    private static final String QR_FRONT = "easiio-terminal-connect-";
    private ViewGroup mNewBindButton;//新增绑定
    private ListView mNumberListView;//号码列表
    private ImageButton mQrImageButton;//二维码
    private ImageView mEnableMonitorCallButton;//开启或关闭监视通话功能

    /**
     * Message codes handled by mHandler: QR fetched, QR failed, and an account typed into the bind
     * dialog.
     */
    private static final  int GET_CODE_SUCCESS = 1;
    private static final  int GET_CODE_FAILED = 2;
    private static final  int MANUAL_BIND_ACCOUNT = 3;

    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreateView");
        View view = this.bindWidgets(inflater, container);
        this.initWidgets(savedInstanceState);
        // Registered after initWidgets, so onEvent finds the list view already bound; unregistered
        // in onDestroyView.
        PBXProxy.getInstance().registerSubscriber(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        LogUtil.i(TAG, "onDestroyView");
        PBXProxy.getInstance().unregisterSubscriber(this);
        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false, reporting the key as not handled.
        return false;
    }

    @Override
    public void getFocus() {
        // The button exists only after onCreateView, so focus is requested only once it has been
        // bound.
        if(this.mQrImageButton != null) {
            this.mQrImageButton.requestFocus();
        }
    }

    private View bindWidgets(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.camera_monitor_call_bind_layout, container, false);
        mEnableMonitorCallButton = (ImageView) view.findViewById(R.id.switch_button);
        mNumberListView = (ListView) view.findViewById(R.id.bind_listview);
        mQrImageButton = (ImageButton) view.findViewById(R.id.qr_image_button);
        mNewBindButton = (ViewGroup) view.findViewById(R.id.new_bind_button);
        return view;
    }

    private void initWidgets(Bundle savedInstanceState) {
        //开关
        this.mEnableMonitorCallButton.setSelected(PreferenceUtil.getInt(INT.IS_MONITOR_CALL_ENABLED) == 1);
        // The switch's selected state was just set from IS_MONITOR_CALL_ENABLED being 1;
        // mOnClickSwitch flips and stores it on each click.
        this.mEnableMonitorCallButton.setOnClickListener(this.mOnClickSwitch);
        //listView
        this.mNumberListView.setEmptyView(mNumberListView.getRootView().findViewById(R.id.empty_view));
        this.mNumberListView.setOnItemClickListener(this.mOnClickNumberItem);
        // Fills the list from preferences at once; the empty view set above is shown when no
        // number is stored.
        this.refreshNumberListView();
        //绑定二维码
        this.mQrImageButton.setOnClickListener(this.mOnClickQrImageButton);
        // Each time the screen opens, a new code and QR image are requested.
        this.getQrCodeImg();
        //新增绑定
        this.mNewBindButton.setOnClickListener(new ViewGroup.OnClickListener() {

            @Override
            public void onClick(View v) {
                showBindEditDialog();
            }
        });
    }

    private void showBindEditDialog() {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.easiio_account_bind_edit_dialog, null);
        final EditText bindNumberText = (EditText) view.findViewById(R.id.bind_number_edit_text);
        DialogUtils.showEasiioAlertDialog(this.getActivity(), R.string.phone_answer_setting_dialog_title,
                view,
                new DialogUtils.OnClickConfirmButtonListener() {
                    @Override
                    public void onClick() {
                        // The typed text is posted to mHandler as MANUAL_BIND_ACCOUNT instead of
                        // being bound here, so newBindAppAccount runs from handleMessage;
                        // cancelling does nothing.
                        HandlerUtil.sendMessage(mHandler, MANUAL_BIND_ACCOUNT, bindNumberText.getText().toString());
                    }
                },
                new DialogUtils.OnClickCancelButtonListener() {
                    @Override
                    public void onClick() {

                    }
                });
    }

    private void newBindAppAccount(String account){
        // Empty input is ignored, and so is any text containing a comma, since a comma would split
        // it into several entries in the stored list.
        if(TextUtils.isEmpty(account) || account.contains(",")){
            return;
        }
        String mBindNmuber = getSharedPreferences().getString("com.beldavio.android.preference.PREFERENCE_PHONE_ANSWER_NUMBER_VALUE", "");
        // 按逗号分隔的完整号码比较, 避免部分号码被误判为已绑定
        if(!TextUtils.isEmpty(mBindNmuber)&&("," + mBindNmuber + ",").contains("," + account + ",")){
            ToastUtils.showToast(R.string.bind_has_been_bound);
        }else {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            // The first number is stored alone and later ones are appended after a comma, so the
            // string gains no empty entries.
            if(TextUtils.isEmpty(mBindNmuber)){
                editor.putString("com.beldavio.android.preference.PREFERENCE_PHONE_ANSWER_NUMBER_VALUE", account);
            }else {
                mBindNmuber = mBindNmuber + "," + account;
                editor.putString("com.beldavio.android.preference.PREFERENCE_PHONE_ANSWER_NUMBER_VALUE", mBindNmuber);
            }
            // Committed before refreshNumberListView, which rereads the preference; the service
            // learns of the new number only after the list is saved.
            editor.commit();
            refreshNumberListView();
            PBXProxy.getInstance().getService().addRemoteMonitorUser(account);
            ToastUtils.showToast(R.string.bind_agree);
        }
    }

    private SharedPreferences getSharedPreferences(){
        // Opens the app's private preferences file on each call; every number and code method here
        // reads and writes through it.
        return PBXApplication.getContextEasiio().getSharedPreferences(AppConstants.getSharedPreferencesName(), Context.MODE_PRIVATE);
    }

    private List<String> getNumberList(){
        List<String> strings = new ArrayList<String>();
        // Splitting an empty string gives one empty piece, which is skipped, so no stored numbers
        // yields an empty list; positions in the result match the rows shown by
        // refreshNumberListView.
        for(String number : getSharedPreferences().getString("com.beldavio.android.preference.PREFERENCE_PHONE_ANSWER_NUMBER_VALUE", "").split(",")){
            if(!TextUtils.isEmpty(number))
                strings.add(number);
        }
        return strings;
    }

    private String getBindCode(){
        // The code is the fixed prefix, the current id, a dash and the random code saved by
        // getQrCodeImg; an unset random code leaves the string ending in the dash.
        return QR_FRONT + AppVariables.getCurrentEasiioId() + "-" + getSharedPreferences().getString("com.beldavio.android.preference.PREFERENCE_PHONE_ANSWER_RANDOM_CODE", "");
    }

    private String getQrCodePath(){
        // One PNG per current id under FileUtils.QR_FILE_SAVE; mHandler reads it after a
        // successful fetch.
        return FileUtils.QR_FILE_SAVE + File.separator + AppVariables.getCurrentEasiioId() + ".png";
    }

    private void getQrCodeImg(){
        // A new 32-character code, a random UUID with its four dashes removed, replaces the stored
        // one on every call before getBindCode reads it.
        getSharedPreferences().edit().putString("com.beldavio.android.preference.PREFERENCE_PHONE_ANSWER_RANDOM_CODE",UUID.randomUUID().toString().replace("-", "")).commit();
        final String bindCode = getBindCode();
        if(TextUtils.isEmpty(bindCode)){
            mHandler.sendEmptyMessage(GET_CODE_FAILED);
        }else{
        // The request runs off the calling thread; its listener only posts GET_CODE_SUCCESS or
        // GET_CODE_FAILED and leaves the image load to mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetQrCodeImgAPI.getQRImg(getActivity(), AppVariables.getCurrentEasiioId(), bindCode, new IResponseListener() {
                    @Override
                    public void onResponse(boolean isSuccess, ConfResponse response) {
                        if(isSuccess){
                            mHandler.sendEmptyMessage(GET_CODE_SUCCESS);
                        }else{
                            mHandler.sendEmptyMessage(GET_CODE_FAILED);
                        }
                    }
                });
            }
        }).start();
        }
    }

    public void refreshNumberListView(){
        // A new adapter is built each time from the current preference string, so the rows match
        // the last committed value.
        mNumberListView.setAdapter(new ArrayAdapter(this.getActivity(), R.layout.camera_monitor_call_bind_listview_son, getNumberList()));
    }

    /**
     * 开关
     */
    private final View.OnClickListener mOnClickSwitch =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The state is flipped first and the new state stored: selected saves 1, not selected
            // saves 0.
            mEnableMonitorCallButton.setSelected(!mEnableMonitorCallButton.isSelected());
            PreferenceUtil.setInt(INT.IS_MONITOR_CALL_ENABLED, !mEnableMonitorCallButton.isSelected()?0:1);
        }
    };

    /**
     * 删除绑定
     */
    private final AdapterView.OnItemClickListener mOnClickNumberItem = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            DialogUtils.showEasiioAlertDialog(getActivity(), R.string.release_bound, R.string.release_bound_dialog_content, new DialogUtils.OnClickConfirmButtonListener() {
                @Override
                public void onClick() {
                    // Focus moves to the QR button before the list is rebuilt.
                    mQrImageButton.requestFocus();
                    // The service's monitor users are cleared and every remaining number is added
                    // again, rather than removing only the deleted one.
                    PBXProxy.getInstance().getService().resetRemoteMonitorUser();
                    List<String> list = getNumberList();
                    // position is the clicked row, which matches this freshly read list because
                    // the rows also come from getNumberList.
                    list.remove(position);
                    String monitorCallNumber = "";
                    for(String number : list) {
                        PBXProxy.getInstance().getService().addRemoteMonitorUser(number);
                        // Each number gets a leading comma, trimmed below; for example deleting
                        // the middle of "a,b,c" builds ",a,c" and stores "a,c", while deleting the
                        // only number stores an empty string.
                        monitorCallNumber = monitorCallNumber + "," + number;
                    }
                    if(!TextUtils.isEmpty(monitorCallNumber))
                        monitorCallNumber = monitorCallNumber.substring(1);
                    getSharedPreferences().edit().putString("com.beldavio.android.preference.PREFERENCE_PHONE_ANSWER_NUMBER_VALUE", monitorCallNumber).commit();
                    refreshNumberListView();
                    Toast.makeText(getActivity(), getString(R.string.release_bound), Toast.LENGTH_SHORT).show();
                }
            }, null);
        }
    };

    /**
     * 二维码
     */
    private final View.OnClickListener mOnClickQrImageButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getQrCodeImg();
        }
    };

    /**
     * Runs on the looper of the thread that creates the fragment and receives results from the QR
     * thread and the bind dialog; any Throwable, such as from getString on a detached fragment, is
     * logged instead of thrown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case GET_CODE_SUCCESS:
                        // decodeFile returns null when the file is missing or cannot be decoded,
                        // which shows the image-failed toast rather than the code-failed one.
                        Bitmap bitmap = BitmapFactory.decodeFile(getQrCodePath());//File转换成Bitmap
                        if (bitmap != null) {
                            mQrImageButton.setImageBitmap(bitmap);//设置二维码
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.get_qrcode_image_failed), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case GET_CODE_FAILED:
                        Toast.makeText(getActivity(), getString(R.string.get_qrcode_failed), Toast.LENGTH_SHORT).show();
                        break;
                    case MANUAL_BIND_ACCOUNT:
                        // The payload is the text typed in showBindEditDialog.
                        String account = (String)msg.obj;
                        newBindAppAccount(account);
                        break;
                }
            } catch (Throwable ex) {
                LogUtil.w(TAG, "handleMessage error", ex);
            }
        }
    };

    /**
     * Delivered on the main thread; reloads the list from the stored preference string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifyMonitorCallBindEvent event) {
        refreshNumberListView();
    }

}
