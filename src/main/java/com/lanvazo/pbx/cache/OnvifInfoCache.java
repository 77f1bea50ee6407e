/*
 * Process-wide cache of a string list, held in memory and saved to one file under the cache
 * directory. getCache returns a copy of the list and reloads it from the file when the in-memory
 * list is empty. It returns a new empty list when the file is missing or older than the expiry.
 * putCache replaces the in-memory list and writes it to the file on a new thread. Both methods
 * lock on the instance.
 */
package com.lanvazo.pbx.cache;

import com.lanvazo.pbx.util.FileUtil;
import com.lanvazo.pbx.utils.ConvertUtils;

import java.util.ArrayList;

/**
 * @ClassName: OnvifInfoCache
 */

public class OnvifInfoCache extends AbstractCache implements ICache<ArrayList<String>> {

    private static final String ONVIF_CACHE_KEY = "onvifInfoListCache";
    private String mCacheKey;

    private ArrayList<String> mOnvifInfoList = new ArrayList<>();

    private OnvifInfoCache() {
        // The file name is the hex form of the key string's bytes, appended to the cache directory
        // path.
        mCacheKey = getCacheDir() + ConvertUtils.bytes2HexString(ONVIF_CACHE_KEY.getBytes());
    }


    /**
     * Holder class, so the single instance is created the first time getInstance reads it.
     */
    static class SingleOnvifCache {
        public final static OnvifInfoCache mInstance = new OnvifInfoCache();
    }

    public static OnvifInfoCache getInstance() {
        return OnvifInfoCache.SingleOnvifCache.mInstance;
    }

    @Override
    public synchronized ArrayList<String> getCache() {
        ArrayList<String> ret;
        // An expired or missing file yields a fresh empty list instead of the stored data.
        if (checkExpire(mCacheKey)) {
            ret = new ArrayList<>();
        } else {
            // The disk is read only when memory holds nothing.
            if (mOnvifInfoList == null || mOnvifInfoList.size() == 0) {
                mOnvifInfoList = (ArrayList<String>) FileUtil.restoreObject(mCacheKey);
            }
            // Returns a copy, so callers cannot change the cached list. Returns null when
            // restoreObject gave back null.
            ret = mOnvifInfoList == null ? null : new ArrayList<>(mOnvifInfoList);
        }
        return ret;
    }

    @Override
    public void putCache(ArrayList<String> onvifInfoList) {
        new Thread() {
            @Override
            public void run() {
                synchronized (OnvifInfoCache.this) {
                    // The copy of the caller's list is taken when the thread runs, not when
                    // putCache is called.
                    ArrayList<String> items = new ArrayList<>(onvifInfoList);
                    if (mOnvifInfoList == null) {
                        mOnvifInfoList = new ArrayList<>();
                    }
                    mOnvifInfoList.clear();
                    mOnvifInfoList.addAll(items);
                    // checkExpire later times the age of this same file at mCacheKey.
                    FileUtil.saveObject(mCacheKey, mOnvifInfoList);
                }
            }
        }.start();
    }
}
