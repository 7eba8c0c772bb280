/*
 * Empties the app's internal cache, external cache, database and image cache directories. Each
 * public method resolves one directory and hands it to a single recursive helper, which deletes
 * everything inside it but leaves the directory itself in place.
 */
package com.talvavik.stroboscopiccard.lib.util;

import android.content.Context;
import android.os.Environment;

import com.talvavik.stroboscopiccard.global.Constant;

import java.io.File;

/**
 * 清除本应用的缓存数据
 */

public class DataCleanManager {

    private DataCleanManager() {
    }

    /**
     * 清除内部缓存 /data/data/包名/cache
     */
    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    /**
     * 清除外部缓存 /mnt/sdcard/android/data/包名/cache
     */
    public static void cleanExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    /**
     * 清除数据库 /data/data/包名/databases
     */
    public static void cleanDatabases(Context context) {
        // getDatabasePath returns a path inside the database directory, so its parent is that
        // directory; the named file never has to exist.
        deleteFilesByDirectory(context.getDatabasePath("x").getParentFile());
    }

    /**
     * 清除图片缓存（GlideOptions的磁盘缓存目录）
     */
    public static void cleanImageCache() {
        if (Constant.APP_PATH != null) {
            deleteFilesByDirectory(new File(Constant.APP_PATH + "/imageCache"));
        }
    }

    private static void deleteFilesByDirectory(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // A directory is emptied before its own delete, because File.delete fails on a
            // non-empty directory. Failed deletes are ignored, so such files simply remain.
            if (file.isDirectory()) {
                deleteFilesByDirectory(file);
            }
            file.delete();
        }
    }
}
