/*
 * Base for the app's fragments: inflates the layout named by getLayoutId, then runs the subclass
 * hooks initVariables and initView, and later loadData once the view's message queue reaches it.
 * It owns a progress dialog and two prompt dialogs. One sends the user to LoginActivity when User
 * reports no login. The other is shown when a logged-in request gets HTTP 504. onResume and
 * onDestroy dismiss these dialogs when the login state no longer calls for them. Navigation,
 * toast, throttled-click and keyboard helpers go through the host BaseActivity captured in
 * onAttach.
 */
package com.talvavik.stroboscopiccard.lib.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.loginandregister.LoginActivity;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.lib.util.LoLog;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;
import com.talvavik.stroboscopiccard.widgets.ProgressInterface;
import com.talvavik.stroboscopiccard.widgets.dialog.StroboscopiccardDialog;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import okhttp3.Response;

/**
 * @Description: Fragment基类
 */

public abstract class BaseFragment extends Fragment {
    /**
     * Host activity cast in onAttach; a host that is not a BaseActivity fails there with
     * ClassCastException. The progress dialog and every startActivity helper use it, so those need
     * the fragment attached.
     */
    protected BaseActivity mActivity;
    protected View mRootView;


    /**
     * Created in onCreateView; the progress helpers null-check it, so calls made before the view
     * exists do nothing.
     */
    protected ProgressInterface mProgressInterface;
    /**
     * Both prompt dialogs are built in onCreateView and stay null until then, which
     * showLoginDialog and theSameDeviece check for.
     */
    private AlertDialog dialogLogin;
    private AlertDialog theSameDialog;
    private TextView dialogLogintv;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LoLog.i(getClass().getSimpleName() + "setUserVisibleHint:" + isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        // Dialogs are created before the subclass hooks so initVariables or initView can already
        // call showProgress or showLoginDialog.
        initProgressDialog();
        initLoginDialog();
        initTheSameDialog();
        initVariables(getArguments());
        initView(mRootView);
        // Posting defers loadData until the view's queue runs it, after this method has returned
        // the view; any exception it throws is printed and dropped instead of propagating out of
        // the Runnable.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return mRootView;
    }

