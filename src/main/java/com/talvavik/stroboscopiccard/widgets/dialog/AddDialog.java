/*
 * Bottom-anchored, full-width choice sheet that turns each button tap into one call on an
 * OnPictureListener and then closes itself. The isHaveCamera flag is passed to the three-argument
 * constructor and read once in onCreate. In camera mode it shows only the take-photo entry.
 * Otherwise it hides that entry and shows the self, search and shop entries. The gallery and
 * cancel buttons are always wired. No tap has any effect until setOnPictureListener has been
 * called.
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

public class AddDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = AddDialog.class.getSimpleName();
    private AppCompatActivity mActivity;
    private TextView tvCamrea;
    private OnPictureListener mOnPictureListener;
    private View line_one;
    private View line_two;
    private View line_three;
    private View line_four;
    private View line_five;
    private TextView tv_take_myselef;
    private TextView tv_take_search;
    private TextView tv_take_shop;
    /**
     * Defaults to true, so the one-argument and protected constructors always build the camera
     * layout.
     */
    private boolean isHaveCamera=true;

    public AddDialog(Context context) {
        super(context);
    }

    public AddDialog(Context context, int themeResId, boolean isHaveCamera) {
        super(context, themeResId);
        // mActivity is left null for any context that is not an AppCompatActivity, for example an
        // application context.
        if (context instanceof AppCompatActivity) {
            mActivity = (AppCompatActivity) context;
        }
        // This must be set before show(), because onCreate reads it only once, when the dialog is
        // first created.
        this.isHaveCamera=isHaveCamera;
    }

    protected AddDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_take_photo);
        setCancelable(true);
        // A tap outside does not close the sheet. The back key still cancels it because
        // setCancelable(true) is set, and so do the buttons.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        tvCamrea = (TextView) findViewById(R.id.tv_take_photo);
        tv_take_myselef = (TextView) findViewById(R.id.tv_take_myselef);
        tv_take_search = (TextView) findViewById(R.id.tv_take_search);
        tv_take_shop = (TextView) findViewById(R.id.tv_take_shop);
        line_one = findViewById(R.id.line_one);
        line_two = findViewById(R.id.line_two);
        line_three = findViewById(R.id.line_three);
        line_four = findViewById(R.id.line_four);
        line_five = findViewById(R.id.line_five);

        tvCamrea.setOnClickListener(this);


        // The two modes are exclusive. Camera mode keeps tvCamrea and line_one and hides the other
        // entries and lines two to five. Non-camera mode hides only tvCamrea and line_one.
        if (isHaveCamera) {
            tvCamrea.setVisibility(View.VISIBLE);
            line_two.setVisibility(View.GONE);
            line_three.setVisibility(View.GONE);;
            line_four.setVisibility(View.GONE);
            line_five.setVisibility(View.GONE);
            tv_take_myselef.setVisibility(View.GONE);
            tv_take_search.setVisibility(View.GONE);
            tv_take_shop.setVisibility(View.GONE);
        } else {
            tvCamrea.setVisibility(View.GONE);
            line_one.setVisibility(View.GONE);
        }
        // Listeners are attached whatever the mode. Hidden (GONE) views cannot be tapped, so the
        // unused ones stay inert.
        tv_take_myselef.setOnClickListener(this);
        tv_take_search.setOnClickListener(this);
        tv_take_shop.setOnClickListener(this);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_pick_from_gallery).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every button is ignored, including cancel. The dialog then stays
        // open until the back key is pressed.
        if (mOnPictureListener != null) {
            switch (v.getId()) {
                case R.id.tv_take_photo:
                    mOnPictureListener.onTakePhoto();
                    break;
                case R.id.tv_pick_from_gallery:
                    mOnPictureListener.onPickPic();
                    break;
                case R.id.tv_cancel:
                    // The cancel case dismisses here, and the isShowing guard after the switch
                    // stops a second dismiss.
                    if (this.isShowing()) {
                        dismiss();
                    }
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
                default:
                    break;
            }
            // Every recognised tap closes the sheet after its callback. Any other id reaching this
            // listener hits the default branch and is also closed.
            if (this.isShowing()) {
                dismiss();
            }
        } else {
            return;
        }

    }

    public void setOnPictureListener(OnPictureListener onPictureListener) {
        this.mOnPictureListener = onPictureListener;
    }

    /**
     * Receiver for the five choices. Only the methods whose views are visible in the current mode
     * can be triggered.
     */
    public interface OnPictureListener {
        void onTakePhoto();

        void onPickPic();

        void onSelf();

        void search();

        void shop();
    }

}
