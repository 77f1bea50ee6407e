package com.beldavio.android.settings.videofile;

/**
 * <p>Description: 选择视频文件夹点击回调接口 </p>
 */

public interface OnChildrenFragmentClickListener {
    /**
     * 视频文件夹路径key
     */
    public static final String FOLDER_KEY = "foler_path";
    /**
     * 视频文件夹点击回调接口
     *
     * @param videoFolderPath 点击文件夹路径
     */
    public void onFolderClick(String videoFolderPath);
}
