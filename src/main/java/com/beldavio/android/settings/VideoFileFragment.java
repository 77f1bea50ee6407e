/*
 * Hosts a video file browser whose pages are swapped into video_content_layout through the
 * activity's support fragment manager. The folder page is placed first; a folder click hides it
 * and adds a list page carrying the folder path, and the settings button swaps in the settings
 * page. Back-key presses arrive through onKeyDown, which returns to the folder page from either of
 * the other pages and reports whether it consumed the key.
 */
package com.beldavio.android.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.settings.videofile.OnChildrenFragmentClickListener;
import com.beldavio.android.settings.videofile.VideoFolderFragment;
import com.beldavio.android.settings.videofile.VideoListFragment;
import com.beldavio.android.settings.videofile.VideoSettingFragment;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;

public class VideoFileFragment extends MenuFragment implements OnChildrenFragmentClickListener, OnKeyDownFragment {
    private static final String TAG = ConfApp.getTagPrefix() + VideoFileFragment.class.getName();

    public static String getKey(){
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    private ViewGroup mVideoLayoutContainer;
    private ViewGroup mTitleLayout;
    private Button mFileSettingButton;
    /**
     * Created in onCreateView and never cleared, so onKeyDown relies on it being set.
     */
    private VideoFolderFragment mVideoFolderFragment;
    /**
     * The most recent list page; null until the first folder click and replaced on each one.
     */
    private VideoListFragment mVideoListFragment;
    /**
     * Built on first use and reused on later visits to the settings page.
     */
    private VideoSettingFragment mVideoSettingFragment;

    private String mAdapterKey;

    public static VideoFileFragment newInstance (String adapterKey){
        VideoFileFragment instance = new VideoFileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_FRAGMENT_ADAPTER_KEY", adapterKey);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevLog.i(TAG, "onCreate");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.i(TAG, "onCreateView");
        mAdapterKey = getArguments().getString("EXTRA_FRAGMENT_ADAPTER_KEY");
        View rootView = inflater.inflate(R.layout.setting_video_file_layout, container, false);
        mVideoLayoutContainer = (ViewGroup) rootView.findViewById(R.id.video_content_layout);
        mVideoLayoutContainer = (ViewGroup) rootView.findViewById(R.id.content_layout);
        mTitleLayout = (ViewGroup) rootView.findViewById(R.id.title_layout);
        mFileSettingButton = (Button) rootView.findViewById(R.id.video_file_setting_button);
        // The folder page must be set up before any click or key can reach onFolderClick or
        // onKeyDown.
        initFolderFragment();
        bindView();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DevLog.i(TAG, "onViewCreated");
    }


    @Override
    public void onResume() {
        super.onResume();
        DevLog.i(TAG, "onResume");
        // Runs on every resume, so the title bar cannot take focus even if something made it
        // focusable.
        mTitleLayout.setFocusable(false);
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
     * A replace clears whatever the container held, so recreating the view starts again at the
     * folder page.
     */
    public void initFolderFragment() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        mVideoFolderFragment = VideoFolderFragment.newInstance(this);
        ft.replace(R.id.video_content_layout, mVideoFolderFragment);
        ft.commit();
    }

    public void bindView() {

        mFileSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingFragment();
            }
        });
    }

    /**
     * A replace, not an add, so the folder or list page is removed from the container; back then
     * has to put the folder page back with another replace.
     */
    public void showSettingFragment() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if (mVideoSettingFragment == null) {
            mVideoSettingFragment = VideoSettingFragment.newInstanbce();
        }
        ft.replace(R.id.video_content_layout, mVideoSettingFragment);
        ft.commit();
    }

    @Override
    public void onFolderClick(String folder) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.hide(mVideoFolderFragment);
        mVideoListFragment = VideoListFragment.newInstance();
        Bundle bundle = new Bundle();
        // The key is spelled "foler_path"; the list page must read the same spelling.
        bundle.putString("foler_path", folder);
        mVideoListFragment.setArguments(bundle);
        ft.add(R.id.video_content_layout, mVideoListFragment);
        ft.commit();
    }

    /**
     * Only a BACK key on ACTION_DOWN is handled, with the folder page checked first: false on that
     * page lets the caller go back further, while true means the press moved back to the folder
     * page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if(mVideoFolderFragment.isVisible()){
                    return false;
                }else if(mVideoListFragment!=null && mVideoListFragment.isVisible()){
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    // The list page is discarded, not hidden, so each folder click builds a fresh
                    // one.
                    ft.remove(mVideoListFragment);
                    ft.show(mVideoFolderFragment);
                    ft.commit();
                    return true;
                }else if(mVideoSettingFragment!=null && mVideoSettingFragment.isVisible()){
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.video_content_layout, mVideoFolderFragment);
                    ft.commit();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void getFocus() {
        if(mVideoLayoutContainer!=null){
            mVideoLayoutContainer.requestFocus();
        }
    }

}
