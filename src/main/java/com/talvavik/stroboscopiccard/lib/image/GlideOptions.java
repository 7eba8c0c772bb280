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

/**
 * Glide calls applyOptions while building its singleton and registerComponents afterwards, so
 * these settings reach every request in the app.
 */
public class GlideOptions implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // ARGB_8888 uses 4 bytes per pixel; single requests can still ask for RGB_565, as
        // getImageBitmap does.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        String downloadDirectoryPath = Constant.APP_PATH + "/imageCache";
        File file = new File(downloadDirectoryPath);
        LoLog.i("--GlideOptions--apply--");
        // The mkdirs result is only logged; the disk cache is pointed at this path either way.
        if (!file.exists()) {
            boolean mk = file.mkdirs();
            LoLog.i("--创建图片缓存文件夹--" + mk);
        }
        //设置 磁盘缓存大小
        int cacheSize = 500  * 200 * 1000;
        // 500 * 200 * 1000 = 100,000,000 bytes, about 95 MiB, which still fits in an int.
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
