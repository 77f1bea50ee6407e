package com.beldavio.android.utils;

import android.graphics.Bitmap;

import com.beldavio.android.logs.DevLog;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory bitmap cache for ImageLoader, keyed by image name. It keeps the most recently used
 * bitmaps within a quarter of the heap and drops the least recently used ones beyond that. A null
 * bitmap may be stored; it takes no room.
 */
public class MemoryCache {

    private static final String TAG = "[EASIIO]MemoryCache";

    /** Access-ordered, so iteration starts at the least recently used entry. */
    private final Map<String, Bitmap> mCache =
            Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true));

    private long mSize = 0;

    private final long mLimit = Runtime.getRuntime().maxMemory() / 4;

    public Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        return mCache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key == null) {
            return;
        }
        synchronized (mCache) {
            Bitmap old = mCache.put(key, bitmap);
            mSize -= sizeOf(old);
            mSize += sizeOf(bitmap);
            trimToLimit();
        }
    }

    /**
     * Removes every entry except those whose keys are in exceptKeys; a null list removes all.
     * Bitmaps are not recycled, as views may still show them.
     */
    public void clear(List<String> exceptKeys) {
        synchronized (mCache) {
            Iterator<Map.Entry<String, Bitmap>> it = mCache.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Bitmap> entry = it.next();
                if (exceptKeys == null || !exceptKeys.contains(entry.getKey())) {
                    mSize -= sizeOf(entry.getValue());
                    it.remove();
                }
            }
        }
    }

    private void trimToLimit() {
        if (mSize <= mLimit) {
            return;
        }
        Iterator<Map.Entry<String, Bitmap>> it = mCache.entrySet().iterator();
        while (mSize > mLimit && it.hasNext()) {
            Map.Entry<String, Bitmap> entry = it.next();
            mSize -= sizeOf(entry.getValue());
            it.remove();
        }
        DevLog.d(TAG, "trimmed to " + mSize + " bytes, " + mCache.size() + " entries");
    }

    private static long sizeOf(Bitmap bitmap) {
        return bitmap == null ? 0 : (long) bitmap.getRowBytes() * bitmap.getHeight();
    }
}
