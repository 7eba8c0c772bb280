/*
 * Bottom-anchored, full-width sheet with take-photo, gallery and cancel buttons. Each tap is
 * forwarded to an OnPictureListener and the sheet then closes. The isHaveCamera flag from the
 * three-argument constructor decides in onCreate whether the take-photo button is shown. Every tap
 * dismisses the sheet, even when no listener has been set.
 */
package com.talvavik.stroboscopiccard.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talvavik.stroboscopiccard.R;

public class TakePhotoDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = TakePhotoDialog.class.getSimpleName();
    private AppCompatActivity mActivity;
    private TextView tvCamrea;
    private OnPictureListener mOnPictureListener;
    /**
     * Defaults to true for the constructors that take no flag, so the take-photo button is shown.
     */
    private boolean isHaveCamera = true;

    public TakePhotoDialog(Context context) {
        super(context);
    }

    public TakePhotoDialog(Context context, int themeResId, boolean isHaveCamera) {
        super(context, themeResId);
        if (context instanceof AppCompatActivity) {
            mActivity = (AppCompatActivity) context;
        }

        // onCreate reads this once, on the first show(), so it has to be fixed at construction.
        this.isHaveCamera = isHaveCamera;
    }

    protected TakePhotoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_take_photo);
        setCancelable(true);
        // Both the back key and a tap outside close the sheet.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        tvCamrea = (TextView) findViewById(R.id.tv_take_photo);
        tvCamrea.setOnClickListener(this);

        // When there is no camera the button is GONE. Its click listener stays attached but can
        // never fire.
        if (isHaveCamera) {
            if (tvCamrea != null) {
                tvCamrea.setVisibility(View.VISIBLE);
            }
        } else {
            if (tvCamrea != null) {
                tvCamrea.setVisibility(View.GONE);
            }
        }

        // Cancel has no case in onClick and closes the sheet only through the trailing dismiss.
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_pick_from_gallery).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only take-photo and gallery produce callbacks. Other ids, and a null listener, skip
        // straight to dismiss.
        if (mOnPictureListener != null) {
            switch (v.getId()) {
                case R.id.tv_take_photo:
                    mOnPictureListener.onTakePhoto();
                    break;
                case R.id.tv_pick_from_gallery:
                    mOnPictureListener.onPickPic();
                    break;
            }
        }
        // This runs on every tap, so the sheet closes after at most one callback.
        dismiss();
    }


    public void setOnPictureListener(OnPictureListener onPictureListener) {
        this.mOnPictureListener = onPictureListener;
    }

    /**
     * Two-choice callback. onTakePhoto can fire only when the dialog was built with isHaveCamera
     * true.
     */
    public interface OnPictureListener {
        void onTakePhoto();

        void onPickPic();
    }


}
