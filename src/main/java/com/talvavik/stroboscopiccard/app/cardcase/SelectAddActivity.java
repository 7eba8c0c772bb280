/*
 * Offers two ways to add a card to the card case. Hand entry opens ReleaseCardActivity with flag 1
 * at once. Scanning first asks for the camera permission through AndPermission and opens
 * CameraActivity only when the permission is granted. The permission answer reaches this screen
 * through onRequestPermissionsResult, which hands it back to AndPermission to call the matching
 * listener.
 */
package com.talvavik.stroboscopiccard.app.cardcase;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.CameraActivity;
import com.talvavik.stroboscopiccard.app.homepager.ReleaseCardActivity;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * 添加名片: choose to fill a card by hand (ReleaseCardActivity, flag 1) or to scan a paper card
 * (CameraActivity, which opens ReleaseCardActivity with flag 3). ReleaseCardActivity finishes this
 * screen after the card is added.
 */
public class SelectAddActivity extends BaseActivity {
    /**
     * Request code that tags the camera permission request; it is the only request code this
     * screen sends.
     */
    private static final int REQUEST_CAMERA_PER = 20001;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_add);
        setOnClickSolveShake(findViewById(R.id.iv_back), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //手动添加
        setOnClickSolveShake(findViewById(R.id.tv_hand_add), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("flag", 1);
                startActivity(ReleaseCardActivity.class, bundle);
            }
        });
        //扫描名片
        setOnClickSolveShake(findViewById(R.id.tv_scan_add), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens here; the camera screen starts only from the permission callback
                // below.
                AndPermission.with(SelectAddActivity.this)
                        .requestCode(REQUEST_CAMERA_PER)
                        .permission(Manifest.permission.CAMERA)
                        .send();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result must be forwarded to AndPermission, which calls onSucceed or onFailed;
        // without this override the scan button would never reach the camera.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                // requestCode is not checked, which is correct only while REQUEST_CAMERA_PER is
                // the sole request made here.
                startActivity(CameraActivity.class);
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                ToastUtil.showShortToast("请开启相机权限");
            }
        });
    }

    @Override
    protected void loadData() {

    }
}
