/*
 * Frame layout that stacks a full-size camera preview surface under a dimming overlay with a
 * clear, white-framed window in the middle. The surface callbacks drive CameraHelper. On creation
 * the camera opens, rotated 90 degrees in portrait and 0 otherwise, and saves pictures to the app
 * cache directory. On destruction the camera is released. setMaskSize changes the window's size
 * and redraws the overlay.
 */
package com.talvavik.stroboscopiccard.widgets.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 相机预览：SurfaceView创建时打开相机，上面盖一层中间留出取景框的遮罩
 */

public class MaskSurfaceView extends FrameLayout {

    private MaskView mMaskView;

    public MaskSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                // Rotation depends only on the current configuration, not on the camera sensor's
                // orientation.
                CameraHelper.getInstance().openCamera(holder, portrait ? 90 : 0, getContext().getCacheDir());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                CameraHelper.getInstance().releaseCamera();
            }
        });
        mMaskView = new MaskView(context);
        // The mask is added after the surface, so it is drawn over the preview.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mMaskView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置取景框大小（像素），超出视图时按视图大小截取
     */
    public void setMaskSize(int width, int height) {
        mMaskView.maskWidth = width;
        mMaskView.maskHeight = height;
        mMaskView.invalidate();
    }

    private static class MaskView extends View {
        int maskWidth;
        int maskHeight;
        private Paint mShadePaint = new Paint();
        private Paint mFramePaint = new Paint();

        MaskView(Context context) {
            super(context);
            mShadePaint.setColor(0x99000000);
            mFramePaint.setColor(Color.WHITE);
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setStrokeWidth(4);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            // Clamping keeps the window inside the view. With no size set both values are 0, and
            // the whole view is shaded.
            int mw = Math.min(maskWidth, w);
            int mh = Math.min(maskHeight, h);
            int left = (w - mw) / 2;
            int top = (h - mh) / 2;
            // Four rectangles shade the areas above, below, left and right of the window. For
            // example, a 1080x1920 view with a 900x600 window gives left 90 and top 660. The
            // window itself is left unpainted so the preview shows through.
            canvas.drawRect(0, 0, w, top, mShadePaint);
            canvas.drawRect(0, top + mh, w, h, mShadePaint);
            canvas.drawRect(0, top, left, top + mh, mShadePaint);
            canvas.drawRect(left + mw, top, w, top + mh, mShadePaint);
            canvas.drawRect(left, top, left + mw, top + mh, mFramePaint);
        }
    }
}
