/*
 * Lets the user choose the RTSP URL used for recording and the folder that recordings are saved
 * to, both through one shared PopupWindow shown under the tapped spinner. mCurrentPopIndex records
 * which spinner opened the popup and drives loadPopData, item clicks and the header and footer
 * visibility; the dismiss listener resets it to POP_INDEX_NULL and clears the shown list. A URL
 * choice is stored with PreferenceUtil as soon as its item is tapped. A folder is browsed through
 * a stack of directories and is saved to shared preferences and RtspRecordManager only after the
 * footer button's confirmation dialog.
 */
package com.beldavio.android.settings.videofile;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvazo.pbx.cache.OnvifInfoCache;
import com.lanvazo.pbx.constant.STRING;
import com.lanvazo.pbx.util.OnvifCameraUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.rtsp.RtspRecordManager;
import com.beldavio.android.utils.DialogUtils;
import com.beldavio.android.utils.FileUtils;
import com.beldavio.android.utils.widgets.Spinner_layout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * <p>Description: 视频录制设置</p>
 */

public class VideoSettingFragment extends Fragment {



    /**
     * Popup modes held in mCurrentPopIndex; 0 means no popup is open.
     */
    private static final int POP_INDEX_NULL = 0;
    private static final int POP_INDEX_STROAGE = 1;
    private static final int POP_INDEX_ONVIF = 2;

    /** 视频录制URL设置*/
    private Spinner_layout mSpnRecordOnvif;
    private String mSpnOnvifText;

    /** 视频存储路径设置*/
    private Spinner_layout mSpnStroagePath;
    private String mSpnStroageText;

    /**
     * Created only after the storage spinner has been measured, so it stays null until then and
     * showPopupWindow does nothing before that.
     */
    private PopupWindow mPopupWindow;
    private ListView mPopTextView;
    /**
     * Backs the URL list adapter; it is filled each time the popup opens in URL mode and cleared
     * on dismiss, so entries do not pile up across openings.
     */
    private List<String> mPopTextList = new ArrayList<String>();
    private int mCurrentPopIndex;


    /**
     * RTSP URLs derived from the ONVIF cache; built once while the list is empty and reused on
     * later openings.
     */
    private List<String> mOnvifList;

    private ViewGroup mPopHeaderView;
    private TextView mPopHeaderTextV;
    private Button mPopFooterButton;

    /**
     * Subfolders of the directory on top of mStroagePathStack, rebuilt on every storage-mode load.
     */
    private List<File> mStroageList;

    /**
     * The browsing path: the bottom entry is the external storage root and the top is the folder
     * being shown; it is recreated each time the storage popup opens.
     */
    private Stack<File> mStroagePathStack;
    /**
     * 创建VideoSettingFragment对象
     * @return VideoSettingFragment对象
     */
    public static VideoSettingFragment newInstanbce(){
        return new VideoSettingFragment();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView has to run first, because bindView uses the spinner fields it assigns.
        View view = initView(inflater, container);
             bindView();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private View initView(final LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.setting_video_setting_layout,container,false);
        mSpnRecordOnvif = (Spinner_layout) view.findViewById(R.id.video_setting_record_onvif);
        mSpnStroagePath = (Spinner_layout) view.findViewById(R.id.video_setting_storage_path);
        // Posted so it runs after layout, when getMeasuredWidth returns the spinner's real width
        // for the popup; before layout the measured width is 0.
        mSpnStroagePath.post(new Runnable() {
            @Override
            public void run() {
                initPopupWindow(inflater,mSpnStroagePath.getMeasuredWidth());
            }
        });
        return view;
    }

