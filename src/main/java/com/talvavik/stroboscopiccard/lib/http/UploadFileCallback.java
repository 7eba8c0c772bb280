/*
 * Receives uploadFile's outcome: response text, progress updates, or a failure with no details.
 */
package com.talvavik.stroboscopiccard.lib.http;

public interface UploadFileCallback {
    void onStringResult(String s);
    void onUploadProgress(long currentSize, long totalSize, float progress, long networkSpeed);
    void onStringError();
}
