/*
 * Takes a card image either from the camera preview through CameraHelper, with the result arriving
 * in onCapture, or from the gallery through onActivityResult. Both paths show the "扫描中..."
 * progress and end in ScanFile, which decodes and scales the image, encodes it to a string and
 * calls Demo_ocr.HttpTest. The Show callback then either returns the scan text and file path to
 * the caller, when cameraflag is 2, or opens ReleaseCardActivity with flag 3. Every outcome hides
 * the progress and finishes this activity.
 */
package com.talvavik.stroboscopiccard.app.homepager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.sdk.Demo_ocr;
import com.talvavik.stroboscopiccard.utils.BitmapReduce;
import com.talvavik.stroboscopiccard.utils.BitmapUtil;
import com.talvavik.stroboscopiccard.widgets.camera.CameraHelper;
import com.talvavik.stroboscopiccard.widgets.camera.MaskSurfaceView;
import com.talvavik.stroboscopiccard.widgets.camera.OnCaptureCallback;

public class CameraActivity extends BaseActivity implements OnCaptureCallback {

    private MaskSurfaceView surfaceview;
    private ImageView ivCamera;
    private TextView tvPhoto;
    /**
     * Request code for the gallery pick; onActivityResult handles only this code.
     */
    protected static final int CHOOSE_PICTURE=20;
    /**
     * From the "cameraflag" extra; it is 0 when no extras arrive. 2 means return the scan to the
     * caller instead of opening ReleaseCardActivity.
     */
    private int cameraflag;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_camera);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        surfaceview = (MaskSurfaceView) findViewById(R.id.surface_view);
        surfaceview.setMaskSize(1000, 610);
        ivCamera = (ImageView) findViewById(R.id.btn_capture);
        tvPhoto = (TextView) findViewById(R.id.tv_photo);

        Intent intent =getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle!=null) {
             cameraflag = bundle.getInt("cameraflag");
        }

        setOnClickSolveShake(tvPhoto, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
             if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    intent.setAction(Intent.ACTION_PICK);
                }
                intent.setType("image/*");
                startActivityForResult(intent, CHOOSE_PICTURE);
            }
        });

        setOnClickSolveShake(ivCamera, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress is hidden later in onCapture's failure branch or in ScanFile's
                // callbacks.
                showProgress(false, "扫描中...");
                CameraHelper.getInstance().tackPicture(CameraActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick shows nothing and leaves the camera screen open.
        if (resultCode == RESULT_OK) {
            showProgress(false, "扫描中...");
            switch (requestCode) {
                case CHOOSE_PICTURE:
                    //打开相册库
                    String userPhotoPath = getPickPhotoPath(this, data);
                    ScanFile(userPhotoPath);
                    break;
            }
        }
    }
    public static String getPickPhotoPath(Activity activity, Intent data) {
        String path = "";
        Uri imageuri = data.getData();
        if (imageuri != null && imageuri.getScheme().compareTo(ContentResolver.SCHEME_FILE) == 0) {
            path = imageuri.toString().replace("file://", "");
            return path;
        }
        if (imageuri != null) {
            String[] proj = {MediaStore.Images.Media.DATA};
            @SuppressWarnings("deprecation")
            Cursor cursor = activity.managedQuery(imageuri, proj, null, null, null);
            // A null cursor gives -1, so the path stays empty and ScanFile then fails to decode
            // it.
            int column_index = cursor == null ? -1 : cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index != -1 && cursor.moveToFirst() && !cursor.isNull(column_index)) {
                path = cursor.getString(column_index);
            }
            return path;
        }
        return path;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onCapture(boolean show, final String filePath) {
        // show true carries the captured file's path; the capture button is hidden while that file
        // is scanned.
        if (show) {
            ivCamera.setVisibility(View.INVISIBLE);

            ScanFile(filePath);

        } else {
            // A failed capture hides the progress, shows a toast and closes the screen rather than
            // letting the user retry here.
            hideProgress();
            ToastUtils.showShortToast("扫描失败..请重新扫描");
            finish();
        }
    }

    private void ScanFile(final String filePath) {
        // filePath must name a decodable image; decodeFile returns null otherwise (as for a gallery
        // item without a file path), and that ends as a failed capture does.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            onCapture(false, filePath);
            return;
        }
        // The compressScale output, not the full-size bitmap, is what gets encoded and sent for
        // OCR.
        Bitmap bitmap1= BitmapReduce.compressScale(bitmap);
        String stringdata= BitmapUtil.bitmapToString(bitmap1);
        Demo_ocr.HttpTest(stringdata);
        Demo_ocr demo_ocr=new Demo_ocr();
        demo_ocr.setShow(new Demo_ocr.Show() {
            @Override
            public void showdata(String message) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("scanmessage", message);
                bundle.putString("filePath",filePath);

                // With cameraflag 2 the caller gets scanmessage and filePath as the result. Any
                // other value adds flag 3 and starts ReleaseCardActivity with the same bundle.
                if (cameraflag==2) {
                    intent.putExtras(bundle);
                    setResult(RESULT_OK,intent);
                }else {
                bundle.putInt("flag",3);
                intent.putExtras(bundle);
                startActivity(ReleaseCardActivity.class,bundle);
                }
                hideProgress();
                // Both branches close this screen once the scan text has been handed on.
                finish();
            }
            @Override
            public void showError() {
                // An OCR error ends like a failed capture: progress hidden, a toast, then finish.
                hideProgress();
                ToastUtils.showShortToast("扫描失败..请重新扫描");
                finish();
            }
        });

    }
}
