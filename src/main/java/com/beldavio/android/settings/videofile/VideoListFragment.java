/*
 * Lists the .avi files directly inside one folder as a four-column grid and opens a tapped file in
 * the system viewer. onCreate copies the folder path from the arguments, under FOLDER_KEY, into a
 * static field, and loadData then fills mVideoFileList before onCreateView attaches the adapter
 * and sets the empty state. Because the path is static, every instance reads the same value, and
 * an instance created without arguments reuses whatever path an earlier instance stored.
 */
package com.beldavio.android.settings.videofile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldavio.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 扫描视频文件夹中视频文件列表</p>
 */

public class VideoListFragment extends Fragment {

    /** 视频文件列表父文件路径名*/
    private static String PARENT_FOLDER_PATH;

    private RecyclerView mVideoFileRecycleV;
    private TextView mEmptyView;
    private List<File> mVideoFileList;

    /**
     * 视频文件适配器
     */
    class FileAdapter extends RecyclerView.Adapter<Holder>{

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new Holder(LayoutInflater.from(getActivity()).inflate(R.layout.setting_video_list_item,null,false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final File file = mVideoFileList.get(position);
            holder.getNameView().setText(file.getName());
            // Each bind replaces the click listener, so a recycled row opens the file it now
            // shows.
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                            Intent intent =new Intent(Intent.ACTION_VIEW);
                            String type = "video/mp4";
                            Uri  uri = Uri.parse("file://"+file.getAbsolutePath());
                            intent.setDataAndType(uri,type);
                            startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mVideoFileList.size();
        }
    }

    /**
     * ViewHoder
     */
    class  Holder extends RecyclerView.ViewHolder{
        private ViewGroup itemView;
        private ImageView thumbnailImg;
        private TextView nameText;

        public Holder(View itemView) {
            super(itemView);
            // The click target is this inner layout, not the row root.
            this.itemView = (ViewGroup)itemView.findViewById(R.id.video_list_layout);
            this.thumbnailImg = (ImageView)itemView.findViewById(R.id.video_thumbnail_img);
            this.nameText = (TextView)itemView.findViewById(R.id.video_name_text);
        }

        public ViewGroup getItemView() {
            return itemView;
        }

        public ImageView getThumbnailView() {
            return thumbnailImg;
        }

        public TextView getNameView() {
            return nameText;
        }
    }

    /**
     * No-arg constructor that the system needs to recreate the fragment; newInstance sets no
     * arguments, so the folder path has to come through setArguments before onCreate.
     */
    public VideoListFragment(){
    }

    /**
     * 创建VideoListFragment对象
     * @return VideoListFragment对象
     */
    public static VideoListFragment newInstance(){
        return new VideoListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Without arguments the static path is left as it is, either from an earlier instance or
        // still null.
        if(bundle!=null){
            PARENT_FOLDER_PATH = bundle.getString(OnChildrenFragmentClickListener.FOLDER_KEY);
        }
        // Must run after the path is read, because loadData uses PARENT_FOLDER_PATH.
        loadData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_video_list_layout,container,false);
        this.mVideoFileRecycleV = (RecyclerView)rootView.findViewById(R.id.video_list_recycle_view);
        this.mEmptyView = (TextView)rootView.findViewById(R.id.empty_text_view);
        // Four columns; the adapter set next reads mVideoFileList, which onCreate has already
        // built.
        this.mVideoFileRecycleV.setLayoutManager(new StaggeredGridLayoutManager(4,StaggeredGridLayoutManager.VERTICAL));
        this.mVideoFileRecycleV.setAdapter(new FileAdapter());
        initEmptyView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * 初始化emptyView
     */
    public void initEmptyView(){
        // Empty means no path, a missing folder, or a folder with no matching files.
        if(mVideoFileList !=null && !mVideoFileList.isEmpty()){
            mEmptyView.setVisibility(View.GONE);
            mVideoFileRecycleV.setVisibility(View.VISIBLE);
        }else{
            mEmptyView.setVisibility(View.VISIBLE);
            mVideoFileRecycleV.setVisibility(View.GONE);
        }
    }

    /** 加载数据*/
    public void loadData() {
        // A fresh list on each call; with a null path it stays empty.
        mVideoFileList = new ArrayList<File>();
        if(VideoListFragment.PARENT_FOLDER_PATH!=null){
            File file = new File(VideoListFragment.PARENT_FOLDER_PATH);
            // listFiles may still return null on an I/O error, which the next check handles.
            File[] files = file.exists() && file.isDirectory() ? file.listFiles() : null;
            if(files!=null){
                for(File f:files){
                    // The suffix test is case-sensitive and looks only one level deep: clip.avi is
                    // kept, while clip.AVI, clip.mp4 and subfolders are skipped.
                    if(!f.isDirectory() && f.getName().endsWith(".avi")){
                        mVideoFileList.add(f);
                    }
                }
            }
        }
    }
}
