package com.talvavik.stroboscopiccard.app.reward;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.mine.RewardEditActivity;
import com.talvavik.stroboscopiccard.app.reward.been.RewardType;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.Constant;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;
import com.talvavik.stroboscopiccard.widgets.XCDropDownListView;
import com.talvavik.stroboscopiccard.widgets.dialog.TakePhotoDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

/**
 * 发布悬赏. Uses RewardEditActivity's layout (without its stage part) and its picture helpers,
 * and posts a new reward (no id) to Reward_Release.
 */
public class ReleaseRewardActivity extends BaseActivity implements XCDropDownListView.OnitemClickListenter {
    private static final int CHOOSE_PICTURE = 0;
    private static final int TAKE_PICTURE = 1;
    private EditText et_title, et_money, et_detail;
    private TextView tv_num, tv_commit;
    private ImageView iv_reward_photo;
    private XCDropDownListView dropDownListView;
    private TakePhotoDialog photoDialog;
    private RewardType.DataBean mDataBeen;
    private String userPhotoPath;
    private Bitmap cameraBitmap;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_reward_edit);
        ((TextView) findViewById(R.id.tv_bar_title)).setText("发布悬赏");
        // A new reward starts at 报名中, so there is no stage to show or advance.
        findViewById(R.id.linear_status).setVisibility(View.GONE);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        dropDownListView = (XCDropDownListView) findViewById(R.id.drop_down_list_view);
        dropDownListView.setOnitemClickListenter(this);
        et_title = (EditText) findViewById(R.id.et_title);
        et_money = (EditText) findViewById(R.id.et_money);
        et_detail = (EditText) findViewById(R.id.et_detail);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        iv_reward_photo = (ImageView) findViewById(R.id.iv_reward_photo);

        photoDialog = new TakePhotoDialog(this, R.style.MyDialog, true);
        photoDialog.setOnPictureListener(new TakePhotoDialog.OnPictureListener() {
            @Override
            public void onTakePhoto() {
                takePhoto();
            }

            @Override
            public void onPickPic() {
                Intent albumIntent = new Intent(Build.VERSION.SDK_INT < 19 ? Intent.ACTION_GET_CONTENT : Intent.ACTION_PICK);
                albumIntent.setType("image/*");
                startActivityForResult(albumIntent, CHOOSE_PICTURE);
            }
        });
        setOnClickSolveShake(findViewById(R.id.relative_reward_photo), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!photoDialog.isShowing()) {
                    photoDialog.show();
                }
            }
        });
        et_detail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_num.setText(s.length() + "/200");
            }
        });
    }

    @Override
    protected void loadData() {
        HashMap hashMap = API.newParams();
        HttpRequest.get(API.Reward.Reward_TYPE, hashMap, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                if (theSameDeviece(response)) {
                    return;
                }
                RewardType rewardType = new Gson().fromJson(result, RewardType.class);
                ArrayList<RewardType.DataBean> data = (ArrayList<RewardType.DataBean>) rewardType.getData();
                // The first type is preselected.
                if (data != null && data.size() != 0) {
                    mDataBeen = data.get(0);
                    dropDownListView.setItemsData(data, mDataBeen.getType());
                }
                // As in RewardEditActivity, publishing is possible once the types are loaded.
                setOnClickSolveShake(tv_commit, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        releaseReward();
                    }
                });
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                theSameDeviece(response);
            }
        });
    }

    /**
     * Same checks and body as RewardEditActivity.releaseReward, without id and is_status.
     */
    private void releaseReward() {
        if (!showLoginDialog()) {
            return;
        }
        String title = et_title.getText().toString();
        String money = et_money.getText().toString();
        String info = et_detail.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.showShortToast("请填写标题");
            return;
        }
        if (TextUtils.isEmpty(money)) {
            ToastUtil.showShortToast("请填写价格");
            return;
        }
        if (TextUtils.isEmpty(info)) {
            ToastUtil.showShortToast("请填写详情");
            return;
        }
        if (info.length() < 20) {
            ToastUtil.showShortToast("详情最少要填写20字");
            return;
        }
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("title", title);
        hashMap.put("price", Float.parseFloat(money));
        if (mDataBeen != null) {
            hashMap.put("type", mDataBeen.getId());
        }
        hashMap.put("info", info);
        if (cameraBitmap != null) {
            hashMap.put("thumb", encodeImage(cameraBitmap) + ".jpg");
        }
        showProgress(false, "正在发布");
        String url = API.Reward.Reward_Release + API.getLoginedBaseBody();
        HttpRequest.post(url, null, null, new Gson().toJson(hashMap), new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                hideProgress();
                if (!theSameDeviece(response)) {
                    ToastUtil.showShortToast("发布成功");
                    Bundle bundle = new Bundle();
                    bundle.putInt("jumpflag", 1);
                    startActivity(RewardSuccessAcitivity.class, bundle);
                    finish();
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                hideProgress();
                theSameDeviece(response);
            }
        });
    }

    private void takePhoto() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 201);
            return;
        }
        userPhotoPath = Constant.APP_PATH + "avatar-" + System.currentTimeMillis() + ".jpg";
        File file = new File(userPhotoPath);
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < 24) {
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 201 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            ToastUtil.showShortToast("请设置权限");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CHOOSE_PICTURE) {
            cameraBitmap = RewardEditActivity.getBitmap(RewardEditActivity.getPickPhotoPath(this, data));
        } else if (requestCode == TAKE_PICTURE) {
            cameraBitmap = RewardEditActivity.getBitmap(userPhotoPath);
        }
        iv_reward_photo.setImageBitmap(cameraBitmap);
    }

    /**
     * The same encoding as RewardEditActivity.encodeImage (PNG, Base64.DEFAULT).
     */
    private String encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    @Override
    public void item(RewardType.DataBean dataBean) {
        mDataBeen = dataBean;
    }
}
