/*
 * Static helpers that start Glide requests for an ImageView or for a bare Bitmap. Each view loader
 * first checks that the view is non-null, then builds a request bound to the given Activity,
 * Fragment or Context and caches it on disk with DiskCacheStrategy.ALL. Most view loaders also set
 * a placeholder and an error image. getImageBitmap and getImage instead load into a SimpleTarget
 * and report the outcome through the nested OnGetBitmap callback, so the caller gets the Bitmap
 * asynchronously rather than as a return value.
 */
package com.talvavik.stroboscopiccard.lib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.lib.util.GlideRoundTransform;
import com.talvavik.stroboscopiccard.lib.util.LoLog;

import java.lang.ref.WeakReference;

/**
 * 图片加载类
 */

public class ImageLoader {


    /**
     * 使用activity 加载图片
     *
     * @param url       地址
     * @param mActivity activity
     * @param imageView 控件
     */
    public static void loadImage(String url, AppCompatActivity mActivity, ImageView imageView) {
        // The WeakReference is read back at once while the parameter still holds the view, so
        // get() yields imageView itself and the check below only skips a null view; every view
        // loader repeats this pattern.
        WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>(imageView);
        ImageView cacheView = imageViewWeakReference.get();
        if (cacheView!=null){
            // Parses url into a Uri and uses the launcher icon as both placeholder and error
            // image; centerCrop scales the image to fill the view, and dontAnimate shows it
            // without a transition.
            Glide.with(mActivity).load(Uri.parse(url))
                    .asBitmap()
                    .centerCrop()
                    .error(R.mipmap.ic_launcher)
                    .placeholder(R.mipmap.ic_launcher)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(cacheView);
        }

    }
    /**
     * 使用Fragment 加载图片
     *
     * @param url         地址
     * @param mFragment mFragment
     * @param imageView   控件
     */
    public static void loadImage(String url, Fragment mFragment, ImageView imageView) {
        WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>(imageView);
        ImageView cacheView = imageViewWeakReference.get();
        if (cacheView!=null){
            // Only bitmap decoding, no animation and full disk caching are set; no placeholder,
            // error image or crop is given.
            Glide.with(mFragment).load(url)
                    .asBitmap()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }

    }

    /**
     * 使用activity 加载图片
     *
     * @param url        地址
     * @param mActivity  activity
     * @param imageView  控件
     * @param errorResId 错误的 Res id
     */
    public static void loadImage(String url, AppCompatActivity mActivity, ImageView imageView, int errorResId) {
        WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>(imageView);
        ImageView cacheView = imageViewWeakReference.get();
        if (cacheView!=null){
            LoLog.i("加载图片的地址:" + url);
            // errorResId serves both as the placeholder while loading and as the error image if
            // the load fails.
            Glide.with(mActivity).load(url)
                    .asBitmap()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(errorResId)
                    .error(errorResId)
                    .into(imageView);
        }

    }
    /**
     * 使用Context 加载图片
     *
     * @param url        地址
     * @param mContext  mContext
     * @param imageView  控件
     * @param errorResId 错误的 Res id
     */
    public static void loadImage(String url, Context mContext, ImageView imageView, int errorResId) {
        WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>(imageView);
        ImageView cacheView = imageViewWeakReference.get();
        if (cacheView!=null){
            LoLog.i("加载图片的地址:" + url);
            // Same request as the Activity overload, but Glide.with(Context) takes its lifecycle
            // from whatever Context is passed, so an application context keeps the request alive
            // beyond any one screen.
            Glide.with(mContext).load(url)
                    .asBitmap()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(errorResId)
                    .error(errorResId)
                    .into(imageView);
        }


    }


    /**
     * 使用activity 加载图片
     *
     * @param url        地址
     * @param mActivity  activity
     * @param imageView  控件
     * @param errorResId 错误的 Res id
     */
    public static void loadCircularImage(String url, AppCompatActivity mActivity, ImageView imageView, int errorResId) {
        WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>(imageView);
        ImageView cacheView = imageViewWeakReference.get();
        if (cacheView!=null){
            LoLog.i("加载图片的地址:" + url);
            // With no asBitmap, the request loads as a drawable; GlideRoundTransform gets the
            // Activity and 6, the value that loadCircularFragmentImage takes from bitmapRadius.
            Glide.with(mActivity).load(url).transform(new GlideRoundTransform(mActivity, 6)).crossFade()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(errorResId)
                    .error(errorResId)
                    .into(imageView);
        }

    }