    /**
     * Builds the same-device dialog from item_dialog_samedevice and keeps its tv_login view for
     * theSameDeviece to wire up.
     */
    public void initTheSameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ConfirmDialog);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_dialog_samedevice, null);
        dialogLoginTheSanmetv = v.findViewById(R.id.tv_login);
        builder.setView(v);
        theSameDialog = builder.create();
        // Dim amount 0 leaves the content behind the dialog undimmed, and cancelable lets the back
        // key close it.
        theSameDialog.getWindow().setDimAmount(0);
        theSameDialog.setCancelable(true);
    }

    /**
     * Same construction as initTheSameDialog but from item_dialog_login, keeping tv_login in
     * dialogLogintv.
     */
    public void initLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ConfirmDialog);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_dialog_login, null);
        dialogLogintv = v.findViewById(R.id.tv_login);
        builder.setView(v);
        dialogLogin = builder.create();
        dialogLogin.getWindow().setDimAmount(0);
        dialogLogin.setCancelable(true);
    }

    private TextView dialogLoginTheSanmetv;

    /**
     * 是否登录，true=登录，false=去登录
     *
     * @return
     */
    public boolean showLoginDialog() {
        // Returns the current login state and syncs the dialog with it: not logged in shows the
        // dialog (a dialog already showing stays up), logged in dismisses it. Before onCreateView
        // the dialog is null, so only the state is returned.
        boolean isLogined = User.getInstance().isLogined();
        if (dialogLogin != null) {
            if (!isLogined) {
                if (!dialogLogin.isShowing()) {
                    dialogLogin.show();
                }
                // The listener is set again on each call; a tap opens LoginActivity without
                // closing the dialog here, leaving that to onResume once the login has gone
                // through.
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

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * @param response
     * @return true 表示当前登录账号跟异地登录，取消正常弹窗提示
     */
    public boolean theSameDeviece(Response response) {
        // Returns true only when the response exists, the dialog is built, the user is logged in
        // and the code is 504; callers use true to skip their usual error prompt. Example: logged
        // in with code 504 shows the dialog and returns true; code 200 dismisses a showing dialog
        // and returns false; not logged in returns false without touching the dialog.
        boolean needShowCommonDialog = false;
        if (response != null) {
            int code = response.code();
            boolean isLogined = User.getInstance().isLogined();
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        LoLog.i(getClass().getSimpleName() + ":onResume");

        // A value of 0 clears a showing same-device dialog when the user comes back to this
        // fragment; any other value leaves it up.
        int theSameDevie = User.getInstance().getTheSameDevie();
        if (theSameDevie == 0) {
            if (theSameDialog != null && theSameDialog.isShowing()) {
                theSameDialog.dismiss();
            }
        }

        // A login finished in LoginActivity is picked up here and closes the login prompt.
        boolean isLogined = User.getInstance().isLogined();
        if (isLogined) {
            if (dialogLogin != null && dialogLogin.isShowing()) {
                dialogLogin.dismiss();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the progress, login and same-device dialogs so they do not outlive the fragment.
        dismissProgress();
        if (dialogLogin != null && dialogLogin.isShowing()) {
            dialogLogin.dismiss();
        }
        if (theSameDialog != null && theSameDialog.isShowing()) {
            theSameDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initProgressDialog() {
        // Built with mActivity, so it relies on onAttach having run before onCreateView.
        mProgressInterface = new StroboscopiccardDialog(mActivity);
    }


    protected void hideInputMethod() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the activity's decor view, so the keyboard is hidden whichever
        // view currently holds focus.
        inputManager.hideSoftInputFromWindow(getActivity().getWindow().peekDecorView().getWindowToken(), 0);
    }

    protected abstract void initVariables(Bundle args);

    protected abstract void initView(@NonNull View rootView);

    protected abstract void loadData();

    @LayoutRes
    public abstract int getLayoutId();

    protected <T extends View> T findViewById(int id) {
        // Returns null before onCreateView; the unchecked cast means a wrong T surfaces as
        // ClassCastException where the caller assigns the result.
        return mRootView == null ? null : (T) mRootView.findViewById(id);
    }

    public void showProgress(boolean isCancel) {
        if (mProgressInterface != null) {
            mProgressInterface.setProCancelable(isCancel);
            mProgressInterface.showProgress();
        }
    }

    /**
     * The message is set before the cancel flag and the show call, so it is already on the dialog
     * as it opens.
     */
    public void showProgress(boolean isCancel, String msg) {
        if (mProgressInterface != null) {
            mProgressInterface.setMessage(msg);
            mProgressInterface.setProCancelable(isCancel);
            mProgressInterface.showProgress();
        }
    }


    public void setOnLoadingDismissListener(DialogInterface.OnDismissListener l) {
        if (mProgressInterface != null) {
            mProgressInterface.setDismissListener(l);
        }
    }

    /**
     * hideProgress is the public way to hide; dismissProgress below calls dismissProgress on the
     * dialog and is used only by onDestroy.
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

    public void showAlertDialog() {

    }

    @UiThread
    public void showShortToast(String msg) {
        ToastUtil.showShortToast(msg);
    }

    @UiThread
    public void showShortToast(@StringRes int resId) {
        ToastUtil.showShortToast(resId);
    }

    @UiThread
    public void showLongToast(String msg) {
        ToastUtil.showLongToast(msg);
    }

    @UiThread
    public void showLongToast(@StringRes int resId) {
        ToastUtil.showLongToast(resId);
    }

    public void showShorToastOnSubThread(String msg) {
        ToastUtil.showShortToastSafe(msg);
    }

    public void showShorToastOnSubThread(@StringRes int resId) {
        ToastUtil.showShortToastSafe(resId);
    }

    public void showLongToastOnSubThread(String msg) {
        ToastUtil.showLongToastSafe(msg);
    }

    public void showLongToastOnSubThread(@StringRes int resId) {
        ToastUtil.showLongToastSafe(resId);
    }

    protected void setOnClickSolveShake(final View view, final View.OnClickListener onClickListener) {
        // throttleFirst passes the first click and drops further ones for 1500 ms. Example: taps
        // at 0, 500 and 1600 ms deliver the ones at 0 and 1600. Each delivered click reaches the
        // listener with the original view.
        RxView.clicks(view).throttleFirst(1500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                onClickListener.onClick(view);
            }
        });
    }

    public void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Starts through the host activity rather than the fragment, then applies the
        // transition_in/out animations, which have to follow the start call to apply to it.
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.animator.transition_in, R.animator.transition_out);
    }

    public void startActivity(Class<?> clz) {
        startActivity(clz, null);
    }

    public void startActivityForResult(Class<?> clz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(getActivity(), clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Started from the activity, so the result arrives in the host's onActivityResult with
        // this requestCode, not in this fragment's onActivityResult.
        mActivity.startActivityForResult(intent, requestCode);
        mActivity.overridePendingTransition(R.animator.transition_in, R.animator.transition_out);
    }

    public void startActivityForResult(Class<?> clz, int requestCode) {
        startActivityForResult(clz, null, requestCode);
    }

}
