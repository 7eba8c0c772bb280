/*
 * Base for the app's screens. onCreate builds a progress dialog and two prompt dialogs, registers
 * the activity by class name in the app-wide map, then runs initVariables, initView and loadData
 * in that order. Later, showLoginDialog and theSameDeviece show or hide the prompts from the User
 * state or an HTTP response, and onResume closes prompts whose condition has cleared. It also
 * supplies progress, toast, throttled-click and start-with-transition helpers. onDestroy
 * unregisters the activity and releases the progress dialog.
 */
package com.talvavik.stroboscopiccard.lib.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.loginandregister.LoginActivity;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.global.StroboscopiccardApplication;
import com.talvavik.stroboscopiccard.lib.util.LoLog;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;
import com.talvavik.stroboscopiccard.widgets.ProgressInterface;
import com.talvavik.stroboscopiccard.widgets.dialog.StroboscopiccardDialog;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import okhttp3.Response;

/**
 * @Description: Activity基类
 */

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate before the hooks run; every helper still null-checks it.
     */
    protected ProgressInterface mProgressInterface;
    private AlertDialog dialogLogin;
    private AlertDialog theSameDialog;
    /**
     * These are the login buttons of the two dialogs. Their listeners are set each time the
     * matching dialog is shown.
     */
    private TextView dialogLogintv;
    private TextView dialogLoginTheSanmetv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialogs are built before subclass setup, so subclasses can already use them.
        initProgressDialog();
        initLoginDialog();
        initTheSameDialog();
        // Keyed by class name, so a second instance of the same class replaces the first; the
        // identity check in onDestroy keeps the older one from removing the newer.
        StroboscopiccardApplication.sActivities.put(getClass().getName(), this);
        // initVariables runs before initView so views can use what it sets up, and loadData runs
        // last so the views exist when data arrives.
        initVariables();
        initView(savedInstanceState);
        loadData();
    }

    /**
     * Builds the dialog shown by theSameDeviece. It only builds it and does not show it.
     */
    public void initTheSameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ConfirmDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.item_dialog_samedevice, null);
        dialogLoginTheSanmetv = v.findViewById(R.id.tv_login);
        builder.setView(v);
        theSameDialog = builder.create();
        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        theSameDialog.getWindow().setDimAmount(0);
        theSameDialog.setCancelable(true);
    }

    /**
     * Builds the dialog that sends the user to log in. It is shown only through showLoginDialog.
     */
    public void initLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ConfirmDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.item_dialog_login, null);
        dialogLogintv = v.findViewById(R.id.tv_login);
        builder.setView(v);
        dialogLogin = builder.create();
        dialogLogin.getWindow().setDimAmount(0);
        dialogLogin.setCancelable(true);
    }

    /**
     * 是否登录，true=登录，false=去登录
     *
     * @return
     */
    public boolean showLoginDialog() {
        // Returns the login state whether or not the dialog exists; showing or hiding the dialog
        // is only a side effect.
        boolean isLogined = User.getInstance().isLogined();
        if (dialogLogin != null) {
            if (!isLogined) {
                if (!dialogLogin.isShowing()) {
                    dialogLogin.show();
                }
                // Setting the listener again replaces the previous one, so a single tap starts
                // LoginActivity only once.
                dialogLogintv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(LoginActivity.class);
                    }
                });
            } else {
                if (dialogLogin.isShowing()) {
                    dialogLogin.dismiss();
                }
            }
        }
        return isLogined;
    }

    /**
     * @param response
     * @return true 表示当前登录账号跟异地登录，取消正常弹窗提示
     */
    public boolean theSameDeviece(Response response) {
        // Stays false unless a 504 arrives while logged in; then the prompt opens and true is
        // returned. Any other code, e.g. 401 or 200, closes an open prompt and returns false.
        boolean needShowCommonDialog = false;
        if (response != null) {
            int code = response.code();
            boolean isLogined = User.getInstance().isLogined();
            // When not logged in nothing changes, even on a 504, and the prompt is left as it is.
            if (theSameDialog != null && isLogined) {
                if (code == 504) {
                    if (!theSameDialog.isShowing()) {
                        theSameDialog.show();
                    }
                    dialogLoginTheSanmetv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(LoginActivity.class);
                        }
                    });
                    needShowCommonDialog = true;
                } else {
                    if (theSameDialog.isShowing()) {
                        theSameDialog.dismiss();
                    }
                }
            }
        }
        return needShowCommonDialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoLog.i(getClass().getSimpleName() + ":onResume");
        // A value of 0 closes an open same-device prompt when the screen comes back; any other
        // value leaves it as it is.
        int theSameDevie = User.getInstance().getTheSameDevie();
        if (theSameDevie == 0) {
            if (theSameDialog != null && theSameDialog.isShowing()) {
                theSameDialog.dismiss();
            }
        }

        boolean isLogined = User.getInstance().isLogined();
        // Logging in on another screen and coming back closes a login prompt left open here.
        if (isLogined) {
            if (dialogLogin != null && dialogLogin.isShowing()) {
                dialogLogin.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only removes the entry if it is still this instance.
        if (StroboscopiccardApplication.sActivities.get(getClass().getName()) == this) {
            StroboscopiccardApplication.sActivities.remove(getClass().getName());
        }
        // Releases the progress dialog so it does not outlive the activity.
        dismissProgress();
    }

    private void initProgressDialog() {
        mProgressInterface = new StroboscopiccardDialog(this);
    }

    protected abstract void initVariables();

    protected abstract void initView(@Nullable Bundle savedInstanceState);

    protected abstract void loadData();

    /**
     * Leaves the message as it is; passing false keeps the user from closing the dialog during
     * work.
     */
    public void showProgress(boolean isCancel) {
        if (mProgressInterface != null) {
            mProgressInterface.setProCancelable(isCancel);
            mProgressInterface.showProgress();
        }
    }

    public void showProgress(boolean isCancel, String msg) {
        if (mProgressInterface != null) {
            mProgressInterface.setMessage(msg);
            mProgressInterface.setProCancelable(isCancel);
            mProgressInterface.showProgress();
        }
    }

    /**
     * Only hides the dialog; the release step is dismissProgress, called from onDestroy.
     */
    public void hideProgress() {
        if (mProgressInterface != null) {
            mProgressInterface.hideProgress();
        }
    }

    private void dismissProgress() {
        if (mProgressInterface != null) {
            mProgressInterface.dismissProgress();
        }
    }

    @UiThread
    public void showShortToast(String msg) {
        ToastUtil.showShortToast(msg);
    }

    /**
     * throttleFirst passes the first click and drops any further clicks within the next 1500 ms.
     */
    protected void setOnClickSolveShake(final View view, final View.OnClickListener onClickListener) {
        RxView.clicks(view).throttleFirst(1500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Taps at 0, 800 and 1600 ms run the listener at 0 and 1600, because 800 falls
                // inside the window opened at 0.
                onClickListener.onClick(view);
            }
        });
    }

    public void startActivity(Class<?> clz, Bundle bundle) {
        // A null bundle starts the screen with no extras.
        Intent intent = new Intent(this, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // overridePendingTransition has to follow startActivity directly to apply to this start.
        overridePendingTransition(R.animator.transition_in, R.animator.transition_out);
    }

    public void startActivity(Class<?> clz) {
        startActivity(clz, null);
    }

    public void startActivityForResult(Class<?> clz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The result arrives later in onActivityResult with this requestCode; the animation call
        // follows right after, as in startActivity.
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.animator.transition_in, R.animator.transition_out);
    }

    public void startActivityForResult(Class<?> clz, int requestCode) {
        startActivityForResult(clz, null, requestCode);
    }

}
