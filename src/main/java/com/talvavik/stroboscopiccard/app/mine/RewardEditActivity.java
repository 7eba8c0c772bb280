package com.talvavik.stroboscopiccard.app.mine;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.reward.RewardSuccessAcitivity;
import com.talvavik.stroboscopiccard.app.reward.been.RewardDetail;
import com.talvavik.stroboscopiccard.app.reward.been.RewardType;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.Constant;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.image.ImageLoader;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;
import com.talvavik.stroboscopiccard.widgets.XCDropDownListView;
import com.talvavik.stroboscopiccard.widgets.dialog.TakePhotoDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

/**
 * Edits an existing reward passed in as the "data" extra, or publishes a new one when there is no
 * extra (as ReleaseRewardActivity). It reloads the type list, lets the user
 * change the fields, picture and stage, then posts the changes to Reward_Release.
 */
public class RewardEditActivity extends BaseActivity implements XCDropDownListView.OnitemClickListenter{
    private EditText et_title,et_money,et_detail;
    private RewardDetail.DataBean extrasData;
    private RewardDetail.DataBean data1;
    private TextView tv_num,tv_commit,tv_baomingzhong,tv_jingbiaozhong,tv_yiijiebang,tv_add_hint;
    private ImageView iv_reward_photo,iv_baomingzhong,iv_jingbiaozhong,iv_yijiebang;
    private View view_baomingzhong,view_jingbiaozhong;
    private TakePhotoDialog photoDialog;
    /**
     * Request codes used by onActivityResult to tell a gallery pick from a camera capture.
     */
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    private XCDropDownListView dropDownListView;
    private Uri userPhotoUri;
    private ArrayList<RewardType.DataBean> data;
    private RewardType.DataBean mDataBeen;
    private String userPhotoPath;
    private Bitmap CameraBitmap;
    private TextView tv_setting;
    private RelativeLayout relative_reward_photo;
    private String status;
    private CheckBox cb;
    /**
     * 0 keeps the current stage, and 1 is sent when cb is checked.
     */
    private int is_status=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_reward_edit);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            extrasData = (RewardDetail.DataBean) bundle.getSerializable("data");
        }
        initPhotoDialog();
        dropDownListView = (XCDropDownListView) findViewById(R.id.drop_down_list_view);
        dropDownListView.setOnitemClickListenter(this);


        et_title = (EditText) findViewById(R.id.et_title);
        et_money = (EditText) findViewById(R.id.et_money);
        et_detail = (EditText) findViewById(R.id.et_detail);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        iv_reward_photo = (ImageView) findViewById(R.id.iv_reward_photo);

        iv_baomingzhong = (ImageView) findViewById(R.id.iv_baomingzhong);
        iv_jingbiaozhong = (ImageView) findViewById(R.id.iv_jingbiaozhong);
        iv_yijiebang = (ImageView) findViewById(R.id.iv_yijiebang);
        tv_baomingzhong = (TextView) findViewById(R.id.tv_baomingzhong);
        tv_jingbiaozhong = (TextView) findViewById(R.id.tv_jingbiaozhong);
        tv_yiijiebang = (TextView) findViewById(R.id.tv_yiijiebang);
        view_baomingzhong = findViewById(R.id.view_baomingzhong);
        view_jingbiaozhong = findViewById(R.id.view_jingbiaozhong);
        tv_add_hint = (TextView) findViewById(R.id.tv_add_hint);
        tv_setting = (TextView) findViewById(R.id.tv_setting);
        relative_reward_photo = (RelativeLayout) findViewById(R.id.relative_reward_photo);
        cb = (CheckBox) findViewById(R.id.cb);


        // Without the "data" extra this is a new reward: no stage to show or advance. For an
        // existing one getInfo must be non-null for tv_num.
        if (extrasData == null) {
            ((TextView) findViewById(R.id.tv_bar_title)).setText("发布悬赏");
            findViewById(R.id.linear_status).setVisibility(View.GONE);
        } else {
        et_title.setText(extrasData.getTitle());
        et_money.setText(extrasData.getPrice()+"");
        et_detail.setText(extrasData.getInfo());
        // The counter starts from the existing detail's length, e.g. 35 characters shows "35/200".
        tv_num.setText(extrasData.getInfo().toString().length()+"/200");
        ImageLoader.loadImage(extrasData.getThumb(),this,iv_reward_photo,R.mipmap.prestrain);

        status = extrasData.getStatus();
        //判断不同状态赏金设置不同样式
        switch (status){
            case "报名中":
                iv_baomingzhong.setImageResource(R.mipmap.baomingzhong_select);
                tv_baomingzhong.setTextColor(getResources().getColor(R.color.color_text));
                view_baomingzhong.setBackgroundResource(R.color.color_999999);
                tv_jingbiaozhong.setTextColor(getResources().getColor(R.color.color_999999));
                iv_jingbiaozhong.setImageResource(R.mipmap.jingbiaozhong_normal);
                view_jingbiaozhong.setBackgroundResource(R.color.color_999999);
                tv_yiijiebang.setTextColor(getResources().getColor(R.color.color_999999));
                iv_yijiebang.setImageResource(R.mipmap.yijiebang_normal);
                tv_setting.setText("竞标中");

                break;
            case "竞标中":
                iv_baomingzhong.setImageResource(R.mipmap.baomingzhong_select);
                tv_baomingzhong.setTextColor(getResources().getColor(R.color.color_text));
                view_baomingzhong.setBackgroundResource(R.color.color_68B2FF);
                tv_jingbiaozhong.setTextColor(getResources().getColor(R.color.color_text));
                iv_jingbiaozhong.setImageResource(R.mipmap.jingbiaozhong_select);
                view_jingbiaozhong.setBackgroundResource(R.color.color_999999);
                tv_yiijiebang.setTextColor(getResources().getColor(R.color.color_999999));
                iv_yijiebang.setImageResource(R.mipmap.yijiebang_normal);
                tv_setting.setText("已揭榜");
                break;
            case "已揭榜":
                iv_baomingzhong.setImageResource(R.mipmap.baomingzhong_select);
                tv_baomingzhong.setTextColor(getResources().getColor(R.color.color_text));
                view_baomingzhong.setBackgroundResource(R.color.color_68B2FF);
                tv_jingbiaozhong.setTextColor(getResources().getColor(R.color.color_text));
                iv_jingbiaozhong.setImageResource(R.mipmap.jingbiaozhong_select);
                view_jingbiaozhong.setBackgroundResource(R.color.color_68B2FF);
                tv_yiijiebang.setTextColor(getResources().getColor(R.color.color_text));
                iv_yijiebang.setImageResource(R.mipmap.yijingbang_select);

                break;

        }
        }
        // Checking cb sends is_status 1 on submit and highlights the next stage. For "已揭榜" only
        // is_status changes, since there is no later stage to highlight.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    is_status = 1;
                    if (status.equals("报名中")){
                        view_baomingzhong.setBackgroundResource(R.color.color_68B2FF);
                        tv_jingbiaozhong.setTextColor(getResources().getColor(R.color.color_text));
                        iv_jingbiaozhong.setImageResource(R.mipmap.jingbiaozhong_select);

                    }else if (status.equals("竞标中")){
                        view_jingbiaozhong.setBackgroundResource(R.color.color_68B2FF);
                        tv_yiijiebang.setTextColor(getResources().getColor(R.color.color_text));
                        iv_yijiebang.setImageResource(R.mipmap.yijingbang_select);
                    }
                }else {
                    is_status = 0;
                    if (status.equals("报名中")){
                        view_baomingzhong.setBackgroundResource(R.color.color_999999);
                        tv_jingbiaozhong.setTextColor(getResources().getColor(R.color.color_999999));
                        iv_jingbiaozhong.setImageResource(R.mipmap.jingbiaozhong_normal);

                    }else if (status.equals("竞标中")){
                        view_jingbiaozhong.setBackgroundResource(R.color.color_999999);
                        tv_yiijiebang.setTextColor(getResources().getColor(R.color.color_999999));
                        iv_yijiebang.setImageResource(R.mipmap.yijiebang_normal);
                    }
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setOnClickSolveShake(relative_reward_photo, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photoDialog != null) {
                    if (!photoDialog.isShowing()) {
                        photoDialog.show();
                    }
                }
            }
        });
        et_detail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                int length = et_detail.getText().toString().length();
                tv_num.setText(length+"/200");
                // The toast fires only when the length is exactly 200.
                if (length == 200){
                    ToastUtil.showShortToast("最多输入200字");
                }
            }
        });
    }


    private void initPhotoDialog() {
        photoDialog = new TakePhotoDialog(this, R.style.MyDialog, true);
        android.view.WindowManager.LayoutParams params = photoDialog.getWindow().getAttributes();
        photoDialog.setOnPictureListener(new TakePhotoDialog.OnPictureListener() {
            @Override
            public void onTakePhoto() {
                takePhoto();
            }

            @Override
            public void onPickPic() {
                Intent albumIntent = new Intent();
                // Before API 19 the picker is opened with GET_CONTENT, and from 19 on with PICK.
                // Both return a Uri that getPickPhotoPath resolves.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    albumIntent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    albumIntent.setAction(Intent.ACTION_PICK);
                }
                albumIntent.setType("image/*");
                startActivityForResult(albumIntent, CHOOSE_PICTURE);
            }
        });
    }
    private void takePhoto() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 201);
        } else {
            // The file name holds the current time in milliseconds, so each capture goes to a new
            // file under Constant.APP_PATH.
            userPhotoPath = Constant.APP_PATH + "avatar-"
                    + System.currentTimeMillis() + ".jpg";
            Intent openCameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(userPhotoPath);
            /**
             * 适配性 添加
             */
            userPhotoUri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        userPhotoUri);
                startActivityForResult(openCameraIntent, TAKE_PICTURE);
            } else {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA,
                        file.getAbsolutePath());
                Uri uri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValues);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(openCameraIntent, TAKE_PICTURE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 201 is the request code sent in takePhoto. This branch repeats takePhoto's capture
        // steps, so the two must be changed together.
        if (requestCode == 201 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            userPhotoPath = Constant.APP_PATH + "avatar-"
                    + System.currentTimeMillis() + ".jpg";
            Intent openCameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(userPhotoPath);
            /**
             * 适配性 添加
             */
            userPhotoUri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        userPhotoUri);
                startActivityForResult(openCameraIntent, TAKE_PICTURE);
            } else {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA,
                        file.getAbsolutePath());
                Uri uri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValues);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(openCameraIntent, TAKE_PICTURE);
            }
        } else {
            ToastUtil.showShortToast("请设置权限");

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. A cancelled pick or capture keeps the previous
        // CameraBitmap.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PICTURE:
                    // getPickPhotoPath returns "" when no path can be resolved.
                    userPhotoPath = getPickPhotoPath(this, data);
                    userPhotoUri = Uri.fromFile(new File(userPhotoPath));
                    if (userPhotoUri != null) {
                        String filePath2 = userPhotoUri.getPath();
                        CameraBitmap = getBitmap(filePath2);
                        iv_reward_photo.setImageBitmap(CameraBitmap);
                    }
                    break;
                case TAKE_PICTURE:
                    if (userPhotoUri != null) {
                      String filePath = userPhotoUri.getPath();
                        CameraBitmap = getBitmap(filePath);
                        iv_reward_photo.setImageBitmap(CameraBitmap);

                    }
                    break;
            }
        }

    }

    @Override
    protected void loadData() {

        HashMap hashMap = API.newParams();
        HttpRequest.get(API.Reward.Reward_TYPE, hashMap, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                // When theSameDeviece returns true, the result is not parsed and submitting stays
                // disabled.
                boolean b = theSameDeviece(response);
                if (!b) {
                    Gson gson = new Gson();
                    RewardType  rewardType = gson.fromJson(result, RewardType.class);
                    data = (ArrayList<RewardType.DataBean>) rewardType.getData();
                    //设置悬赏类型下拉数据
                    if (data != null && data.size() != 0) {
                        // The existing type (for a new reward the first) is preselected. The loop sets
                        // mDataBeen to the last matching entry, and leaves it null if none match.
                        String type = extrasData != null ? extrasData.getType() : data.get(0).getType();
                        dropDownListView.setItemsData(data,type);
                        //确定选中的item
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).getType().equals(type))
                                mDataBeen = data.get(i);
                        }
                    }
                    // The submit listener is attached only after the type list has loaded and
                    // theSameDeviece returned false. Until then a tap on tv_commit does nothing.
                    setOnClickSolveShake(tv_commit, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            releaseReward();
                        }
                    });

                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                theSameDeviece(response);

            }
        });
    }

    /**
     * Checks run in order: login, title, price, then detail. The first one that fails shows a
     * toast and nothing is sent.
     */
    private void releaseReward(){
        boolean b = showLoginDialog();
        if (b){
            HashMap<String, Object> hashMap = new HashMap<>();

                if (extrasData != null) hashMap.put("id",extrasData.getId());

                if (!TextUtils.isEmpty(et_title.getText().toString())){
                    hashMap.put("title",et_title.getText().toString());
                    if (extrasData != null) hashMap.put("is_status",is_status);

                    if (!TextUtils.isEmpty(et_money.getText().toString())){
                        // Float.parseFloat throws NumberFormatException for text it cannot parse,
                        // such as "." alone, which is refused as a missing price.
                        try {
                            hashMap.put("price",Float.parseFloat(et_money.getText().toString()));
                        } catch (NumberFormatException e) {
                            ToastUtil.showShortToast("请填写价格");
                            return;
                        }

                        // When no type is selected or matched, the request has no "type" key.
                        if (mDataBeen != null){
                            hashMap.put("type",mDataBeen.getId());

                        }

                        if (!TextUtils.isEmpty(et_detail.getText().toString())){
                            // Details shorter than 20 characters are rejected here, even though
                            // the field accepts up to 200.
                            if (et_detail.getText().toString().length() < 20){
                                ToastUtil.showShortToast("详情最少要填写20字");
                            }else {

                                hashMap.put("info",et_detail.getText().toString());
                                // A thumb is sent only when a picture was chosen or taken in this
                                // screen. Otherwise the request carries no "thumb" key.
                                if (CameraBitmap != null){
                                    String logoBitmap = encodeImage(CameraBitmap);
                                    // The value is the Base64 text with ".jpg" appended.
                                    hashMap.put("thumb",logoBitmap+".jpg");
                                }
                                showProgress(false, "正在发布");
                                Gson gson = new Gson();
                                String s = gson.toJson(hashMap);
                                // The login parameters go in the URL, and the fields go as a JSON
                                // body.
                                String url = API.Reward.Reward_Release + API.getLoginedBaseBody();
                                HttpRequest.post(url, null, null, s, new HttpStringCallback() {

                                    @Override
                                    public void onSuccess(String result, Response response) {
                                        // Progress is hidden before the device check, so it closes
                                        // on every outcome.
                                        hideProgress();
                                        boolean b1 = theSameDeviece(response);
                                        if(!b1){
                                            ToastUtil.showShortToast("发布成功");
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("jumpflag",extrasData == null ? 1 : 2);
                                            startActivity(RewardSuccessAcitivity.class,bundle);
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

                        }else {
                            ToastUtil.showShortToast("请填写详情");

                        }
                    }else {
                        ToastUtil.showShortToast("请填写价格");
                    }
                }else {
                    ToastUtil.showShortToast("请填写标题");
                }

        }
    }



    /**
     * Decodes the file scaled down so that neither side is much larger than 1024 pixels.
     */
    public static Bitmap getBitmap(String filePath) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode only fills in outWidth and outHeight and returns no bitmap.
        opts.inJustDecodeBounds = true;
        int w = 1024, h = 1024;
        BitmapFactory.decodeFile(filePath, opts);
        // Sampling example: a 4000×3000 photo gives max(3.91, 2.93) = 3.91, which rounds up to 4
        // and decodes to about 1000×750. An image already within 1024×1024 gives a ratio of 1 or
        // less, so the sample size stays 1 and it decodes at full size.
        opts.inSampleSize = Math.max(1, (int) Math.ceil(Math.max((double) opts.outWidth / w, (double) opts.outHeight / h)));
        // This must be reset before the second decode. Otherwise that decode also returns only
        // bounds and no bitmap.
        opts.inJustDecodeBounds = false;
        return  BitmapFactory.decodeFile(filePath, opts);
    }


    // 相册返回
    public static String getPickPhotoPath(Activity activity, Intent data) {
        String string = "";
        Uri imageuri = data.getData();
        // A file Uri already holds the path. A content Uri is resolved through its DATA column.
        // The result is "" when data has no Uri or the query returns no row.
        if (imageuri != null
                && imageuri.getScheme().compareTo("file") == 0) {
            string = imageuri.toString().replace("file://", "");
        } else if (imageuri != null) {
            String[] proj = {MediaStore.Images.Media.DATA};
            // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
            Cursor cursor = activity.managedQuery(imageuri, proj, null,
                    null, null);
            int column_index = cursor == null ? -1 : cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index != -1 && cursor.moveToFirst() && !cursor.isNull(column_index)) {
                string = cursor.getString(column_index);
            }
        }
        return string;
    }
    /**
     * Returns the bitmap as PNG bytes encoded in Base64.
     */
    public String encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 40 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, baos);
        // Base64.DEFAULT inserts a line break every 76 characters, and those breaks are part of
        // the value sent.
        return Base64.encodeToString(baos.toByteArray(),
                Base64.DEFAULT);
    }
    @Override
    public void item(RewardType.DataBean dataBean) {
        mDataBeen = dataBean;
    }
}
