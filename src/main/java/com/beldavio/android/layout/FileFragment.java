/*
 * Shows a two-tab file screen: a cloud tab that fetches the server's file listing and groups it
 * into org, user and per-group sections in an expandable list, and a local tab that only swaps
 * layouts. onCreateView binds widgets, then wires listeners and configures the preview WebView,
 * ending with a simulated click on the cloud tab so the first fetch starts at once. Tapping a
 * cloud file builds a viewer URL and shows it in the WebView overlay, which Back hides before the
 * host handles Back. Checkbox selections live in a map keyed by file path that outlives adapter
 * rebuilds.
 */
package com.beldavio.android.layout;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.UserInfoUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.api.FilesAPI;
import com.beldavio.android.message.MessageFileBean;
import com.beldavio.android.message.MessageFileDetail;
import com.beldavio.android.message.MessageFileUtils;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.utils.DensityUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群,个人,全局文件列表
 */
 public class FileFragment extends MenuFragment implements OnKeyDownFragment {
    /** TAG */
    private static final String TAG = ConfApp.getTagPrefix()+FileFragment.class.getSimpleName();

    /** className */
    private static final String NAME = FileFragment.class.getName();

    /** 服务器文件查找进度Layout */
    private View mQueryProgressView;

    /** 无文件时显示 */
    private View mEmptyView;

    /** 云文件列表 */
    private ExpandableListView mCloudFilesListView;

    /** 文件列表 Adapter*/
    private FilesAdapter mFilesAdapter;

    /** 云文件切换按钮 */
    private Button mCloudFilesButton;

    /** 云文件 */
    private ViewGroup mCloudFilesLayout;

    /** 本地文件列表 */
    private ListView mLocalFilesListView;

    /** 本地文件切换按钮 */
    private Button mLocalFilesButton;

    /** 本地文件页面 */
    private ViewGroup mLocalFilesLayout;

    /** 本地文件Path */
    private TextView mLocalFilePathTextView;

    /** 文件预览WebView */
    private WebView mPreviewWebView;

    /** 已选文件列表 */
    private Map<String, MessageFileBean> mSelectedList = new HashMap<>();

    /** OnClickListener[云文件切换] */
    private View.OnClickListener mOnClickCloudFilesButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switching tabs flips the selected state of both buttons and the visibility of both
            // layouts, so exactly one tab is active.
            mLocalFilesButton.setSelected(false);
            mLocalFilesLayout.setVisibility(View.GONE);
            mCloudFilesButton.setSelected(true);
            mCloudFilesLayout.setVisibility(View.VISIBLE);
            // The empty and progress views are both shown while the request is outstanding and are
            // hidden only in the reply callback below.
            mEmptyView.setVisibility(View.VISIBLE);
            mQueryProgressView.setVisibility(View.VISIBLE);
            // Every tap on the cloud tab issues a fresh request and, on reply, builds a new
            // adapter, so the list reloads each time the tab is chosen; selections survive because
            // they live in the fragment's map, not the adapter.
            FilesAPI.getServerFilesList(getActivity(),new FilesAPI.OnGetServerFilesListListener() {
                @Override
                public void onGetServerFiles(MessageFileDetail fileDetail) {
                    // The reply can arrive after the fragment has left its activity; returning
                    // here skips the FilesAdapter constructor, which calls
                    // getActivity().getString, and avoids touching a detached view.
                    if (getActivity() == null) return;
                    mEmptyView.setVisibility(View.GONE);
                    mQueryProgressView.setVisibility(View.GONE);
                    //setup Adapter
                    mFilesAdapter = new FilesAdapter(fileDetail);
                    mCloudFilesListView.setAdapter(mFilesAdapter);
                }
            });
        }
    };

    /** OnClickListener[本地文件切换] */
    private View.OnClickListener mOnClickLocalFilesButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the tab state and layout visibility change here; no listing is loaded for the
            // local tab.
            mCloudFilesButton.setSelected(false);
            mCloudFilesLayout.setVisibility(View.GONE);
            mLocalFilesButton.setSelected(true);
            mLocalFilesLayout.setVisibility(View.VISIBLE);
        }
    };

    /** OnChildClickListener[云文件列表] */
    private ExpandableListView.OnChildClickListener mOnClickCloudFilesChild = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            try {
                String filePath;
                // The child comes from the current adapter, which exists because children can only
                // be clicked once a reply has set it.
                MessageFileBean file = mFilesAdapter.getChild(groupPosition, childPosition);
                // Spaces become %20 first and the whole path is then form-encoded as a query
                // value, so a path "a b.pdf" becomes "a%20b.pdf" and then "a%2520b.pdf", and any
                // slash becomes %2F.
                String fileUrl = URLEncoder.encode(file.file_path.replaceAll(" ", "%20"), "UTF-8");
                // The viewer service is chosen by whether the signed-in id is foreign; the second
                // viewer also receives the file name, encoded the same way.
                if (UserInfoUtil.isForeignEasiioId(AppVariables.getCurrentEasiioId())) {
                    filePath = "https://docs.google.com/gview?embedded=true&url=" + fileUrl;
                } else {
                    filePath = "https://api.idocv.com/view/url?url=" + fileUrl + "&name=" + URLEncoder.encode(String.valueOf(file.file_name), "UTF-8");
                }
                // The preview WebView overlays the list and stays visible until Back hides it in
                // onKeyDown.
                mPreviewWebView.loadUrl(filePath);
                mPreviewWebView.setVisibility(View.VISIBLE);
            }catch (Exception e){
                // Any failure, such as an encoding error or a null path, is only logged and the
                // preview is not shown.
                LogUtil.w(TAG,e);
            }
            // Returning false leaves the click unconsumed, so the list's default child-click
            // handling still runs.
            return false;
        }
    };

    /** OnItemClickLister[本地文件列表] */
    private AdapterView.OnItemClickListener mOnClickLocalFilesItem = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    /** WebViewClient */
    private WebViewClient mWebViewClient = new WebViewClient(){
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.v(TAG,NAME,"onPageStarted",url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link followed inside the preview is loaded in this same WebView rather than
            // handed to another app; returning true tells the WebView the load was handled here.
            view.loadUrl(url);
            LogUtil.v(TAG,NAME,"shouldOverrideUrlLoading",url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtil.v(TAG,NAME,"onPageFinished",url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.v(TAG,NAME,"onReceivedError",failingUrl,errorCode,description);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so such a page is not displayed.
            handler.cancel();
        }
    };

    /** Default Constructor */
    public FileFragment() {

    }

    /**
     * TAG
     * @return TAG
     */
    public static String getKey() {
        // The static key and getFragmentKey return the same TAG, so a host can match this fragment
        // by class before or after an instance exists.
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Widgets must be bound before initWidgets, which sets listeners on them and triggers the
        // first cloud load.
        View view = bindWidgets(inflater,container);
        initWidgets();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Only the key-down action is considered; key-up and other actions report unhandled.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return handled;
        }

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Back is consumed only while the preview is showing; otherwise false lets the
                // host process Back as usual.
                if(mPreviewWebView.getVisibility() == View.VISIBLE) {
                    mPreviewWebView.setVisibility(View.GONE);
                    handled = true;
                }
                break;
        }
        return handled;
    }

    private View bindWidgets(LayoutInflater inflater,ViewGroup container){
        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it.
        View view = inflater.inflate(R.layout.layout_file_layout,container,false);
        mCloudFilesButton = (Button) view.findViewById(R.id.cloud_files_button);
        mLocalFilesButton = (Button) view.findViewById(R.id.local_files_button);
        mCloudFilesLayout = (ViewGroup) view.findViewById(R.id.cloud_files_layout);
        mLocalFilesLayout = (ViewGroup) view.findViewById(R.id.local_files_layout);
        mCloudFilesListView = (ExpandableListView) view.findViewById(R.id.cloud_files_listview);
        mLocalFilesListView = (ListView) view.findViewById(R.id.local_files_listview);
        mEmptyView = view.findViewById(R.id.empty_layout);
        mQueryProgressView = view.findViewById(R.id.query_proLoading);
        mLocalFilePathTextView = (TextView) view.findViewById(R.id.local_file_path_text_view);
        mPreviewWebView = (WebView) view.findViewById(R.id.preview_web_view);

        return view;
    }



    /**
     * Init Widgets
     */
    private void initWidgets() {
        mCloudFilesButton.setOnClickListener(mOnClickCloudFilesButton);
        mLocalFilesButton.setOnClickListener(mOnClickLocalFilesButton);
        mCloudFilesListView.setOnChildClickListener(mOnClickCloudFilesChild);
        mLocalFilesListView.setOnItemClickListener(mOnClickLocalFilesItem);
        mPreviewWebView.getSettings().setJavaScriptEnabled(true);//支持JavaScript
        mPreviewWebView.getSettings().setSupportZoom(true);//支持缩放
        mPreviewWebView.getSettings().setDomStorageEnabled(true);//启用或禁用DOM缓存。
        mPreviewWebView.getSettings().setAllowFileAccess(true);

        //调整图片至适合webview的大小
        mPreviewWebView.getSettings().setUseWideViewPort(true);
        //缩放操作
        mPreviewWebView.getSettings().setBuiltInZoomControls(true);
        //缩放至屏幕的大小
        mPreviewWebView.getSettings().setLoadWithOverviewMode(true);

        mPreviewWebView.setWebViewClient(mWebViewClient);


        // Simulating a click on the cloud tab runs its listener, selecting that tab and starting
        // the first server fetch; it must come after the listeners above are set.
        mCloudFilesButton.performClick();
    }

    @Override
    public void getFocus() {
        // The button is null until onCreateView has run, so a focus request before then does
        // nothing.
        if (mCloudFilesButton != null) {
            mCloudFilesButton.requestFocus();
        }
    }

    private class ViewHolder {
        public CheckBox checkbox;
        public ImageView fileTypeView;
        public TextView fileNameView;
        public TextView fileSizeView;
        public TextView fileTimeView;
    }

    /**
     * Section i in groupNameList pairs with the list at the same index in childFileList; the
     * constructor keeps both lists the same length.
     */
    private class FilesAdapter extends BaseExpandableListAdapter {
        private MessageFileDetail fileDetail;
        private List<String> groupNameList;
        private List<List<MessageFileBean>> childFileList;

        /**
         * Sections are built in a fixed order: org files, user files, then one section per entry
         * of group_list in its order. A null fileDetail gives zero sections, and null org or user
         * lists become empty sections.
         */
        public FilesAdapter(MessageFileDetail fileDetail){
            this.fileDetail = fileDetail;
            groupNameList = new ArrayList<>();
            childFileList = new ArrayList<>();
            if(this.fileDetail !=null){
                groupNameList.add(getActivity().getString(R.string.org_files));
                childFileList.add(this.fileDetail.org_file_list!=null?this.fileDetail.org_file_list:new ArrayList<MessageFileBean>());
                groupNameList.add(getActivity().getString(R.string.user_files));
                childFileList.add(this.fileDetail.user_file_list!=null?this.fileDetail.user_file_list:new ArrayList<MessageFileBean>());
                // Group files arrive as one flat list split by group_id: with groups A (id 5) and
                // B (id 7) and files whose ids are 5, 7, 5, section A gets the first and third
                // file and B the second; a file whose id matches no group appears in no section.
                List<MessageFileBean> groupFilesList = this.fileDetail.group_file_list;
                if(this.fileDetail.group_list!=null && this.fileDetail.group_list.size()>0){
                    for (int i=0;i< this.fileDetail.group_list.size();i++) {
                        MessageFileDetail.GROUP group = this.fileDetail.group_list.get(i);
                        groupNameList.add(getActivity().getString(R.string.group_files,group.group_name));
                        List<MessageFileBean> groupChildList = new ArrayList<>();
                        if(groupFilesList!=null && groupFilesList.size()>0){
                            for(int j=0;j<groupFilesList.size();j++){
                                if(group.group_id == groupFilesList.get(j).group_id){
                                    groupChildList.add(groupFilesList.get(j));
                                }
                            }
                            // Both branches add a list, possibly empty, so every group name has a
                            // matching child list.
                            childFileList.add(groupChildList);
                        }else{
                            childFileList.add(groupChildList);
                        }
                    }
                }
            }
        }

        public TextView getGenericView() {
            // Layout parameters for the ExpandableListView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp_px(48));

            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(lp);
            // Center the text vertically
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Set the text starting position
            textView.setPadding(120, 17, 0, 17);
            return textView;
        }

        @Override
        public int getGroupCount() {
            return groupNameList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childFileList.get(groupPosition).size();
        }

        @Override
        public String getGroup(int groupPosition) {
            return groupNameList.get(groupPosition);
        }

        @Override
        public MessageFileBean getChild(int groupPosition, int childPosition) {
            return childFileList.get(groupPosition).get(childPosition);
        }

        /**
         * Ids are a constant zero and hasStableIds is false, so the list view cannot use ids to
         * track rows across data changes.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Group headers are new TextViews on every call; convertView is not reused for them.
            TextView textView = getGenericView();
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(16);
            textView.setText(getGroup(groupPosition).toString());
            return textView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Child rows are recycled: a new row stores its subviews in a ViewHolder tag, and a
            // reused row reads them back.
            if (convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.message_file_child_item_layout,null);
                viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.file_check_box);
                viewHolder.fileTypeView = (ImageView) convertView.findViewById(R.id.file_type_img);
                viewHolder.fileNameView = (TextView) convertView.findViewById(R.id.file_name_view);
                viewHolder.fileSizeView = (TextView) convertView.findViewById(R.id.file_size_view);
                viewHolder.fileTimeView = (TextView) convertView.findViewById(R.id.file_time_view);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();


            final MessageFileBean file = getChild(groupPosition, childPosition);

            if(file == null)
            {
                convertView = null;
            }else {
                viewHolder.fileTypeView.setImageResource(MessageFileUtils.getFileTypeImageResId(file.file_type_int));
                viewHolder.fileNameView.setText(file.file_name);
                viewHolder.fileSizeView.setText(file.file_size);
                viewHolder.fileTimeView.setText(file.update_time);
                // The checkbox shows whether the file's path is in the fragment's selection map,
                // so files sharing a path share one selection.
                viewHolder.checkbox.setChecked(mSelectedList.containsKey(file.file_path));
                // The listener is replaced on every bind so a recycled row toggles the file it now
                // shows, adding or removing it by path.
                viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mSelectedList.containsKey(file.file_path)){
                            mSelectedList.remove(file.file_path);
                        }else{
                            mSelectedList.put(file.file_path,file);
                        }
                    }
                });
                // The checkbox is then hidden, so the row shows only the type icon, name, size and
                // time.
                viewHolder.checkbox.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for the child-click listener that opens the preview to
            // fire.
            return true;
        }
    }
}
