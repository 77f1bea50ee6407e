/*
 * Shows images in ImageViews from a memory cache, or else shows a placeholder and loads them on a
 * five-thread pool. mImageViews records the latest image name asked for each view. Workers check
 * it before and after loading, and again on the UI thread, so a recycled view never gets a stale
 * picture. PhotosLoader fetches through readBitmapFromServerOrLocal, rounds the result and caches
 * it under the image name. It then posts a BitmapDisplayer to the view's Activity. clearCache
 * empties the cache, sparing listed keys, and stops the pool.
 */
package com.beldavio.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.beldavio.android.AppConstants;
import com.beldavio.android.AppVariables;
import com.beldavio.android.R;
import com.beldavio.android.api.downloadupload.DownloadFilesUtils;
import com.beldavio.android.logs.DevLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    public static final String TAG = "[EASIIO]ImageLoader";

    /**
     * The type is fixed at construction. It picks the size and placeholder in init, and only
     * TYPE_COMPANY_AVATAR makes readBitmapFromServerOrLocal fetch anything.
     */
    public static final int TYPE_MESSAGE_IMAGE = 0;
    public static final int TYPE_NATIVE_CONTACT_PHOTO = 1;
    public static final int TYPE_COMPANY_AVATAR = 2;
    public static final int TYPE_CONFERENCE_MEMBER_HEAD = 3;
    public static final int TYPE_VOICE_MAIL_HEAD = 4;
    public static final int TYPE_EASIIO_FRIENDS = 5;

    /**
     * Keyed by image name. The keys match the values in mImageViews, a weak map, so entries go
     * away when a view is collected.
     */
    private MemoryCache mMemoryCache = new MemoryCache();
    // Map <ImageView, ImageName>
    private Map<ImageView, String> mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Created in the constructor after init, and shut down by clearCache.
     */
    private ExecutorService mExecutorService;
    private Context mContext;
    private String mUserId;

    /**
     * Set to AppConstants.AVATAR_WIDTH_HEIGHT by init for types 1 to 5; for TYPE_MESSAGE_IMAGE or
     * any other value they stay 0.
     */
    private int mWidth;
    private int mHeight;

    private int mType;

    /**
     * init replaces this with the contact placeholder for avatar types. BitmapDisplayer also uses
     * it when a load returns null.
     */
    private int default_image_res_id = R.drawable.bg_default_bizcard;

    public ImageLoader(Context context, int type) {
        mContext = context;
        // The current id is read once. Overloads without a createUserId later pass it through
        // String.valueOf, which turns null into the text "null".
        mUserId = AppVariables.getCurrentEasiioId();
        mType = type;
        init();
        mExecutorService = Executors.newFixedThreadPool(5);
    }

    private void init() {
        if ((mType == TYPE_NATIVE_CONTACT_PHOTO) || (mType == TYPE_COMPANY_AVATAR) || (mType == TYPE_CONFERENCE_MEMBER_HEAD) || (mType == TYPE_VOICE_MAIL_HEAD) || (mType == TYPE_EASIIO_FRIENDS)) {
            mWidth = AppConstants.AVATAR_WIDTH_HEIGHT;
            mHeight = AppConstants.AVATAR_WIDTH_HEIGHT;
            default_image_res_id = R.drawable.icon_contact_list_default_photo;
        }
    }

    /**
     * The view is registered before the cache lookup, so even a cache hit outdates any load still
     * pending for this view. On a miss the load is queued and the placeholder shows until
     * BitmapDisplayer replaces it.
     */
    public void displayImage(String createUserId, String imageName, ImageView imageView) {
        mImageViews.put(imageView, imageName);
        Bitmap bitmap = mMemoryCache.get(imageName);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            queuePhoto(createUserId, imageName, imageView);
            imageView.setImageResource(default_image_res_id);
        }
    }

    public void displayImage(String imageName, ImageView imageView) {
        mImageViews.put(imageView, imageName);
        Bitmap bitmap = mMemoryCache.get(imageName);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            queuePhoto(String.valueOf(mUserId), imageName, imageView);
            imageView.setImageResource(default_image_res_id);
        }
    }

    /**
     * The caller's bitmap is only the interim picture. If the load yields null, BitmapDisplayer
     * still falls back to default_image_res_id.
     */
    public void displayImage(String imageName, ImageView imageView, Bitmap deafaulBitmap) {
        mImageViews.put(imageView, imageName);
        Bitmap bitmap = mMemoryCache.get(imageName);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            queuePhoto(String.valueOf(mUserId), imageName, imageView);
            imageView.setImageBitmap(deafaulBitmap);
        }
    }

    /**
     * isGroup picks the group-card placeholder now, and travels in PhotoToLoad so a null load
     * shows the same placeholder.
     */
    public void displayImage(boolean isGroup, String imageName, ImageView imageView) {
        mImageViews.put(imageView, imageName);
        Bitmap bitmap = mMemoryCache.get(imageName);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            queuePhoto(isGroup, String.valueOf(mUserId), imageName, imageView);
            imageView.setImageResource(isGroup ? R.drawable.icon_bizcard_top_group_cards : default_image_res_id);
        }
    }

    public void displayImage(boolean isGroup, String imageName, ImageView imageView, Bitmap deafaulBitmap) {
        mImageViews.put(imageView, imageName);
        Bitmap bitmap = mMemoryCache.get(imageName);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            queuePhoto(isGroup, String.valueOf(mUserId), imageName, imageView);
            imageView.setImageBitmap(deafaulBitmap);
        }
    }

    private void queuePhoto(String createUserId, String imageName, ImageView imageView) {

        PhotoToLoad p = new PhotoToLoad(createUserId, imageName, imageView);
        mExecutorService.submit(new PhotosLoader(p));
    }

    private void queuePhoto(boolean isGroup, String createUserId, String imageName, ImageView imageView) {

        PhotoToLoad p = new PhotoToLoad(isGroup, createUserId, imageName, imageView);
        mExecutorService.submit(new PhotosLoader(p));
    }

    /**
     * Gives a bitmap only when the name is non-empty, mType is TYPE_COMPANY_AVATAR and the
     * download returns non-null. Every other case returns null.
     */
    private Bitmap readBitmapFromServerOrLocal(String createUserId, String image) {
        DevLog.d(TAG, "readBitmapFromServerOrLocal, image : " + image);
        if (!TextUtils.isEmpty(image)) {
            Bitmap bitmap = null;
            Bitmap bitmapRound = null;
            if (mType == TYPE_COMPANY_AVATAR) {
                bitmap = DownloadFilesUtils.getCompanyUserHeadImage(mContext, createUserId, image);
                if (bitmap != null) {
                    bitmapRound = BitmapUtils.toRoundBitmap(bitmap);
                }
            }
            return bitmapRound;
        }
        return null;
    }

    /**
     * True when the view's latest registered name differs from the task's, or the view has no
     * entry. For example, a view asked for "a.png" and then "b.png" makes the "a.png" task return
     * true and quit.
     */
    private boolean imageViewReused(PhotoToLoad photoToLoad) {
        String tag = mImageViews.get(photoToLoad.imageView);
        if (tag == null || !tag.equals(photoToLoad.imageName)) {
            return true;
        }
        return false;
    }

    //Used to display bitmap in the UI thread
    private class BitmapDisplayer implements ImageLoaderRunnable {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;
        String mTag;

        public BitmapDisplayer(Bitmap b, PhotoToLoad p) {
            bitmap = b;
            photoToLoad = p;
            mTag = "BitmapDisplayer" + " : " + p.imageName;
        }

        @Override
        public void run() {
            // Checked again on the UI thread, because displayImage may have retargeted the view
            // after this task was posted.
            if (imageViewReused(photoToLoad)) {
                return;
            }
            if (bitmap != null) {
                photoToLoad.imageView.setImageBitmap(bitmap);
            } else {
                photoToLoad.imageView.setImageResource(photoToLoad.isGroup ? R.drawable.icon_bizcard_top_group_cards : default_image_res_id);
            }
        }

        @Override
        public String getTAG() {
            return mTag;
        }
    }

    //Task for the queue
    private class PhotosLoader implements ImageLoaderRunnable {
        PhotoToLoad photoToLoad;

        String mTag;

        PhotosLoader(PhotoToLoad photoToLoad) {
            this.photoToLoad = photoToLoad;
            mTag = "PhotosLoader" + " : " + photoToLoad.imageName;
        }

        @Override
        public void run() {
            // Skips the download when the view already wants a different image.
            if (imageViewReused(photoToLoad)) {
                return;
            }

            Bitmap bmp = readBitmapFromServerOrLocal(photoToLoad.createUserId, photoToLoad.imageName);
            Bitmap bmpRound = BitmapUtils.toRoundBitmap(bmp);
            // Cached under the image name, so the next displayImage for that name is a hit and
            // queues nothing.
            mMemoryCache.put(photoToLoad.imageName, bmpRound);

            // The download may be slow, so the view is checked again before a UI task is posted.
            if (imageViewReused(photoToLoad)) {
                return;
            }

            BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
            // The view's context must be an Activity, or the cast throws. runOnUiThread is needed
            // because views may only be changed on the UI thread.
            Activity a = (Activity) photoToLoad
                    .imageView.getContext();
            a.runOnUiThread(bd);
        }

        @Override
        public String getTAG() {
            return mTag;
        }
    }

    /**
     * Carries one request from displayImage to the workers. The constructor without a flag sets
     * isGroup to false.
     */
    private class PhotoToLoad {
        public String createUserId;
        public String imageName;
        public ImageView imageView;
        public boolean isGroup;

        public PhotoToLoad(String create_user_id, String image_name, ImageView image_view) {
            createUserId = create_user_id;
            imageName = image_name;
            imageView = image_view;
            isGroup = false;
        }

        public PhotoToLoad(boolean is_group, String create_user_id, String image_name, ImageView image_view) {
            createUserId = create_user_id;
            imageName = image_name;
            imageView = image_view;
            isGroup = is_group;
        }
    }

    /**
     * Reads the cache only and never starts a load; it returns null on a miss.
     */
    public Bitmap getBitmapFromCache(String keyName)
    {
        return this.mMemoryCache.get(keyName);
    }

    /**
     * Clears the memory cache except the listed keys and shuts the pool down. A fresh pool
     * replaces it, so later loads still run.
     */
    public void clearCache(List<String> exceptKeyList) {
        mMemoryCache.clear(exceptKeyList);

        // shutdownNow interrupts running tasks and returns the queued ones that never started,
        // which are logged by tag. A task that is not an ImageLoaderRunnable fails the cast and is
        // logged with toString.
        List<Runnable> tasks = mExecutorService.shutdownNow();
        if ((tasks != null) && (tasks.size() > 0)) {
            for (Runnable task : tasks) {
                try {
                    ImageLoaderRunnable runnable = (ImageLoaderRunnable) task;
                    DevLog.w(TAG, "shutdown runnable : " + runnable.getTAG());
                } catch (Exception e) {
                    DevLog.w(TAG, "shutdown runnable : " + task.toString());
                }
            }
        }
    }

    /**
     * Adds a tag naming the image, so clearCache can log which loads it dropped.
     */
    private interface ImageLoaderRunnable extends Runnable {
        String getTAG();
    }
}
