/*
 * Shows the signed-in user's company certification screen and lets the user attach a certification
 * image and submit it with a chosen type. The Intent extra "flag" selects the mode: 0 is a new
 * submission, 1 only displays the earlier submission, and 2 displays it and allows a replacement.
 * An image comes from the gallery or from the camera (after a runtime camera permission request)
 * and is decoded into headCameraBitmap by onActivityResult. commitInfo turns that bitmap into
 * Base64 and posts it as JSON together with the type chosen in the radio group.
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

public class CompanyApproveActivity extends BaseActivity {
    private TextView tv_name;
    private TextView tv_job;
    private TextView tv_company;
    private TextView tv_status;
    private CircleImageView iv_header;
    private ImageView iv_photo;
    private RadioGroup rg;
    private RadioButton rb_permit;
    private RadioButton rb_permission;
    /**
     * Request code passed to AndPermission, and reused for the settings dialog, so
     * permissionListener can recognise the camera request.
     */
    private static final int REQUEST_CAMERA_PER = 20001;
    /**
     * Request code for the gallery picker; onActivityResult reads the picked path from the
     * returned Intent.
     */
    protected static final int CHOOSE_PICTURE = 0;
    /**
     * Request code for the camera capture; onActivityResult ignores the returned Intent and
     * decodes the file at userPhotoUri that openCamera set up.
     */
    protected static final int TAKE_PICTURE = 1;
    private TakePhotoDialog photoDialog;
    private ImageView iv_add;
    private TextView tv_commit;
    /**
     * Absolute file path of the current image: the picked gallery path, or the target file that
     * openCamera creates for the camera.
     */
    private String userPhotoPath;
    private Uri userPhotoUri;
    private RelativeLayout relativeAddphoto;
    private TextView tv_hint_photo;
    /**
     * Screen mode read from the launching Intent; 0 and 2 allow picking an image and submitting, 1
     * is display only.
     */
    private int flag;
    /**
     * Downsampled image that will be submitted; commitInfo sends nothing while it is null, so the
     * image loaded from the server in loadData does not count.
     */
    private Bitmap headCameraBitmap;
    /**
     * Certification type sent as "type": 4 for rb_permit and 5 for rb_permission. It starts at 4
     * to match rb_permit, which is pre-checked in mode 0.
     */
    private int type=4;
    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_company_approve);
        // getExtras() is dereferenced directly, so the launching Intent must carry an extras
        // bundle with "flag"; a missing key reads as 0.
        flag = getIntent().getExtras().getInt("flag");
        User instance = User.getInstance();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initPhotoDialog();
        tv_commit = (TextView) findViewById(R.id.tv_commit);

        rg = (RadioGroup) findViewById(R.id.rg);
        relativeAddphoto = (RelativeLayout) findViewById(R.id.relative_add_photo);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        iv_header = (CircleImageView) findViewById(R.id.iv_header);


        rb_permit = (RadioButton) findViewById(R.id.rb_permit);
        rb_permission = (RadioButton) findViewById(R.id.rb_permission);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_job = (TextView) findViewById(R.id.tv_job);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_status = (TextView) findViewById(R.id.tv_status);

        tv_name.setText(instance.getFull_name());
        tv_job.setText(instance.getJob());
        tv_company.setText(instance.getCompany());
        int companyAuth = instance.getCompanyAuth();

        iv_add = (ImageView) findViewById(R.id.iv_add);
        tv_hint_photo = (TextView) findViewById(R.id.tv_hint_photo);
        // Mode 0 shows the add-image controls and pre-checks rb_permit. Mode 1 hides the submit
        // button and the add icon, and no image click listener is attached below. Mode 2 shows the
        // controls and leaves the radio choice to loadData.
        if (flag == 0) {
            tv_commit.setVisibility(View.VISIBLE);
            iv_add.setVisibility(View.VISIBLE);
            tv_hint_photo.setVisibility(View.VISIBLE);
            rb_permit.setChecked(true);
        } else if (flag == 1) {
            tv_commit.setVisibility(View.INVISIBLE);
            iv_add.setVisibility(View.INVISIBLE);
            tv_hint_photo.setVisibility(View.INVISIBLE);
        } else if (flag == 2) {
            tv_commit.setVisibility(View.VISIBLE);
            iv_add.setVisibility(View.VISIBLE);
            tv_hint_photo.setVisibility(View.VISIBLE);
        }


        // Maps the numeric companyAuth from the cached User to a status label; values outside 0..3
        // leave the layout's default text.
        switch (companyAuth) {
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
            default:
                break;
        }
        ImageLoader.loadImage(instance.getHead_portrait(), this, iv_header, R.mipmap.header_deful);


        // Keeps type in step with the radio buttons. loadData also checks a button
        // programmatically, which fires this listener and writes the same value it has just
        // stored.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_permit:
                        type=4;
                        break;
                    case R.id.rb_permission:
                        type=5;
                        break;
                    default:
                        break;
                }
            }
        });
        setOnClickSolveShake(tv_commit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitInfo();
            }
        });
        // The image area opens the picker dialog only in the editable modes. The isShowing check
        // stops a second tap from opening the dialog twice.
        if (flag == 0 || flag == 2) {
            setOnClickSolveShake(relativeAddphoto, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (photoDialog != null && !photoDialog.isShowing()) {
                        photoDialog.show();
                    }
                }
            });
        }
    }

    /**
     * 初始化选择照片的操作
     */
    private void initPhotoDialog() {
        // Both dialog callbacks end in startActivityForResult, so their results come back through
        // onActivityResult.
        photoDialog = new TakePhotoDialog(this, R.style.MyDialog, true);
        photoDialog.getWindow().getAttributes();
        photoDialog.setOnPictureListener(new TakePhotoDialog.OnPictureListener() {

            @Override
            public void onTakePhoto() {
                // 需要对6.0以上做特殊处理
                takePhoto();
            }

            @Override
            public void onPickPic() {
                Intent intent = new Intent();
                // Below KitKat the generic GET_CONTENT chooser is used; from KitKat on,
                // ACTION_PICK is used instead. Either way the returned Uri is resolved by
                // getPickPhotoPath.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    intent.setAction(Intent.ACTION_PICK);
                }
                intent.setType("image/*"); // 相片类型
                startActivityForResult(intent, CHOOSE_PICTURE);
            }

        });

    }

    /**
     * Only requests the permission. The camera opens later, in permissionListener.onSucceed, after
     * the system result is passed through onRequestPermissionsResult.
     */
    private void takePhoto() {
        AndPermission.with(this).requestCode(REQUEST_CAMERA_PER).permission(Manifest.permission.CAMERA).
                send();
    }

    /**
     * The URL is COMMIT_APPROVE with the logged-in base query appended. The body is a JSON object
     * of string fields "file" (Base64 image with ".jpg" appended), "type" and "category" (always
     * "1").
     */
    private void commitInfo() {
        String url = API.Mine.COMMIT_APPROVE + API.getLoginedBaseBody();
        HashMap<String, String> hashMap = new HashMap<>();
        // With no image chosen, nothing is sent, and the hint depends on mode: 0 asks the user to
        // add an image, 2 asks them to choose one again; in mode 1 nothing is shown.
        if (headCameraBitmap!=null) {
            String strHeadCamerBitMap = encodeImage(headCameraBitmap);
            hashMap.put("file", strHeadCamerBitMap + ".jpg");
            hashMap.put("type", "" + type);
            hashMap.put("category", "1");
            Gson gson = new Gson();
            String json = gson.toJson(hashMap);
            showProgress(false, "正在提交...");
            HttpRequest.post(url, null, null, json, new HttpStringCallback() {
                @Override
                public void onSuccess(String result, Response response) {
                    hideProgress();
                    // Success handling runs only when theSameDeviece, from BaseActivity, returns
                    // false. It then opens ApproveStatusActivity and closes this screen.
                    boolean theSameDeviece = theSameDeviece(response);
                    if (!theSameDeviece) {
                        ToastUtil.showShortToast("提交成功");
                        startActivity(ApproveStatusActivity.class);
                        finish();
                    }
                }

                @Override
                public void onError(Exception e, String errorMsg, Response response) {
                    hideProgress();
                    ErrorMessage error = ErrorMessage.getClass(errorMsg);
                    // Only a 400 error whose message is "PerfectInformation" is reported, as a
                    // prompt to complete the profile; any other error just hides the progress
                    // indicator.
                    if (error.getCode() == 400 && error.getMessage().equals("PerfectInformation")) {
                        ToastUtil.showShortToast("请完善个人信息");
                    }
                }
            });
        }else {
            if (flag==0) {
                ToastUtil.showShortToast("请添加认证资料图像");
            }else if (flag==2){
                ToastUtil.showShortToast("请重新选择认证图像");
            }
        }
    }

    @Override
    protected void loadData() {
        // Mode 0 starts empty, so only modes 1 and 2 fetch the earlier submission for category 1.
        if (flag != 0) {
            HashMap hashMap = API.newParams();
            hashMap.put("category", 1);
            HttpRequest.get(API.Mine.Approve_info, hashMap, null, new HttpStringCallback() {
                @Override
                public void onSuccess(String result, Response response) {
                    boolean theSameDeviece = theSameDeviece(response);
                    if (!theSameDeviece) {
                        Gson gson = new Gson();
                        ApproveInfo approveInfo = gson.fromJson(result, ApproveInfo.class);
                        ImageLoader.loadImage(approveInfo.getData().getFile(), CompanyApproveActivity.this, iv_photo, R.mipmap.prestrain);
                        // The stored type is copied first, so that resubmitting in mode 2 without
                        // touching the radio group sends the server's value. Only 4 and 5 check a
                        // button.
                        type=approveInfo.getData().getType();
                        switch (approveInfo.getData().getType()) {
                            case 4:
                                rb_permit.setChecked(true);
                                break;
                            case 5:
                                rb_permission.setChecked(true);
                                break;
                            default:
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

    /*返回到当前的Activity*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, which keeps any previously chosen bitmap.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PICTURE:
                    // getPickPhotoPath returns "" when no path can be resolved; the decode then
                    // yields no bitmap and iv_photo is cleared.
                    userPhotoPath = getPickPhotoPath(this, data);
                    userPhotoUri = Uri.fromFile(new File(userPhotoPath));
                    if (userPhotoUri != null) {
                        String path = userPhotoUri.getPath();
                        headCameraBitmap = getBitmap(path);
                        /*显示用户照片*/
                        iv_photo.setImageBitmap(headCameraBitmap);
                    }
                    break;
                case TAKE_PICTURE:
                    // The camera returns no image data here; the photo is read from the file that
                    // openCamera pointed EXTRA_OUTPUT to.
                    if (userPhotoUri != null) {
                        String path = userPhotoUri.getPath();
                        headCameraBitmap = getBitmap(path);
                        /*显示用户照片*/
                        iv_photo.setImageBitmap(headCameraBitmap);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    /**
     * Receives the permission results forwarded by onRequestPermissionsResult. A grant for
     * REQUEST_CAMERA_PER opens the camera with TAKE_PICTURE.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == REQUEST_CAMERA_PER) {
                openCamera(TAKE_PICTURE);
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Both branches show the same dialog, which offers to open the app's system settings
            // so the camera permission can be granted.
            if (AndPermission.hasAlwaysDeniedPermission(CompanyApproveActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(CompanyApproveActivity.this, REQUEST_CAMERA_PER)
                        .setMessage(R.string.user_permission)
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消", null)
                        .show();
            } else {
                AndPermission.defaultSettingDialog(CompanyApproveActivity.this, REQUEST_CAMERA_PER)
                        .setMessage(R.string.user_permission)
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消", null)
                        .show();
            }
        }
    };

    /**
     * 借助系统相机拍照，照片保存到 userPhotoPath。
     *
     * @param requestCode 返回结果时使用的请求码
     */
    private void openCamera(int requestCode) {
        // Builds a unique file name under Constant.APP_PATH from the current time in milliseconds,
        // so each capture writes a new file.
        userPhotoPath = Constant.APP_PATH + "avatar-" + System.currentTimeMillis() + ".jpg";
        // 用android自带的照相机拍照
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(userPhotoPath);
        userPhotoUri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, userPhotoUri);
            startActivityForResult(openCameraIntent, requestCode);
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(openCameraIntent, requestCode);
        }
    }


    /*压缩图片*/
    public static Bitmap getBitmap(String filePath) {
        // First pass decodes only the bounds (outWidth and outHeight) without allocating pixels.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        //设定采样大小
        opts.inSampleSize = Math.max(
                1,
                (int) Math.ceil(Math.max(
                        (double) opts.outWidth / 1024f,
                        (double) opts.outHeight / 1024f
                ))
        );
        // The sample size keeps the larger side near 1024 px. For example, 3000x2000 gives
        // ceil(max(2.93, 1.95)) = 3, while 800x600 gives ceil(0.78) = 1 and is decoded full size.
        // The second pass then decodes the real pixels.
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, opts);
    }

    /**
     * 获取相册选择的图片路径
     *
     * @param act
     * @param data
     * @return 返回图片路径
     */
    public static String getPickPhotoPath(Activity act, Intent data) {
        String imagePath = "";
        Uri imageuri = data.getData();

        if (imageuri != null && imageuri.getScheme().compareTo("file") == 0) {
            imagePath = imageuri.toString().replace("file://", "");
        } else if (imageuri != null) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = act.managedQuery(imageuri, proj, null, null, null);
            // Other URIs are resolved through MediaStore's DATA column. A null cursor, a missing
            // column, no rows or a null value all leave the result as "".
            int column_index = cursor == null ? -1 : cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index != -1 && cursor.moveToFirst() && !cursor.isNull(column_index)) {
                imagePath = cursor.getString(column_index);
            }
        }
        return imagePath;
    }

    /**
     * 将图片转化成Base64字符串
     *
     * @param bitmap
     * @return
     */
    public String encodeImage(Bitmap bitmap) {
        // The whole compressed image is held in memory. Base64.DEFAULT inserts line breaks into
        // the encoded string, and that string is sent as-is in the JSON body.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
}
