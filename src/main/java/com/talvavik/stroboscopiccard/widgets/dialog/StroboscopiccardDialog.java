/*
 * Loading dialog with a transparent background. It drives an image animation and a message text
 * through the ProgressInterface methods. showProgress must be called first, because Dialog.show()
 * triggers onCreate, which looks up the views that the other methods use. hideProgress only hides
 * the window and stops the animation, so a later showProgress can reuse it. dismissProgress tears
 * the window down, but only once it has been created.
 */
package com.talvavik.stroboscopiccard.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.widgets.ProgressInterface;

public class StroboscopiccardDialog extends Dialog implements ProgressInterface {

    private static final String TAG = StroboscopiccardDialog.class.getSimpleName();
    private ImageView mImageView;
    private TextView mTvMessage;

    /**
     * This is the text applied at each showProgress. setMessage changes only this field, so a new
     * value appears on the next show, not immediately.
     */
    private String mMessage = "加载中...";

    public StroboscopiccardDialog(Context context) {
        super(context);
    }

    public StroboscopiccardDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loading);
        mImageView = (ImageView) findViewById(R.id.iv_loading);
        mTvMessage = (TextView) findViewById(R.id.tv_message);

        // Cancelling with the back key (when cancelable) stops the spinner, so the animation does
        // not keep running on a closed window.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    mImageView.clearAnimation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (getWindow() != null) {
            // A fully transparent background leaves only the layout content visible, with no
            // default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    @Override
    public void showProgress() {
        // show() runs first because on the first call it invokes onCreate. Only after that are
        // mTvMessage and mImageView non-null.
        this.show();
        try {
            mTvMessage.setText(mMessage);
            // The cast requires the loading animation resource to be a set. Any failure, including
            // a bad cast, is caught and printed, and the dialog stays shown without animating.
            AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                    R.anim.loading);
            mImageView.startAnimation(animationSet);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void hideProgress() {
        try {
            // hide() keeps the window and its views. A later showProgress shows it again without
            // recreating them.
            this.hide();
            if (mImageView != null) {
                mImageView.clearAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void dismissProgress() {
        // A hidden dialog (hideProgress) is not showing but keeps its window: it is dismissed too.
        if (getWindow().peekDecorView() != null) {
            this.dismiss();
            if (mImageView != null) {
                mImageView.clearAnimation();
            }
        }
    }

    @Override
    public void setMessage(String message) {
        this.mMessage = message;
    }

    @Override
    public void changeMessage(String newMessage) {
        // If this is called before the first showProgress, nothing happens, because the view does
        // not exist yet.
        if (mTvMessage != null) {
            mTvMessage.setText(newMessage);
        }
    }

    @Override
    public void setProCancelable(boolean cancelable) {
        // This controls only the back key. Touch-outside behaviour is left at the Dialog default.
        setCancelable(cancelable);
    }

    @Override
    public void setDismissListener(OnDismissListener listener) {
        setOnDismissListener(listener);
    }
}
