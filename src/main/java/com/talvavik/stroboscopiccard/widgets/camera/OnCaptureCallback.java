/*
 * Callback contract that reports whether a photo capture succeeded, along with a path string.
 */
package com.talvavik.stroboscopiccard.widgets.camera;

public interface OnCaptureCallback {

    /**
     * 拍照完成
     */
    public void onCapture(boolean success, String path);
}
