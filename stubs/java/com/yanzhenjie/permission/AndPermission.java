// Stand-in for AndPermission 1.0.x (com.yanzhenjie.permission.AndPermission): runtime permissions on ActivityCompat/ContextCompat.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AndPermission {

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    /**
     * 在Activity的onRequestPermissionsResult里调用：全部授权回调onSucceed，否则onFailed（带被拒绝的权限）
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        List<String> grantedList = new ArrayList<>();
        List<String> deniedList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedList.add(permissions[i]);
            } else {
                deniedList.add(permissions[i]);
            }
        }
        if (deniedList.isEmpty()) {
            listener.onSucceed(requestCode, grantedList);
        } else {
            listener.onFailed(requestCode, deniedList);
        }
    }

    /**
     * 被拒绝的权限里有“不再询问”的（系统不再显示申请说明）时返回true
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 提示去设置的对话框，确定后打开本应用的设置页（startActivityForResult，requestCode）
     */
    public static SettingDialog defaultSettingDialog(Activity activity, int requestCode) {
        return new SettingDialog(activity, requestCode);
    }

    public static class Request {
        private final Activity mActivity;
        private int mRequestCode;
        private String[] mPermissions;

        Request(Activity activity) {
            mActivity = activity;
        }

        public Request requestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            mPermissions = permissions;
            return this;
        }

        /**
         * 只申请还没授权的权限；全部已授权时直接回调Activity的onRequestPermissionsResult（全部授权）
         */
        public void send() {
            List<String> deniedList = new ArrayList<>();
            for (String permission : mPermissions) {
                if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permission);
                }
            }
            if (deniedList.isEmpty()) {
                int[] grantResults = new int[mPermissions.length];
                for (int i = 0; i < grantResults.length; i++) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                }
                mActivity.onRequestPermissionsResult(mRequestCode, mPermissions, grantResults);
            } else {
                ActivityCompat.requestPermissions(mActivity, deniedList.toArray(new String[deniedList.size()]), mRequestCode);
            }
        }
    }

    public static class SettingDialog {
        private final AlertDialog.Builder mBuilder;
        private final DialogInterface.OnClickListener mSettingListener;

        SettingDialog(final Activity activity, final int requestCode) {
            mSettingListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, requestCode);
                }
            };
            // Only the title is preset, so the dialog shows no message and no buttons unless
            // setMessage and the button setters are called. AndPermission's own default dialog
            // comes with a message and both buttons already set, the positive one opening the
            // app's settings page.
            mBuilder = new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle("权限申请失败");
        }

        public SettingDialog setMessage(int message) {
            mBuilder.setMessage(message);
            return this;
        }

        public SettingDialog setPositiveButton(String positive) {
            mBuilder.setPositiveButton(positive, mSettingListener);
            return this;
        }

        public SettingDialog setNegativeButton(String negative, DialogInterface.OnClickListener listener) {
            mBuilder.setNegativeButton(negative, listener);
            return this;
        }

        public void show() {
            mBuilder.show();
        }
    }
}