    /**
     * 使用Fragment 加载图片
     *
     * @param url        地址
     * @param mFragment  fragment
     * @param imageView  控件
     * @param errorResId 占位图的 Res id
     */
    public static void loadImage(String url, Fragment mFragment, ImageView imageView, int errorResId) {
        WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>(imageView);
        ImageView cacheView = imageViewWeakReference.get();
        if (cacheView!=null){

            // errorResId is used only as the placeholder; this method sets no error image.
            Glide.with(mFragment).load(url)
                    .asBitmap()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(errorResId)
                    .centerCrop()
                    .into(imageView);
        }

    }

    /**
     * 使用Fragment 加载圆形图片
     *
     * @param url        地址
     * @param mFragment  fragment
     * @param imageView  控件
     * @param errorResId 错误的 Res id
     */
    public static void loadCircularFragmentImage(String url, Fragment mFragment, ImageView imageView, int errorResId, int bitmapRadius) {
        WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>(imageView);
        ImageView cacheView = imageViewWeakReference.get();
        if (cacheView!=null){
            LoLog.i("加载图片的地址:" + url);
            // Glide.with(Fragment) needs the fragment to be attached, and getActivity() supplies
            // the transform's context from that same attachment; bitmapRadius is passed through
            // unchanged.
            Glide.with(mFragment).load(url).transform(new GlideRoundTransform(mFragment.getActivity(), bitmapRadius)).crossFade()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(errorResId)
                    .error(errorResId)
                    .into(imageView);
        }

    }


    /**
     * 获取图片的bitmap
     *
     * @param imgUrl    图片的地址
     * @param context   上下文
     * @param errorRsId 加载的默认图片
     * @param listener  返回的 图片
     */
    public static void getImageBitmap(String imgUrl, Context context, final int errorRsId, @NonNull final OnGetBitmap listener) {

        // The request is bound to the given Context's lifecycle and delivers its result to the
        // anonymous SimpleTarget rather than to a view.
        RequestManager glide = Glide.with(context);

        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, which halves memory; errorRsId
        // is set as placeholder and error drawable, but a SimpleTarget only receives these as
        // callback arguments.
        glide.load(Uri.parse(imgUrl)).asBitmap().format(DecodeFormat.PREFER_RGB_565).error(errorRsId).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(errorRsId).

                into(new SimpleTarget<Bitmap>(150, 100) {

                    @Override

                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        LoLog.i("---加载网络bitmap的路径,成功:" + imgUrl);
                        // Success is handed to the listener from Glide's target callback, which
                        // runs on the main thread.
                        listener.onGetBitmap(resource);

                    }

                    @Override
                    //此方法在失败调用
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // super keeps SimpleTarget's default failure handling before the listener
                        // receives the Exception.
                        super.onLoadFailed(e, errorDrawable);
                        LoLog.i("---加载网络bitmap的路径,失败:" + imgUrl);
                        listener.onError(e);
                    }

                });


    }


    /**
     * 获取图片的bitmap
     *
     * @param imgUrl    图片的地址
     * @param context   上下文
     * @param errorRsId 加载的默认图片
     * @param listener  返回的 图片
     */
    public static void getImage(String imgUrl, Context context, final int errorRsId, @NonNull final OnGetBitmap listener) {

        RequestManager glide = Glide.with(context);
        // Same flow as getImageBitmap, but ARGB_8888 keeps alpha at 4 bytes per pixel and the
        // sizeless SimpleTarget asks for the original dimensions, so a 1000 by 800 source yields
        // about 3.2 MB.
        glide.load(Uri.parse(imgUrl)).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).diskCacheStrategy(DiskCacheStrategy.ALL).error(errorRsId).placeholder(errorRsId).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                LoLog.i("---加载网络bitmap的路径,成功:" + imgUrl);
                listener.onGetBitmap(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                LoLog.i("---加载网络bitmap的路径,失败:" + imgUrl);
                listener.onError(e);
            }
        });


    }


/**
 * Callback for getImageBitmap and getImage: onGetBitmap receives the decoded Bitmap on success,
 * and onError receives the Exception Glide reports on failure.
 */
public interface OnGetBitmap {

    //获取图片
    void onGetBitmap(Bitmap bitmap);

    //获取图片失败
    void onError(Exception e);
}
}
