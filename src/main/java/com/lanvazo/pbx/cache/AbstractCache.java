/*
 * Base for file-backed caches. The constructor asks FileUtil for the external cache directory,
 * sets a one-hour expiry and creates that directory if it is missing. Subclasses build file paths
 * from getCacheDir() and call checkExpire() to learn whether a cache file is older than the
 * expiry.
 */
package com.lanvazo.pbx.cache;

import android.text.TextUtils;

import com.lanvazo.pbx.PBXApplication;
import com.lanvazo.pbx.util.FileUtil;

import java.io.File;

/**
 * @ClassName: AbstractCache
 */
public abstract class AbstractCache {
    /**
     * Default expiry in milliseconds: 1000 * 60 * 60 = 3,600,000, which is one hour.
     */
    private static long DEFAULT_EXPIRTE = (1000 * 60 * 60L);// 1 hour
    /**
     * Static, so it is shared by every cache instance, and each constructor call assigns it again.
     */
    private static String mCacheDir;
    private long mExpire;

    public AbstractCache() {
        mCacheDir = FileUtil.getExternalCacheDir(PBXApplication.getContextEasiio());
        mExpire = DEFAULT_EXPIRTE;
        initCache();
    }

    /**
     * 初始化
     */
    protected void initCache() {
        // No directory is created when FileUtil returned an empty or null path.
        if (!TextUtils.isEmpty(mCacheDir)) {
            File f = new File(mCacheDir);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
    }

    public String getCacheDir() {
        // The trailing separator lets subclasses append a file name directly.
        return mCacheDir + File.separator;
    }

    /**
     * 设置超时时间
     *
     * @param lexpire
     */
    public void setExpire(long lexpire) {
        mExpire = lexpire;
    }

    public long getExpire() {
        return mExpire;
    }

    /**
     * 检查是否超时
     *
     * @param key 缓存文件路径
     * @return true为已经超时,false为未超时
     */
    public boolean checkExpire(String key) {
        // Starts as expired, so an empty key or a missing file also counts as expired.
        boolean flag = true;
        if (!TextUtils.isEmpty(key)) {
            File file = new File(key);
            if (file.exists()) {
                long curr = System.currentTimeMillis();
                long time = curr - file.lastModified();
                // Example: a file last modified 30 minutes ago gives 1,800,000, which is not above
                // 3,600,000, so the result is false (not expired).
                if (time > mExpire) {
                    flag = true;
                } else {
                    flag = false;
                }
            }
        }
        return flag;
    }

}
