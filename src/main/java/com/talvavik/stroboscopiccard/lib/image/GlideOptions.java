/*
 * Configures Glide when this module is applied: bitmaps decode as ARGB_8888, the disk cache lives
 * in an imageCache folder under Constant.APP_PATH with a fixed byte cap, and GlideUrl models are
 * loaded into InputStreams by the HttpUrlGlideUrlLoader factory.
 */
package com.talvavik.stroboscopiccard.lib.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.stream.HttpUrlGlideUrlLoader;
import com.bumptech.glide.module.GlideModule;
import com.talvavik.stroboscopiccard.global.Constant;
import com.talvavik.stroboscopiccard.lib.util.LoLog;

import java.io.File;
import java.io.InputStream;

public class GlideOptions implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        String downloadDirectoryPath = Constant.APP_PATH + "/imageCache";
        File file = new File(downloadDirectoryPath);
        LoLog.i("--GlideOptions--apply--");
        // The folder is created ahead of time, and the mkdirs result is only logged, so a failure
        // does not stop the rest of the setup.
        if (!file.exists()) {
            boolean mk = file.mkdirs();
            LoLog.i("--创建图片缓存文件夹--" + mk);
        }
        //设置 磁盘缓存大小
        int cacheSize = 500  * 200 * 1000;
        // The size is in bytes: 500 * 200 * 1000 = 100,000,000, about 95 MiB.
        builder.setDiskCache(new DiskLruCacheFactory(downloadDirectoryPath, cacheSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        LoLog.i("--registerComponents--apply--");
        //注册GlideUrl的 HttpUrlConnection 加载器
        glide.register(GlideUrl.class, InputStream.class,
                new HttpUrlGlideUrlLoader.Factory());
    }
}
