/*
 * Lets the user submit, or look at, one image that proves their personal identity, together with a
 * radio choice of proof kind. initView reads the "flag" extra (0 not yet approved, 1 approved, 2
 * rejected) and uses it to show or hide the submit and add-photo controls. For flag 1 or 2,
 * loadData fetches the earlier submission and fills in its image and radio choice. A new photo
 * comes from the gallery, or from the camera after a runtime permission request, and both routes
 * end in onActivityResult, which scales the file into headCameraBitmap. commitInfo then
 * Base64-encodes that bitmap and posts it with the chosen type.
 */
package com.talvavik.stroboscopiccard.app.mine;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.app.mine.been.ApproveInfo;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.Constant;
import com.talvavik.stroboscopiccard.global.ErrorMessage;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.image.ImageLoader;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;
import com.talvavik.stroboscopiccard.widgets.dialog.TakePhotoDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * 文件描述：个人账户认证界面
 */
public class PersonApproveActivity extends BaseActivity {
    private RadioGroup rg;
    private RelativeLayout relativeAddphoto;
    /**
     * 找到各个控件
     */
    private TextView tv_job, tv_company, tv_name, tv_status, tv_commit, tv_hint_photo;
    private RadioButton rb_badge, rb_card, rb_email, rb_prove;
    private ImageView iv_photo, iv_add;
    private CircleImageView iv_header;
    /**
     * Proof kind sent with the submission: 0 card, 1 document photo, 2 badge, 3 company email. The
     * radio listener and loadData keep it in step with the radio group. It starts at 0 to match
     * rb_card being checked for flag 0.
     */
    private int type = 0;
    /**
     * Set by openCamera before the camera starts, so that onActivityResult can read the picture
     * back from this path. The gallery route overwrites it and userPhotoUri.
     */
    private String userPhotoPath;
    private Uri userPhotoUri;
    /**
     * Approval state from the caller. It decides which controls are shown, whether the photo area
     * takes taps, which prompt commitInfo shows and whether loadData fetches anything.
     */
    private int flag;
    /**
     * Request codes passed to startActivityForResult and switched on in onActivityResult.
     */
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    /**
     * Matched in permissionListener; also passed to the settings dialog.
     */
    private static final int REQUEST_CAMERA_PER = 20001;
    private TakePhotoDialog photoDialog;
    private Bitmap headCameraBitmap;//选取或拍摄的认证图片bitmap

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_person_approve);
        User instance = User.getInstance();
        //获取认证状态标记
        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when the key is missing, so an empty Bundle opens the new-submission
        // layout.
        flag = extras.getInt("flag");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //初始化PhotoDialog
        initPhotoDialog();
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        rg = (RadioGroup) findViewById(R.id.rg);
        rb_card = (RadioButton) findViewById(R.id.rb_card);
        rb_badge = (RadioButton) findViewById(R.id.rb_badge);
        rb_email = (RadioButton) findViewById(R.id.rb_email);
        rb_prove = (RadioButton) findViewById(R.id.rb_prove);
        relativeAddphoto = (RelativeLayout) findViewById(R.id.relative_add_photo);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_header = (CircleImageView) findViewById(R.id.iv_header);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_hint_photo = (TextView) findViewById(R.id.tv_hint_photo);
        // Only flag 0 checks rb_card, matching the default type 0; for flag 2 the choice is left
        // for loadData to restore from the server.
        if (flag == 0) { //未审批完成
            tv_commit.setVisibility(View.VISIBLE);
            iv_add.setVisibility(View.VISIBLE);
            tv_hint_photo.setVisibility(View.VISIBLE);
            rb_card.setChecked(true);
        } else if (flag == 1) {//已通过
            // Approved: submission controls are hidden. The commit listener below is still
            // attached, but its button cannot be seen.
            tv_commit.setVisibility(View.INVISIBLE);
            iv_add.setVisibility(View.INVISIBLE);
            tv_hint_photo.setVisibility(View.INVISIBLE);
        } else if (flag == 2) {//未通过
            tv_commit.setVisibility(View.VISIBLE);
            iv_add.setVisibility(View.VISIBLE);
            tv_hint_photo.setVisibility(View.VISIBLE);
        }
        tv_job = (TextView) findViewById(R.id.tv_job);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_name.setText(instance.getFull_name());
        tv_job.setText(instance.getJob());
        tv_company.setText(instance.getCompany());
        //审批状态 0-未认证 1-认证中 2-已认证 3-未通过
        int personalAuth = instance.getPersonalAuth();
        // personalAuth is a different scale from flag; a value outside 0–3 leaves the status text
        // as laid out.
        switch (personalAuth) {
            case 0:
                tv_status.setText("未认证");
                break;
            case 1:
                tv_status.setText("认证中");
                break;
            case 2:
                tv_status.setText("已认证");
                break;
            case 3:
                tv_status.setText("未通过");
                break;
        }
        ImageLoader.loadImage(instance.getHead_portrait(), this, iv_header, R.mipmap.header_deful);
        //点击radioButton,发送认证类型
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This also fires when loadData calls setChecked, so a restored submission updates
                // type here too.
                switch (checkedId) {
                    case R.id.rb_card://名片
                        type = 0;
                        break;
                    case R.id.rb_prove://证件照片
                        type = 1;
                        break;
                    case R.id.rb_badge://工牌照片
                        type = 2;
                        break;
                    case R.id.rb_email://企业邮箱
                        type = 3;
                        break;
                }
            }
        });
        //点击提交
        setOnClickSolveShake(tv_commit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交审批信息
                commitInfo();

            }
        });
        // Only editable states get a tap handler on the photo area; for flag 1, tapping it does
        // nothing.
        if (flag == 0 || flag == 2) {
            //点击添加照片
            setOnClickSolveShake(relativeAddphoto, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击响应弹出PhotoDialog
                    if (photoDialog != null && !photoDialog.isShowing()) {
                        photoDialog.show();

                    }
                }
            });
        }

    }

    /**
     * 初始化PhotoDialog
     */
    private void initPhotoDialog() {
        //实例化TakePhotoDialog
        photoDialog = new TakePhotoDialog(this, R.style.MyDialog, true);
        photoDialog.getWindow().getAttributes();
        photoDialog.setOnPictureListener(new TakePhotoDialog.OnPictureListener() {
            @Override
            public void onTakePhoto() {
                //权限检测
                takePhoto();
            }

            @Override
            public void onPickPic() {
                Intent intent = new Intent();
                // Either action returns its result under CHOOSE_PICTURE, where getPickPhotoPath
                // resolves the returned Uri to a file path.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    intent.setAction(Intent.ACTION_PICK);
                }
                intent.setType("image/*");
                startActivityForResult(intent, CHOOSE_PICTURE);
            }
        });
    }

    private void takePhoto() {
        // Only starts the request. The answer arrives in onRequestPermissionsResult, which
        // forwards it to permissionListener, and only a grant there opens the camera.
        AndPermission.with(this).requestCode(REQUEST_CAMERA_PER).permission(Manifest.permission.CAMERA).send();
    }

    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 权限申请成功回调。
            if (requestCode == REQUEST_CAMERA_PER) {
                // TAKE_PICTURE tells onActivityResult to read the image from userPhotoUri rather
                // than from the returned intent.
                openCamera(TAKE_PICTURE);
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            // 用户勾选了不在提示权限。
            if (AndPermission.hasAlwaysDeniedPermission(PersonApproveActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(PersonApproveActivity.this, REQUEST_CAMERA_PER)
                        .setMessage(R.string.user_permission)
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消", null)
                        .show();
            } else {
                AndPermission.defaultSettingDialog(PersonApproveActivity.this, REQUEST_CAMERA_PER)
                        .setMessage(R.string.user_permission)
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消", null)
                        .show();
            }
        }
    };

    /**
     * 提交审批
     */
    private void commitInfo() {
        String url = API.Mine.COMMIT_APPROVE + API.getLoginedBaseBody();
        HashMap<String, String> hashMap = new HashMap<>();
        //传bitmap
        if (headCameraBitmap != null) {
            String headBitMap = encodeImage(headCameraBitmap);
            // The file field carries the Base64 text with ".jpg" appended.
            hashMap.put("file", headBitMap + ".jpg");
            hashMap.put("type", type + "");
            // Category 0 is the same value loadData sends when it fetches the earlier submission.
            hashMap.put("category", 0 + "");
            Gson gson = new Gson();
            String json = gson.toJson(hashMap);
            showProgress(false, "正在提交...");
            HttpRequest.post(url, null, null, json, new HttpStringCallback() {
                @Override
                public void onSuccess(String result, Response response) {
                    hideProgress();
                    // The success path runs only when theSameDeviece returns false; otherwise
                    // nothing further happens here.
                    boolean theSameDeviece = theSameDeviece(response);
                    if (!theSameDeviece) {
                        ToastUtil.showShortToast("提交成功");
                        // finish drops this form, so going back from the status screen does not
                        // return to it.
                        startActivity(ApproveStatusActivity.class);
                        finish();
                    }
                }

                @Override
                public void onError(Exception e, String errorMsg, Response response) {
                    hideProgress();
                    ErrorMessage errorMessage = ErrorMessage.getClass(errorMsg);
                    int code = errorMessage.getCode();
                    // Only a 400 whose message is PerfectInformation is reported; other failures
                    // just close the progress dialog.
                    if (code == 400 && errorMessage.getMessage().equals("PerfectInformation")) {
                        ToastUtil.showShortToast("请完善个人信息");
                    }

                }
            });
        } else {
            // flag 1 hides the submit button, so only 0 and 2 get a prompt here.
            if (flag == 0) {
                ToastUtil.showShortToast("请添加认证资料图像");
            } else if (flag == 2) {
                ToastUtil.showShortToast("请重新选择认证图像");
            }

        }

    }


    @Override
    protected void loadData() {
        // Relies on flag having been read in initView; a new submission (flag 0) has nothing to
        // fetch.
        if (flag != 0) {
            HashMap params = API.newParams();
            params.put("category", 0);
            HttpRequest.get(API.Mine.Approve_info, params, null, new HttpStringCallback() {
                @Override
                public void onSuccess(String result, Response response) {
                    boolean theSameDeviece = theSameDeviece(response);
                    if (!theSameDeviece) {
                        Gson gson = new Gson();
                        ApproveInfo approveInfo = gson.fromJson(result, ApproveInfo.class);

                        ImageLoader.loadImage(approveInfo.getData().getFile(), PersonApproveActivity.this, iv_photo, R.mipmap.prestrain);
                        // type is set directly and again through the radio listener that
                        // setChecked triggers.
                        type = approveInfo.getData().getType();
                        // An unknown type leaves the radio group unchanged, while type still holds
                        // the server value.
                        switch (approveInfo.getData().getType()) {
                            case 0://名片
                                rb_card.setChecked(true);
                                break;
                            case 1://证件照片
                                rb_prove.setChecked(true);
                                break;
                            case 2://工牌照片
                                rb_badge.setChecked(true);
                                break;
                            case 3://企业邮箱
                                rb_email.setChecked(true);
                                break;
                        }
                    }

                }

                @Override
                public void onError(Exception e, String errorMsg, Response response) {

                }
            });
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results keep the previous bitmap, so commitInfo still sends the last accepted
        // picture.
        if (resultCode == RESULT_OK) {//判断请求结果是不是“OK”
            switch (requestCode) {
                case TAKE_PICTURE://返回相机界面
                    // The camera writes to the file named in openCamera, so the picture is decoded
                    // from that path and scaled by getBitmap; the returned intent is not used.
                    if (userPhotoUri != null) {
                        String path = userPhotoUri.getPath();
                        headCameraBitmap = getBitmap(path);
                        iv_photo.setImageBitmap(headCameraBitmap);
                    }
                    break;
                case CHOOSE_PICTURE:
                    // The gallery Uri becomes a file path. If no path is found, the decode yields
                    // no bitmap, and commitInfo will prompt for an image again.
                    userPhotoPath = getPickPhotoPath(this, data);
                    userPhotoUri = Uri.fromFile(new File(userPhotoPath));
                    if (userPhotoUri != null) {
                        String path = userPhotoUri.getPath();
                        headCameraBitmap = getBitmap(path);
                        iv_photo.setImageBitmap(headCameraBitmap);

                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // AndPermission matches the result against its pending request and calls
        // permissionListener's onSucceed or onFailed.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);

    }


    private void openCamera(int requestCode) {
        //调用相机打开相机
        userPhotoPath = Constant.APP_PATH + "avatar-" + System.currentTimeMillis() + ".jpg";
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(userPhotoPath);
        userPhotoUri = Uri.fromFile(file);
        // Below Android N, a file Uri is passed to the camera directly. From N on, file Uris may
        // not be shared between apps, so a MediaStore row whose DATA column points at the same
        // file is inserted, and its content Uri is passed instead. userPhotoUri still names that
        // file for onActivityResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    userPhotoUri);
            startActivityForResult(openCameraIntent, requestCode);
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(openCameraIntent, requestCode);
        }
    }

    ////////////////压缩图片///////////////////
    public static Bitmap getBitmap(String filePath) {
        // The first decode only reads the dimensions. inSampleSize is then the ceiling of the
        // larger side divided by 1024, at least 1, and the second decode shrinks by that factor.
        // For 3000x2000 the ratios are 2.93 and 1.95, giving 3; an 800x600 image gives 1 and is
        // decoded at full size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = Math.max(1, (int) Math.ceil(Math.max(
                (double) options.outWidth / 1024f,
                (double) options.outHeight / 1024f)));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static String getPickPhotoPath(Activity activity, Intent data) {
        String path = "";
        Uri imageuri = data.getData();// 获得用户选择图片的URI
        if (imageuri != null
                && (imageuri.getScheme().compareTo("file") == 0)) {
            path = imageuri.toString().replace("file://", "");
        } else if (imageuri != null) {
            // 查询选择图片
            String[] proj = {MediaStore.Images.Media.DATA};
            // 获得游标
            @SuppressWarnings("deprecation")
            Cursor cursor = activity.managedQuery(imageuri, proj, null,
                    null, null);
            // 获取图片路径所在列的索引
            int column_index = cursor == null ? -1 : cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            // 将光标移至开头 ，这个很重要，不小心很容易引起越界
            if (column_index != -1 && cursor.moveToFirst() && !cursor.isNull(column_index)) {
                // 最后根据索引值获取图片路径
                path = cursor.getString(column_index);
            }
        }
        return path;
    }

    /***
     * 图片的编码
     */
    public String encodeImage(Bitmap bit) {
        // The bitmap is compressed to PNG in memory and returned as Base64 with the DEFAULT flag,
        // which breaks the text into lines. commitInfo places this text in the JSON file field.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.PNG, 40, baos);

        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

}