    /**
     * 绑定View
     */
    public  void bindView(){

       //视频录制URL设置
       mSpnOnvifText = PreferenceUtil.getString(STRING.DEFAULT_REVORD_ONVIF_URL);
       // An empty or missing preference falls back to the default URL string resource.
       mSpnOnvifText = TextUtils.isEmpty(mSpnOnvifText)? getString(R.string.setting_record_onvif_url_default):mSpnOnvifText;
       mSpnRecordOnvif.setmItemValue(mSpnOnvifText);
       mSpnRecordOnvif.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               mCurrentPopIndex = POP_INDEX_ONVIF;
               showPopupWindow(v);
           }
       });


       // 视频存储路径设置
        mSpnStroageText =ConfApp.getSharedPreferences().getString(
                "com.beldavio.android.preference.PREFERENCE_ONVIF_RECORD_SOTRAGE_PATH","");
        // The preference holds the absolute path written by the footer confirmation; only the form
        // converted by getRelativePath is displayed.
        mSpnStroageText = FileUtils.getRelativePath(mSpnStroageText);
        mSpnStroagePath.setmItemValue(mSpnStroageText);
        mSpnStroagePath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentPopIndex = POP_INDEX_STROAGE;
                showPopupWindow(v);
            }
        });
    }

    /**
     * 初始化PopUpWindow
     * @param inflater LayoutInflater
     * @param width PopupWindow宽度
     */
    private void initPopupWindow(LayoutInflater inflater,int width) {
        View view = (View)inflater.inflate(R.layout.setting_pop_of_menu, null);
         mPopTextView = (ListView) view.findViewById(R.id.popupwindow_lv);
        // 点击PopUp Item事件
        mPopTextView.setOnItemClickListener(getItemClickListener());


        mPopHeaderView= (ViewGroup)view.findViewById(R.id.lv_item_header_layout);
        mPopHeaderView.setOnClickListener(getItemHeaderClickListener());

        mPopHeaderTextV = (TextView)view.findViewById(R.id.item_header_title_text);
        mPopFooterButton = (Button)view.findViewById(R.id.lv_item_footer_button);
        mPopFooterButton.setOnClickListener(getItemFooterClickListener());
        // The width matches the storage spinner and is used in both modes.
        this.mPopupWindow = new PopupWindow(view,width, ViewGroup.LayoutParams.WRAP_CONTENT,false);
        // The background drawable together with outside-touchable and focusable lets a touch
        // outside the popup dismiss it.
        this.mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.mPopupWindow.setOutsideTouchable(true);
        this.mPopupWindow.setFocusable(true);
        this.mPopupWindow.setOnDismissListener(getPopWindowDismissListener());
    }

    public void  showPopupWindow(View view){
        if(this.mPopupWindow!=null){
            // Works as a toggle: an item pick, the footer confirmation or a spinner tap while the
            // popup is open all close it here, which fires the dismiss listener.
            if(this.mPopupWindow.isShowing()){
                this.mPopupWindow.dismiss();
            }else{
                if(mCurrentPopIndex==POP_INDEX_STROAGE){
                    this.mPopHeaderView.setVisibility(View.VISIBLE);
                    this.mPopFooterButton.setVisibility(View.VISIBLE);
                    // Each opening restarts browsing at the external storage root, and the header
                    // text, cleared on dismiss, starts out blank.
                    this.mStroagePathStack = new Stack<File>();
                    File root =new File(FileUtils.getExternalStorgagePath());
                    this.mStroagePathStack.push(root);

                }else if(mCurrentPopIndex==POP_INDEX_ONVIF){
                    this.mPopHeaderView.setVisibility(View.GONE);
                    this.mPopFooterButton.setVisibility(View.GONE);
                }
                loadPopData();
                this.mPopupWindow.showAsDropDown(view);
            }
        }
    }

    private void loadPopData(){
        if(mCurrentPopIndex ==POP_INDEX_ONVIF){
            if(this.mOnvifList ==null){
                mOnvifList = new ArrayList<String>();
            }
            // The cache is read only while the list is empty; later openings reuse the URLs
            // converted the first time.
            if(this.mOnvifList.size() == 0){
                List<String> onvifInfos = OnvifInfoCache.getInstance().getCache();
                for(String s:onvifInfos){
                    mOnvifList.add(OnvifCameraUtil.getRtspUrl(s));
                }
            }
            // Appends to mPopTextList, which depends on the dismiss listener having cleared it.
            this.mPopTextList.addAll(mOnvifList);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.simple_list_item,mPopTextList);
            this.mPopTextView.setAdapter(adapter);
        }else if(mCurrentPopIndex ==POP_INDEX_STROAGE){
            if(this.mStroageList ==null){
                this.mStroageList = new ArrayList<File>();
            }
            this.mStroageList.clear();
            // Lists the top of the stack and keeps only directories; a null result, as for an
            // unreadable folder, leaves the list empty.
            File[] files = this.mStroagePathStack.peek().listFiles();
            if(files != null){
                for(File f:files){
                    if(f.isDirectory()){
                        this.mStroageList.add(f);
                    }
                }
            }
            // A new adapter on each load makes the ListView redraw from the rebuilt mStroageList.
            FolderAdapter adapter = new FolderAdapter();
            this.mPopTextView.setAdapter(adapter);
        }
    }

    /**
     * PopUp子Item点击事件
     * @param view
     * @param position
     * @param id
     */
    private void onPopItemClick(View view,int position,long id){
        if(mCurrentPopIndex ==POP_INDEX_ONVIF){
            // The position indexes mPopTextList, the same list that the ArrayAdapter shows.
            String text = mPopTextList.get(position);
            PreferenceUtil.setString(STRING.DEFAULT_REVORD_ONVIF_URL,text);
            mSpnRecordOnvif.setmItemValue(text);
            // The popup is showing at this point, so this call dismisses it.
            showPopupWindow(view);
        }else if(mCurrentPopIndex==POP_INDEX_STROAGE){
            // Tapping a folder descends into it: the header shows its relative path, the folder is
            // pushed, and the list reloads with its subfolders; nothing is saved until the footer
            // is confirmed.
            File folder = mStroageList.get(position);
            this.mPopHeaderTextV.setText(FileUtils.getRelativePath(folder.getAbsolutePath()));
            this.mStroagePathStack.push(folder);
            loadPopData();
        }
    }
    /**
     *  PopupWindow隐藏事件
     * @return 隐藏监听
     */
    public PopupWindow.OnDismissListener getPopWindowDismissListener(){
        return new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss() {
                // Resetting the mode and clearing the text list let the next showPopupWindow call
                // rebuild from scratch.
                mCurrentPopIndex = POP_INDEX_NULL;
                mPopTextList.clear();
                mPopHeaderTextV.setText("");
            }
        };
    }

    /**
     * PopupItem点击事件
     * @return 点击监听
     */
    public AdapterView.OnItemClickListener getItemClickListener(){
        return  new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPopItemClick(view,position,id);
            }
        };
    }

    /**
     * PopupHeader点击事件，返回上一级目录
     * @return 点击监听
     */
    private View.OnClickListener getItemHeaderClickListener(){
        return new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Requiring more than one entry keeps the root on the stack, so the header never
                // goes above external storage; at the root a tap does nothing.
                if(mStroagePathStack.size() >1){
                    mStroagePathStack.pop();
                    File folder = mStroagePathStack.peek();
                    // The header text changes only for a folder that still exists; the list is
                    // reloaded either way.
                    if(folder.exists()){
                        mPopHeaderTextV.setText(FileUtils.getRelativePath(folder.getAbsolutePath()));
                    }
                    loadPopData();
                }
            }
        };
    }

    /**
     * PopupFooter点击事件
     * @return 点击监听
     */
    private View.OnClickListener getItemFooterClickListener(){
        return new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The folder on top of the stack is the one saved, not a tapped item.
                final File foler = mStroagePathStack.peek();
                // mSpnStroageText is overwritten before the dialog appears, whether or not the
                // user confirms; the spinner itself changes only on OK.
                mSpnStroageText = FileUtils.getRelativePath(foler.getAbsolutePath());
                String message = getString(R.string.setting_video_setting_dialog_storage_message,mSpnStroageText);
                DialogUtils.showEasiioAlertDialog(getActivity(),
                        R.string.setting_video_setting_dialog_storage_title, message,
                        R.string.dialog_ok, new DialogUtils.OnClickConfirmButtonListener() {
                    @Override
                    public void onClick() {
                        mSpnStroagePath.setmItemValue(mSpnStroageText);
                        // Passes no anchor; while the popup is still showing, this call only
                        // dismisses it.
                        showPopupWindow(null);
                        // The absolute path is saved under the same key that bindView reads, and
                        // RtspRecordManager is updated so that its getFileSavePath, read by the
                        // folder grid, returns the new folder.
                        ConfApp.getSharedPreferences().edit().putString(
                                "com.beldavio.android.preference.PREFERENCE_ONVIF_RECORD_SOTRAGE_PATH"
                                , foler.getAbsolutePath()).commit();
                        RtspRecordManager.getInstance().setFileSavePath(foler.getAbsolutePath());
                    }
                }, null);
            }
        };
    }

    /**
     * The holder is cached as the row's tag so that recycled rows skip findViewById.
     */
    class ViewHoder{
        TextView folderText;
    }

    class FolderAdapter extends BaseAdapter{

        public FolderAdapter() {
        }

        @Override
        public int getCount() {
            return mStroageList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStroageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoder hoder;
            // A row is inflated only when the ListView has none to recycle; otherwise the tagged
            // holder is reused and only the folder name is rebound.
            if(convertView ==null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.setting_pop_of_menu_storage_item,null);
                hoder = new ViewHoder();
                hoder.folderText = (TextView) convertView.findViewById(R.id.item_folder_text);
                convertView.setTag(hoder);
            }else{
                hoder = (ViewHoder)convertView.getTag();
            }
            File folder = mStroageList.get(position);
            hoder.folderText.setText(folder.getName());
            return convertView;
        }
    }
}
