/*
 * Shows the subfolders of the recording save path, taken from RtspRecordManager, as a four-column
 * grid and reports a tapped folder's absolute path to the listener passed to newInstance. onCreate
 * reads the path and fills mFolderList once through loadData before onCreateView builds the grid,
 * so the adapter and the empty-state toggle both read that already sorted list. The list is built
 * only in onCreate, and a tap hands the path back to the listener instead of opening the folder
 * here.
 */
package com.beldavio.android.settings.videofile;

import android.app.Activity;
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
import com.beldavio.android.rtsp.RtspRecordManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>Description: 视频文件夹</p>
 */

public class VideoFolderFragment extends Fragment {
    /**
     * 视频目录适配器
     */
    public  class VideoAdapter  extends RecyclerView.Adapter<Holder>{

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflates against the RecyclerView parent without attaching, so the row's layout
            // params come from the grid.
            return new Holder(LayoutInflater.from(getActivity()).inflate(R.layout.setting_video_folder_item,viewGroup,false));
        }

        /**
         * 点击文件夹，回调文件夹路径
         * @param holder
         * @param position
         */
        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Position indexes mFolderList directly, and getItemCount sizes the adapter from that
            // same list.
            final  File folder = mFolderList.get(position);
            holder.getFolderTextView().setText(folder.getName());
            // The listener goes on the inner layout found by the holder, not the row root; each
            // bind replaces the previous listener, so a recycled row reports the folder it now
            // shows.
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is null when the fragment came from the no-arg constructor, and
                    // then taps do nothing.
                    if(mOnChildrenFragmentClickListener !=null){
                        mOnChildrenFragmentClickListener.onFolderClick(folder.getAbsolutePath());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mFolderList.size();
        }
    }

    /**
     * 视频保存根路径
     */
    private static String mFolderPath;
    private TextView mEmptyView;
    private RecyclerView mFolderRecycleV;
    private List<File> mFolderList;
    /**
     * Set only by the private constructor that newInstance uses; otherwise it stays null.
     */
    private OnChildrenFragmentClickListener mOnChildrenFragmentClickListener;

    /**
     * ViewHoder
     */
    public static class  Holder extends RecyclerView.ViewHolder{
        private ViewGroup itemView;
        private ImageView folderImg;
        private TextView folderText;
        public Holder(View itemView) {
            super(itemView);
            // Views are looked up once here so that binding does not search the row again.
            this.itemView = (ViewGroup)itemView.findViewById(R.id.video_folder_layout);
            this.folderImg = (ImageView)itemView.findViewById(R.id.video_folder_img);
            this.folderText = (TextView)itemView.findViewById(R.id.video_foler_text);
        }

        public ImageView getFolderImgView() {
            return folderImg;
        }

        public TextView getFolderTextView() {
            return folderText;
        }

        public ViewGroup getItemView() {
            return itemView;
        }
    }
    /**
     * 构造方法
     * @param listener 父Fragment点击回调接口
     */
    private VideoFolderFragment(OnChildrenFragmentClickListener listener){
        this.mOnChildrenFragmentClickListener = listener;
    }

    /**
     * 供系统重建Fragment使用的无参构造方法
     */
    public VideoFolderFragment(){
    }

    /**
     * 创建VideoFolderFragment对象
     * @param listener 父Fragment点击回调接口
     * @return VideoFolderFragment对象
     */
    public static VideoFolderFragment newInstance(OnChildrenFragmentClickListener listener){
        return new VideoFolderFragment(listener);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path must be read before loadData, which builds a File from it.
        mFolderPath= RtspRecordManager.getInstance().getFileSavePath();
        loadData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_video_folder_layout,container,false);
        this.mEmptyView = (TextView)rootView.findViewById(R.id.empty_text_view);
        this.mFolderRecycleV = (RecyclerView)rootView.findViewById(R.id.video_folder_recycle_view);
        // Four columns with rows scrolling vertically; the adapter set next reads mFolderList,
        // which onCreate has already filled.
        this.mFolderRecycleV.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        this.mFolderRecycleV.setAdapter(new VideoFolderFragment.VideoAdapter());
        // Runs only after both views are found, since it toggles both of them.
        initEmptyView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * VideoFolderFragment数据显示状态
     */
    private void initEmptyView(){
        // The empty state covers a missing or non-directory save path as well as a directory with
        // no entries, since loadData leaves the list empty in all of those cases.
        if(mFolderList !=null && !mFolderList.isEmpty()){
            mEmptyView.setVisibility(View.GONE);
            mFolderRecycleV.setVisibility(View.VISIBLE);
        }else{
            mEmptyView.setVisibility(View.VISIBLE);
            mFolderRecycleV.setVisibility(View.GONE);
        }
    }

    /**
     * 在此文件夹下面扫描视频文件夹
     */
    private void loadData() {
        File  file = new File(mFolderPath);
        // A fresh list on each call, so a reload never keeps stale entries.
        mFolderList= new ArrayList<>();
        if(file.exists() && file.isDirectory()){
            // listFiles can still return null on an I/O error after the checks, hence the null
            // test; files and folders alike are kept.
            File[] files = file.listFiles();
            if(files != null){
                mFolderList.addAll(Arrays.asList(files));
            }
        }
        // 降序排列
        Collections.sort(mFolderList, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // The arguments are swapped to give descending, case-insensitive name order: names
                // a, B, c come out as c, B, a.
                return rhs.getName().compareToIgnoreCase(lhs.getName());
            }
        });
    }

}
