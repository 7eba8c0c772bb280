/*
 * Process-wide holder of one android.hardware.Camera. openCamera releases any earlier camera,
 * opens the default one and starts the preview on the given surface; releaseCamera undoes this.
 * tackPicture captures a JPEG and writes it to a timestamped file in the directory passed at open
 * time. It then restarts the preview and reports success and the path through the callback.
 */
package com.talvavik.stroboscopiccard.widgets.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.talvavik.stroboscopiccard.lib.util.LoLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 相机操作：MaskSurfaceView打开相机并预览，tackPicture拍照并把JPEG写入文件
 */

public class CameraHelper {

    private static CameraHelper sInstance = new CameraHelper();
    private Camera mCamera;
    private File mPictureDir;

    private CameraHelper() {
    }

    public static CameraHelper getInstance() {
        return sInstance;
    }

    /**
     * 打开相机并在holder上预览
     *
     * @param pictureDir 照片保存的目录
     */
    void openCamera(SurfaceHolder holder, int displayOrientation, File pictureDir) {
        mPictureDir = pictureDir;
        try {
            // Releasing first lets a new surface reopen the camera without the previous instance
            // still being held.
            releaseCamera();
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            mCamera = Camera.open();
            if (mCamera == null) {
                return;
            }
            mCamera.setDisplayOrientation(displayOrientation);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            LoLog.e("打开相机失败:" + e.getMessage());
            // On failure the camera is released, so mCamera becomes null and a later capture
            // reports failure at once.
            releaseCamera();
        }
    }

    void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 拍照，结果通过callback返回：是否成功和照片路径
     */
    public void tackPicture(final OnCaptureCallback callback) {
        if (mCamera == null) {
            callback.onCapture(false, null);
            return;
        }
        try {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    String path = savePicture(data);
                    if (mCamera != null) {
                        // The preview stops after a picture is taken, so it is restarted here.
                        // mCamera is checked because it may have been released before this
                        // callback ran.
                        mCamera.startPreview();
                    }
                    callback.onCapture(path != null, path);
                }
            });
        } catch (Exception e) {
            LoLog.e("拍照失败:" + e.getMessage());
            callback.onCapture(false, null);
        }
    }

    private String savePicture(byte[] data) {
        if (data == null || data.length == 0 || mPictureDir == null) {
            return null;
        }
        File file = new File(mPictureDir, "card_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
            return file.getAbsolutePath();
        } catch (Exception e) {
            LoLog.e("保存照片失败:" + e.getMessage());
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
