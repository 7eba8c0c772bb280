/*
 * Bottom-anchored, full-width sheet offering material library, gallery, self, search and shop
 * choices. Each tap is forwarded to an OnPictureListener. Unlike AddDialog, every tap closes the
 * sheet, whether or not a listener is set. The layout is fixed and has no camera switch. mActivity
 * is filled only when the context is an AppCompatActivity.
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

public class GroupPhotoDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = GroupPhotoDialog.class.getSimpleName();
    private AppCompatActivity mActivity;

    private TextView tv_take_myselef;
    private TextView tv_take_search;
    private TextView tv_take_shop;
    private OnPictureListener mOnPictureListener;

    public GroupPhotoDialog(Context context) {
        super(context);
    }

    public GroupPhotoDialog(Context context, int themeResId) {
        super(context, themeResId);
        if (context instanceof AppCompatActivity) {
            mActivity = (AppCompatActivity) context;
        }
    }

    protected GroupPhotoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_group);
        setCancelable(true);
        // The sheet can be closed by tapping outside it as well as by the back key.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);


        findViewById(R.id.tv_material_library).setOnClickListener(this);
        // tv_cancel has no case in onClick. It closes the sheet only through the unconditional
        // dismiss that follows the switch.
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_pick_from_gallery).setOnClickListener(this);

        tv_take_myselef = (TextView) findViewById(R.id.tv_take_myselef);
        tv_take_search = (TextView) findViewById(R.id.tv_take_search);
        tv_take_shop = (TextView) findViewById(R.id.tv_take_shop);
        tv_take_myselef.setOnClickListener(this);
        tv_take_search.setOnClickListener(this);
        tv_take_shop.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A null listener just skips the switch, so a tap still closes the sheet without any
        // callback.
        if (mOnPictureListener != null) {
            switch (v.getId()) {
                case R.id.tv_material_library:
                    mOnPictureListener.onMaterial_library();
                    break;
                case R.id.tv_pick_from_gallery:
                    mOnPictureListener.onPickPic();
                    break;
                case R.id.tv_take_search:
                    mOnPictureListener.search();
                    break;
                case R.id.tv_take_myselef:
                    mOnPictureListener.onSelf();
                    break;
                case R.id.tv_take_shop:
                    mOnPictureListener.shop();
                    break;
            }
        }
        // This runs for every clicked view, including cancel and any id without a matching case.
        dismiss();
    }


    /**
     * Callback set for the five choices. Each method is called at most once per shown sheet,
     * because the sheet dismisses right after the call.
     */
    public interface OnPictureListener {
        void onMaterial_library();

        void onPickPic();

        void onSelf();

        void search();

        void shop();
    }

    public void setOnPictureListener(OnPictureListener onPictureListener) {
        this.mOnPictureListener = onPictureListener;
    }

}
