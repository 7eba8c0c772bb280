/*
 * Builds and uploads the user's business-card profile from a form of text rows and image slots.
 * Start-up requests the industry list and then the saved profile, which fills the form. Each text
 * row opens an editor activity with its current text under "key", and onActivityResult writes the
 * returned "key" back into that row. Images come from the gallery, from the camera after a CAMERA
 * permission grant through AndPermission, or from a card scan result; chooseType and userPhotoUri
 * carry the chosen slot and file across those round trips. The next button validates the form,
 * posts it as JSON, then reloads the profile with flag true to update the User singleton and open
 * AlreadySaveActivity.
 */
package com.talvavik.stroboscopiccard.app.homepager;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.been.BusinessList;
import com.talvavik.stroboscopiccard.app.homepager.been.ReadcardInfo;
import com.talvavik.stroboscopiccard.app.homepager.been.UserInfo;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.app.mine.CustomLocationActivity;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.Constant;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.image.ImageLoader;
import com.talvavik.stroboscopiccard.lib.util.SharePrefTool;
import com.talvavik.stroboscopiccard.lib.util.TextUtil;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;
import com.talvavik.stroboscopiccard.widgets.dialog.TakePhotoDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import de.hdodenhof.circleimageview.CircleImageView;

import io.card.payment.CardIOActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * Of the three BaseActivity hooks it overrides, only initView does any work; loading starts from
 * there.
 */
public class WriteCardInfoActivity extends BaseActivity {
    //调用相册和相机的回调
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;//头像
    /**
     * Gallery and camera request codes come in pairs per image slot: 0/1 head portrait, 3/4 WeChat
     * image, 5/6 company logo. They share one switch in onActivityResult with the editor codes 7
     * to 17 and the scan code 100, so every value must stay distinct.
     */
    protected static final int CHOOSE_PICTURE_WXHEADE = 3;
    protected static final int TAKE_PICTURE_WXHEADE = 4;//微信头像
    protected static final int CHOOSE_PICTURE_LOGO = 5;
    protected static final int TAKE_PICTURE_LOGO = 6;
    /**
     * Set from the picked gallery item in onActivityResult, or to the new camera file path in
     * openCamera.
     */
    private String userPhotoPath; //图片存储的路径
    /**
     * openCamera stores the camera output file here before launching the camera, and the TAKE_*
     * cases read the photo back from this path, because they do not use the returned Intent.
     */
    private Uri userPhotoUri;
    /**
     * 1 = head portrait, 2 = WeChat image, 3 = logo, set by the three image rows before the dialog
     * opens. The dialog callbacks read it to pick request codes, and with the initial 0 neither
     * callback starts anything.
     */
    private int chooseType = 0;
    //查询请求码
    protected static final int Business_Code = 7;//行业
    protected static final int SCAN_Code = 8;//名片扫描
    protected static final int Name_Code = 9;//姓名
    protected static final int Phone_Code = 10;//电话
    protected static final int EMAIL_Code = 11;//邮箱
    protected static final int COMPANY_Code = 12;//公司
    protected static final int POSITION_CODE = 16;
    private static final int COMPANY_ADDRESS_CODE = 13;
    protected static final int COMPANY_NET_Code = 14;
    protected static final int SECTION_CODE = 15;
    protected static final int LOCATION_CODE = 17;

    /**
     * Both start at 0 and are sent to the location picker as its starting point. They are replaced
     * by the picker's result or by the saved profile, then uploaded as "lng" and "lat".
     */
    private double myLatitude = 0;//维度
    private double  myLongitude = 0;//经度
    /**
     * Null until the profile or a location result fills them, and uploaded as they stand.
     */
    private String province,city,district;

    //初始化控件
    private ImageView ivBack;//返回
    private CircleImageView ivHead;//头像
    private TextView tvName;//姓名
    private TextView tvPhone;//电话
    private TextView tvEmail;//邮箱
    private CircleImageView ivWxHead;//微信头像
    private TextView tvComPany;//公司
    private TextView tvAddress;//公司地址
    private CircleImageView ivLogo;//公司logo
    private TextView tvNet;//公司网址
    private TextView tvBussiness;//公司行业
    private TextView tvPosition;//职务
    private TextView tvSection;//部门
    private TextView tvNext;//下一页
    private ImageView ivCardPhoto;//名片照片
    private TextView tvTitle;
    private TextView tvLocation;//地理位置
    private RelativeLayout bussinessRelative,relativeName,relativePhone,relativeEmail,relayoutCompany,relayoutCompanyAddress,relayoutCompanynet;
    private RelativeLayout relative_business,relative_company_section,relative_company_position,relative_location;
    private RelativeLayout hdRelayout,wxRelayout,logoRelayout;
    private ImageView iv_Scan;
    private ImageView ivScanAgain;
    private TextView tvScan;
    private TextView tvHint;
    /**
     * Filled only by the industry list response. It is handed to BusinessActivity as a
     * Serializable and used to match the profile's industry id, so it is null if that request has
     * not finished.
     */
    private List<BusinessList.DataBean.IndustryBean> industryBeanList;
    private int jumpflag;//标识
    //照相和相册对应的bitmap
    private Bitmap headCameraBitmap;
    private Bitmap wxCamerabitmap;
    private Bitmap logoCamerabitmap;
    private Bitmap cardPhotoBitmap;
    private TakePhotoDialog photoDialog;
    /**
     * Permission request codes, one per camera target; permissionListener maps each back to the
     * matching TAKE_* code or to the scan camera.
     */
    private static final int REQUEST_CAMERA_PER = 20001;
    private static final int REQUEST_CAMERA_WX = 20002;
    private static final int REQUEST_CAMERA_LOGO = 20003;
    private static final int REQUEST_CAMERA_SCAN = 20004;
    //编辑完后更新用的参数

    private BusinessList.DataBean.IndustryBean mIndustryBean;
    private UserInfo.DataBean userInfoData;
    /**
     * 2 by default and 3 once a scan result with extras has arrived; loadUserInfo checks it after
     * an upload.
     */
    private int CardFlag = 2;
    @Override
    protected void loadData() {

    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        // The network chain starts before the views are bound, but businessList only issues a
        // request here; views are touched later, from loadUserInfo's response.
        setContentView(R.layout.activity_write_card_info);
        businessList();
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivHead = (CircleImageView) findViewById(R.id.iv_header);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        ivWxHead = (CircleImageView) findViewById(R.id.iv_wx_head);
        tvComPany = (TextView) findViewById(R.id.tv_company);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        ivLogo  = (CircleImageView) findViewById(R.id.iv_logo);
        tvNet = (TextView) findViewById(R.id.tv_net);
        tvBussiness = (TextView) findViewById(R.id.tv_business);
        tvSection = (TextView) findViewById(R.id.tv_section);
        tvPosition = (TextView) findViewById(R.id.tv_position);
        tvNext  = (TextView) findViewById(R.id.tv_next);
        ivCardPhoto = (ImageView) findViewById(R.id.iv_photo_header);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvLocation = (TextView)findViewById(R.id.tv_logcation);
        bussinessRelative = (RelativeLayout) findViewById(R.id.relative_business);
        relativeName = (RelativeLayout)findViewById(R.id.relative_name);
        relativePhone = (RelativeLayout)findViewById(R.id.relative_phone);
        relativeEmail = (RelativeLayout)findViewById(R.id.relative_email);
        relayoutCompany = (RelativeLayout) findViewById(R.id.relative_company);
        relayoutCompanyAddress = (RelativeLayout) findViewById(R.id.relative_company_address);
        relayoutCompanynet = (RelativeLayout) findViewById(R.id.relative_company_net);
        relative_company_section = (RelativeLayout) findViewById(R.id.relative_company_section);
        relative_company_position = (RelativeLayout) findViewById(R.id.relative_company_position);
        relative_location = (RelativeLayout) findViewById(R.id.relative_location);
       iv_Scan = (ImageView) findViewById(R.id.iv_scan);
        ivScanAgain = (ImageView)findViewById(R.id.iv_again_scan);
        tvScan = (TextView) findViewById(R.id.tv_scan);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        hdRelayout = (RelativeLayout) findViewById(R.id.hd_relayout);
        wxRelayout = (RelativeLayout) findViewById(R.id.wx_relayout);
        logoRelayout = (RelativeLayout)findViewById(R.id.logo_relayout);
        //名片扫描
        setOnClickSolveShake(ivScanAgain, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardIOActivity.activityStart(WriteCardInfoActivity.this,Color.parseColor("#00C5DC"), 40, 2);
            }
        });
        //扫描名片获取信息
        setOnClickSolveShake(iv_Scan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardIOActivity.activityStart(WriteCardInfoActivity.this,Color.parseColor("#00C5DC"), 40, 2);
            }
        });
        //地理位置
        setOnClickSolveShake(relative_location, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current coordinates go to the picker so it opens at the stored place; its
                // result returns under LOCATION_CODE.
                Bundle bundle = new Bundle();
                bundle.putDouble("myLatitude",myLatitude);
                bundle.putDouble("myLongitude",myLongitude);
                startActivityForResult(CustomLocationActivity.class,bundle,LOCATION_CODE);
            }
        });
        setOnClickSolveShake(ivCardPhoto, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardIOActivity.activityStart(WriteCardInfoActivity.this,Color.parseColor("#00C5DC"), 40, 2);
            }
        });

        //跳转到编辑姓名页面
        setOnClickSolveShake(relativeName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each text editor gets the row's current text under "key", so it opens prefilled,
                // and hands back the edited text under the same key.
                Bundle bundle = new Bundle();
                bundle.putString("key",tvName.getText().toString());
                startActivityForResult(UpdateNameActivity.class,bundle,Name_Code);
            }
        });
        //跳转到编辑电话页面
        setOnClickSolveShake(relativePhone, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key",tvPhone.getText().toString());
                startActivityForResult(UpdatePhoneActivity.class,bundle,Phone_Code);
            }
        });
        //跳转到编辑邮箱页面
        setOnClickSolveShake(relativeEmail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key",tvEmail.getText().toString());
                startActivityForResult(UpdateEmailActivity.class,bundle,EMAIL_Code);
            }
        });
        //跳转到编辑公司页面
        setOnClickSolveShake(relayoutCompany, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key",tvComPany.getText().toString());
                startActivityForResult(UpdateCompanyActivity.class,bundle,COMPANY_Code);
            }
        });
        //跳转到公司地址页面
        setOnClickSolveShake(relayoutCompanyAddress, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key",tvAddress.getText().toString());
                startActivityForResult(UpdateCompanyAddressActivity.class,bundle,COMPANY_ADDRESS_CODE);
            }
        });
        //跳转到公司网址页面
        setOnClickSolveShake(relayoutCompanynet, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key",tvNet.getText().toString());
                startActivityForResult(UpdateNetActivity.class,bundle,COMPANY_NET_Code);
            }
        });
        setOnClickSolveShake(tvNext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Nothing is sent unless every required field passes the checks in UpdateInfo.
              UpdateInfo();
            }
        });

        //跳转到公司名片所在部门
        setOnClickSolveShake(relative_company_section, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key",tvSection.getText().toString());
                startActivityForResult(UpdateSectionActivity.class,bundle,SECTION_CODE);
            }
        });

        //跳转到公司名片所在职位
        setOnClickSolveShake(relative_company_position, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key",tvPosition.getText().toString());
                startActivityForResult(UpdatePositionActivity.class,bundle,POSITION_CODE);
            }
        });
        //拍照选择头像dialog
        initPhotoDialog();
        //返回
        setOnClickSolveShake(ivBack, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        setOnClickSolveShake(hdRelayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chooseType must be set before the dialog shows, because the dialog's callbacks
                // only read it later to choose gallery or camera request codes; the isShowing
                // check prevents a second show.
                chooseType = 1;
                if(photoDialog != null  && !photoDialog.isShowing()){
                    photoDialog.show();
                }
            }
        });
        setOnClickSolveShake(wxRelayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseType = 2;
                if(photoDialog != null  && !photoDialog.isShowing()){
                    photoDialog.show();
                }
            }
        });
        setOnClickSolveShake(logoRelayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseType = 3;
                if(photoDialog != null  && !photoDialog.isShowing()){
                    photoDialog.show();
                }
            }
        });
        setOnClickSolveShake(bussinessRelative, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // If the industry request has not completed, null is passed here, because
                // industryBeanList is only set by that response.
                bundle.putSerializable("industryBeanList", (Serializable) industryBeanList);
                startActivityForResult(BusinessActivity.class, bundle, Business_Code);
            }
        });
    }

    //加载行业列表
    private void businessList(){
        // Starts the industry list request; the profile request follows once the list is in, so the
        // profile's industry can be matched. The list is parsed only when theSameDeviece returns false.
        HashMap<String, Object> hashMap = API.newParams();
        HttpRequest.get(API.Paper.businessLIST,hashMap, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                // Parsing and the follow-up profile load run only when theSameDeviece returns
                // false.
                boolean theSameDeviece = theSameDeviece(response);
                if (!theSameDeviece) {
                    Gson gson = new Gson();
                    BusinessList businessList = gson.fromJson(result, BusinessList.class);
                    industryBeanList = businessList.getData().getIndustry();
                    // This is the only call that loads the profile for the form, so it waits for
                    // the industry list. If the list request fails, the form is not filled.
                    loadUserInfo(false);
                }

            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                // On failure only theSameDeviece runs, so industryBeanList stays null.
                theSameDeviece(response);
            }
        });
    }

    //单击确定按钮上传数据
    private void UpdateInfo() {
        // Image fields are added first, then the required checks run in this order: name, phone,
        // email, company, position. The first failing check shows a toast and returns, and no
        // request is sent.
        HashMap<String, Object> hashMap = new HashMap<>();
        if(headCameraBitmap != null){
            String s = encodeImage(headCameraBitmap);
            // The value is the Base64 text from encodeImage with ".jpg" appended, sent as a JSON
            // string.
            hashMap.put("head_portrait",s+".jpg");
        }
        if(wxCamerabitmap != null){
            String wx = encodeImage(wxCamerabitmap);
            hashMap.put("weixin",wx+".jpg");
        }
        if(logoCamerabitmap != null){
            String logo = encodeImage(logoCamerabitmap);
            hashMap.put("company_logo",logo+".jpg");
        }
        if(cardPhotoBitmap != null){
            String cardbitmap = encodeImage(cardPhotoBitmap);
            hashMap.put("card_img",cardbitmap+".jpg");
        }
        // The trimmed name must be non-empty and is stored trimmed.
        if(tvName.getText().toString().trim().length() != 0){
            hashMap.put("full_name",tvName.getText().toString().trim());
        }else{
            ToastUtil.showShortToast("请填写姓名");
            return;
        }
        // The trimmed phone must be exactly 11 characters and pass TextUtil.isDigit: "12345678901"
        // is accepted, while "1234567890" (10 characters) is rejected.
        if(tvPhone.getText().toString().trim().length() == 11 && TextUtil.isDigit(tvPhone.getText().toString().trim())){
            hashMap.put("phone",tvPhone.getText().toString().trim());
        }else{
            ToastUtil.showShortToast("请输入正确的手机号");
            return;
        }
        // The trimmed email must pass TextUtil.isEmail.
        if (TextUtil.isEmail(tvEmail.getText().toString().trim())){
            hashMap.put("email",tvEmail.getText().toString().trim());
        }
        else{
            ToastUtil.showShortToast("请输入正确的邮箱");
            return;
        }
        // The company text is checked and sent without trimming.
        if (tvComPany.getText().toString().length() != 0){
            hashMap.put("company",tvComPany.getText().toString());
        }else {
            ToastUtil.showShortToast("请填写公司名称");
            tvNext.setClickable(true);
            return;
        }
        if (tvPosition.getText().toString().trim().length() != 0){
            // The trimmed position must be 1 to 8 characters: a 9-character job title gets the
            // toast and nothing is sent.
            if (tvPosition.getText().toString().trim().length() > 8){
                ToastUtil.showShortToast("职位最多为8个字符");
                return;
            }
            hashMap.put("job",tvPosition.getText().toString().trim());
        }else{
            ToastUtil.showShortToast("请填写职位");
            return;
        }
        // The remaining fields are optional and sent as they stand, including province, city and
        // district as set by the location result or the profile.
        hashMap.put("lng",myLongitude);
        hashMap.put("lat",myLatitude);
        hashMap.put("province",province);
        hashMap.put("city",city);
        hashMap.put("district",district);
        hashMap.put("company_website",tvNet.getText().toString());
        // With no industry chosen or matched, the string "0" is sent in place of an id.
        if(mIndustryBean != null){
            hashMap.put("company_industry",mIndustryBean.getId());
        }else{
            hashMap.put("company_industry","0");
        }

        hashMap.put("company_address",tvAddress.getText().toString());
        hashMap.put("department",tvSection.getText().toString());
        showProgress(false,"正在上传信息..");
        Gson gson = new Gson();
         // The whole map becomes the JSON request body. The login base body is appended to the
         // URL, and no separate query or header maps are passed.
         String s = gson.toJson(hashMap);
         String url = API.Paper.UPDATE_USER_INFO + API.getLoginedBaseBody();
         HttpRequest.post(url,null,null,s,new HttpStringCallback() {
             @Override
             public void onSuccess(String result, Response response) {
                 boolean theSameDeviece = theSameDeviece(response);
                 if (!theSameDeviece) {
                     // The progress shown above stays up until loadUserInfo(true) hides it after
                     // its own response; on error it is hidden right here.
                     loadUserInfo(true);
                 }
             }
            @Override
             public void onError(Exception e, String errorMsg, Response response) {
                 hideProgress();
                 theSameDeviece(response);
             }
         });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled pick or edit leaves every field as it was.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            switch (requestCode){
                //通过相册选择图片

                case CHOOSE_PICTURE:
                    // A gallery result is resolved to a file path by getPickPhotoPath. The image
                    // is then reloaded from that path through getBitmap, which downsamples it.
                    userPhotoPath = getPickPhotoPath(this, data);
                    //头像
                    userPhotoUri = Uri.fromFile(new File(userPhotoPath));
                    if(userPhotoUri!= null){
                        String pa = userPhotoUri.getPath();
                        headCameraBitmap = getBitmap(pa);
                        ivHead.setImageBitmap(headCameraBitmap);
                    }
                    break;
                //通过拍照改变头像
                case TAKE_PICTURE:
                    // The camera result carries no image. The photo is read from the file path
                    // openCamera stored in userPhotoUri before launching the camera.
                    if(userPhotoUri!= null){
                        String pa = userPhotoUri.getPath();
                        headCameraBitmap = getBitmap(pa);
                        ivHead.setImageBitmap(headCameraBitmap);
                    }
                    break;
                case CHOOSE_PICTURE_WXHEADE://通过相册选择微信头像
                    userPhotoPath = getPickPhotoPath(this, data);
                    //头像
                    userPhotoUri = Uri.fromFile(new File(userPhotoPath));
                    if(userPhotoUri!= null){
                        String pa = userPhotoUri.getPath();
                        wxCamerabitmap = getBitmap(pa);
                        ivWxHead.setImageBitmap(wxCamerabitmap);
                    }
                    break;
                case TAKE_PICTURE_WXHEADE://通过拍照改变微信头像
                    if(userPhotoUri!= null){
                        String pa = userPhotoUri.getPath();
                        wxCamerabitmap = getBitmap(pa);
                        ivWxHead.setImageBitmap(wxCamerabitmap);
                    }
                    break;
                case CHOOSE_PICTURE_LOGO://通过相册选择公司LOGO
                    userPhotoPath = getPickPhotoPath(this, data);
                    //头像
                    userPhotoUri = Uri.fromFile(new File(userPhotoPath));
                    if(userPhotoUri!= null){
                        String pa = userPhotoUri.getPath();
                        logoCamerabitmap = getBitmap(pa);
                        ivLogo.setImageBitmap(logoCamerabitmap);
                    }
                    break;
                case TAKE_PICTURE_LOGO://通过拍照改变公司LOGO
                    if(userPhotoUri!= null){
                        String pa = userPhotoUri.getPath();
                        logoCamerabitmap = getBitmap(pa);
                        ivLogo.setImageBitmap(logoCamerabitmap);
                    }
                    break;
                case Business_Code://查询行业
                    if (data == null) {
                        return;
                    }
                    Bundle extras = data.getExtras();
                    if (extras == null) {
                        return;
                    }

                    // BusinessActivity returns the chosen entry as a Serializable under
                    // "industryBean"; the row shows its industry name.
                    mIndustryBean = (BusinessList.DataBean.IndustryBean) extras.getSerializable("industryBean");
                    if (mIndustryBean != null) {
                        tvBussiness.setText(mIndustryBean.getIndustry());
                    }
                    break;
                case Name_Code://姓名
                    if(data == null){
                        return;
                    }
                    // Writes the edited name back to its row; it is read again from the row when
                    // UpdateInfo runs.
                    String str_name = data.getStringExtra("key");
                    tvName.setText(str_name);
                    break;
                case Phone_Code://电话
                    if(data == null){
                        return;
                    }
                    String str_phone = data.getStringExtra("key");
                    tvPhone.setText(str_phone);
                    break;
                case EMAIL_Code://邮箱
                    if(data == null){
                        return;
                    }
                    String str_email = data.getStringExtra("key");
                    tvEmail.setText(str_email);
                    break;
                case POSITION_CODE:
                    if(data == null){
                        return;
                    }
                    String str_position = data.getStringExtra("key");
                    tvPosition.setText(str_position);
                    break;
                case SECTION_CODE:
                    if(data == null){
                        return;
                    }
                    String str_section = data.getStringExtra("key");
                    tvSection.setText(str_section);
                    break;
                case COMPANY_Code:
                    if(data == null){
                        return;
                    }
                    String str_company = data.getStringExtra("key");
                    tvComPany.setText(str_company);
                    break;
                case COMPANY_NET_Code:
                    if(data == null){
                        return;
                    }
                    String str_net = data.getStringExtra("key");
                    tvNet.setText(str_net);
                    break;
                case COMPANY_ADDRESS_CODE:
                    if(data == null){
                        return;
                    }
                    String str_address = data.getStringExtra("key");
                    tvAddress.setText(str_address);
                    break;
                case LOCATION_CODE:
                    if (data ==null){
                        return;
                    }
                    Bundle extras1 = data.getExtras();
                    if(extras1 == null){
                        return;
                    }
                    // getDouble returns 0.0 for a missing key. The row shows province, a space,
                    // then city and district joined: province "A", city "B", district "C" gives "A
                    // BC".
                    myLatitude = extras1.getDouble("latitude");//获取维度
                    myLongitude = extras1.getDouble("longitude");//获取经度
                    city=extras1.getString("city");
                    province=extras1.getString("province");
                    district=extras1.getString("district");
                    tvLocation.setText(province+" "+city+district);
                    break;
                // The scan prompts are hidden before the checks, so they stay hidden even when the
                // result has no data or extras.
                case 100:
                    tvScan.setVisibility(View.GONE);
                    iv_Scan.setVisibility(View.GONE);
                    tvHint.setVisibility(View.GONE);
                    if (data == null) {
                        return;
                    }

                    Bundle extras2 = data.getExtras();
                    if (extras2 == null) {
                        return;
                    }
                    // Set only after extras are present, so a result without extras leaves
                    // CardFlag at its previous value.
                    CardFlag = 3;
                    byte[] byteArray = extras2.getByteArray("bitmap");
                    // The scanned card image arrives as encoded bytes under "bitmap"; it is shown
                    // and later uploaded as "card_img".
                    cardPhotoBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    ivCardPhoto.setImageBitmap(cardPhotoBitmap);
                    String scanmessage = extras2.getString("scanmessage");
                    // The recognition JSON follows the "ResultBody:" marker: for
                    // "headerResultBody:{...}", split[1] is "{...}". With no marker there is only
                    // one part, and the text rows are left unchanged.
                    String[] split = scanmessage.split("ResultBody:");
                    // 识别结果位于 "ResultBody:" 之后
                    if (split == null || split.length < 2) {
                        return;
                    } else {
                        Gson gson = new Gson();
                        ReadcardInfo cardInfo = gson.fromJson(split[1], ReadcardInfo.class);
                        StringBuilder stringBuilderName = new StringBuilder();
                        StringBuilder stringBuilderCompanyDepartment = new StringBuilder();

                        StringBuilder stringBuilderPhonenumber = new StringBuilder();
                        StringBuilder stringBuilderCompanyname = new StringBuilder();
                        StringBuilder stringBuilderCompanyaddress = new StringBuilder();
                        StringBuilder stringBuilderEmaillcode = new StringBuilder();
                        StringBuilder stringBuilderCompanyweb = new StringBuilder();

                        List<ReadcardInfo.CardsinfoBean> cardsinfo = cardInfo.getCardsinfo();
                        if (cardsinfo == null || cardsinfo.size() == 0) {
                            return;
                        }
                        // Only the first card's items are used. Each item's desc label selects a
                        // builder, and labels outside the seven cases are ignored. Repeated labels
                        // are joined with nothing between them (append("") adds nothing): two "手机"
                        // items "111" and "222" give "111222".
                        List<ReadcardInfo.CardsinfoBean.ItemsBean> items = cardsinfo.get(0).getItems();
                        for (int i = 0; i < items.size(); i++) {
                            ReadcardInfo.CardsinfoBean.ItemsBean itemsBean = items.get(i);
                            String desc = itemsBean.getDesc();
                            switch (desc) {
                                case "姓名":
                                    stringBuilderName.append(itemsBean.getContent()).append("");
                                    break;
                                case "职务/部门":
                                    stringBuilderCompanyDepartment.append(itemsBean.getContent()).append("");
                                    break;
                                case "手机":
                                    stringBuilderPhonenumber.append(itemsBean.getContent()).append("");

                                    break;
                                case "公司":
                                    stringBuilderCompanyname.append(itemsBean.getContent()).append("");
                                    break;
                                case "地址":
                                    stringBuilderCompanyaddress.append(itemsBean.getContent()).append("");
                                    break;
                                case "电子邮箱":
                                    stringBuilderEmaillcode.append(itemsBean.getContent()).append("");

                                    break;
                                case "网址":
                                    stringBuilderCompanyweb.append(itemsBean.getContent()).append("");
                            }
                        }
                        // All seven rows are overwritten, with an empty string when a label was
                        // missing, so a scan clears earlier values for absent fields.
                        tvName.setText(stringBuilderName.toString());
                        tvPhone.setText(stringBuilderPhonenumber.toString());
                        tvEmail.setText(stringBuilderEmaillcode.toString());
                        tvAddress.setText(stringBuilderCompanyaddress.toString());
                        tvComPany.setText(stringBuilderCompanyname.toString());
                        tvNet.setText(stringBuilderCompanyweb.toString());
                        tvSection.setText(stringBuilderCompanyDepartment.toString());
                        // The combined "职务/部门" text fills both the department and the position
                        // rows.
                        tvPosition.setText(stringBuilderCompanyDepartment.toString());
                    }
                    break;
            }
        }
    }


    //加载个人信息
    private void loadUserInfo(final boolean flag) {
        // Fetches the profile. With flag false it fills the form. With flag true, used after a
        // successful upload, it copies every field into the User singleton, stores the card share
        // url under "url" in the "Share_URL" preferences and opens AlreadySaveActivity.
        HashMap<String, Object> getparams = API.newParams();
        HttpRequest.get(API.Register_and_Login.USER_INFO, getparams, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                boolean theSameDeviece = theSameDeviece(response);
                if (!theSameDeviece) {
                    Gson gson = new Gson();
                    // The response is parsed and kept in userInfoData, which both branches below
                    // read.
                    UserInfo userInfo= gson.fromJson(result, UserInfo.class);
                    userInfoData = userInfo.getData();
                    // Closes the progress that UpdateInfo opened before its upload.
                    hideProgress();
                    if (flag) {
                        User instance = User.getInstance();
                        ToastUtil.showShortToast("修改成功");
                        instance.setHead_portrait(userInfoData.getHead_portrait());
                        instance.setFull_name(userInfoData.getFull_name());
                        instance.setPhone(userInfoData.getPhone());
                        instance.setEmail(userInfoData.getEmail());
                        instance.setWeixin(userInfoData.getWeixin());
                        instance.setCompany(userInfoData.getCompany());
                        instance.setCompany_address(userInfoData.getCompany_address());
                        instance.setLat(userInfoData.getLat());
                        instance.setLng(userInfoData.getLng());
                        instance.setProvince(userInfoData.getProvince());
                        instance.setCity(userInfoData.getCity());
                        instance.setDistrict(userInfoData.getDistrict());
                        instance.setCompany_logo(userInfoData.getCompany_logo());
                        instance.setCompany_website(userInfoData.getCompany_website());
                        instance.setCompany_industry(userInfoData.getCompany_industry());
                        instance.setDepartment(userInfoData.getDepartment());
                        instance.setJob(userInfoData.getJob());
                        instance.setModel_id(userInfoData.getModel_id());
                        instance.setLng(userInfoData.getLng());
                        instance.setModel_type(userInfoData.getModel_type());
                        instance.setCard_img(userInfoData.getCard_img());
                        instance .setLat(userInfoData.getLat());
                        instance.setUid(userInfoData.getUid());
                        // Personal and company auth values are copied into the singleton along
                        // with the other profile fields.
                        int personalAuth = userInfoData.getPersonalAuth();
                        int companyAuth = userInfoData.getCompanyAuth();
                        instance.setPersonalAuth(personalAuth);
                        instance.setCompanyAuth(companyAuth);
                        instance.setCard_show_url(userInfoData.getCard_show_url());
                        Bundle  bundle =  new Bundle();
                        // For either CardFlag value, the share url is stored under "url" in the
                        // "Share_URL" preferences and passed to AlreadySaveActivity under "url".
                        if (CardFlag == 2){
                            SharePrefTool sp = SharePrefTool.getInstance("Share_URL");
                            sp.putString("url",userInfoData.getCard_show_url());
                            bundle.putString("url",userInfoData.getCard_show_url());
                        }else if (CardFlag==3) {
                            SharePrefTool sp = SharePrefTool.getInstance("Share_URL");
                            sp.putString("url",userInfoData.getCard_show_url());
                            bundle.putString("url",userInfoData.getCard_show_url());
                        }
                        startActivity(AlreadySaveActivity.class,bundle);
                    } else {
                        tvName.setText(userInfoData.getFull_name());
                        tvPhone.setText(userInfoData.getPhone());
                        tvEmail.setText(userInfoData.getEmail());
                        //名片照片
                        if (!TextUtils.isEmpty(userInfoData.getCard_img())) {
                            ImageLoader.loadImage(userInfoData.getCard_img(), WriteCardInfoActivity.this, ivCardPhoto, R.mipmap.card_header);
                            iv_Scan.setVisibility(View.GONE);
                            tvScan.setVisibility(View.GONE);
                            tvHint.setVisibility(View.GONE);
                            ivScanAgain.setVisibility(View.VISIBLE);
                        }
                        else {
                            iv_Scan.setVisibility(View.VISIBLE);
                            tvScan.setVisibility(View.VISIBLE);
                            ivScanAgain.setVisibility(View.GONE);
                            tvHint.setVisibility(View.VISIBLE);
                        }
                        // Each image loads only when its URL is non-empty, with
                        // R.mipmap.header_deful as the placeholder.
                        if(!TextUtils.isEmpty(userInfoData.getHead_portrait())){
                            ImageLoader.loadImage(userInfoData.getHead_portrait(),WriteCardInfoActivity.this,ivHead,R.mipmap.header_deful);
                        }
                        if(!TextUtils.isEmpty(userInfoData.getWeixin())){
                            ImageLoader.loadImage(userInfoData.getWeixin(),WriteCardInfoActivity.this,ivWxHead,R.mipmap.header_deful);
                        }
                        if (!TextUtils.isEmpty(userInfoData.getCompany_logo())) {
                            ImageLoader.loadImage(userInfoData.getCompany_logo(),WriteCardInfoActivity.this,ivLogo,R.mipmap.header_deful);
                        }
                        tvComPany.setText(userInfoData.getCompany());
                        tvAddress.setText(userInfoData.getCompany_address());
                        // Kept so that an upload without a new location pick resends the saved
                        // place.
                        province = userInfoData.getProvince();
                        city= userInfoData.getCity();
                        district = userInfoData.getDistrict();
                        // The profile's location is shown with no separators, unlike the spaced
                        // format used for a location-picker result.
                        tvLocation.setText(userInfoData.getProvince()+userInfoData.getCity()+userInfoData.getDistrict());
                        // The saved coordinates become the location picker's starting point.
                        myLatitude=userInfoData.getLat();
                        myLongitude =  userInfoData.getLng();
                        tvSection.setText(userInfoData.getDepartment());
                        tvPosition.setText(userInfoData.getJob());
                        tvNet.setText(userInfoData.getCompany_website());
                        // Matching needs industryBeanList, fetched before this request. The loop
                        // does not stop at a match, so the last matching entry wins.
                        if (industryBeanList != null && industryBeanList.size() != 0) {
                            for (int i = 0; i < industryBeanList.size(); i++) {
                             if (industryBeanList.get(i).getId().equals(userInfoData.getCompany_industry())){
                                 mIndustryBean =   industryBeanList.get(i);
                                 tvBussiness.setText(industryBeanList.get(i).getIndustry());
                             }
                            }
                        }
                    }
                }
            }
            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                hideProgress();
                theSameDeviece(response);
            }
        });
    }

    /**
     * The dialog is built once in initView and reused. Both of its callbacks branch on chooseType,
     * so they target the row that opened it.
     */
    private void initPhotoDialog() {
        photoDialog = new TakePhotoDialog(this, R.style.MyDialog, true);
        photoDialog.getWindow().getAttributes();
        photoDialog.setOnPictureListener(new TakePhotoDialog.OnPictureListener() {
            @Override
            public void onTakePhoto() {
                takePhoto();
            }

            @Override
            public void onPickPic() {
                Intent albumIntent = new Intent();
                // Before KitKat the picker uses ACTION_GET_CONTENT, and from KitKat on
                // ACTION_PICK; both are limited to image types.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    albumIntent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    albumIntent.setAction(Intent.ACTION_PICK);
                }
                albumIntent.setType("image/*");
                // chooseType 1, 2 and 3 map to gallery codes 0, 3 and 5; any other value starts no
                // picker.
                if(chooseType == 1){
                    startActivityForResult(albumIntent, CHOOSE_PICTURE);
                }else if(chooseType == 2){
                    startActivityForResult(albumIntent, CHOOSE_PICTURE_WXHEADE);
                }else if(chooseType == 3){
                    startActivityForResult(albumIntent, CHOOSE_PICTURE_LOGO);
                }

            }
        });
    }

    /**
     * 把bitmap转化为Base64字符串
     */
    public  String encodeImage(Bitmap bitmap) {
        // PNG is lossless, so the quality argument 40 does not shrink the output. Base64.DEFAULT
        // wraps the text in lines, so the result contains newline characters.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * 根据文件路径获取缩略图
     */
    public static Bitmap getBitmap(String filePath) {
        // A first bounds-only decode reads the image size without allocating pixels, and a second
        // decode loads it with the computed sample size.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        // 计算图片缩放比例
        opts.inSampleSize = Math.max(1, (int) Math.ceil(Math.max(
                (double) opts.outWidth / 1024.0,
                (double) opts.outHeight / 1024.0)));
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, opts);
    }

    public static String getPickPhotoPath(Activity activity, Intent data){
        String path = "";
        Uri imageuri = data.getData();
        if (imageuri != null && imageuri.getScheme().compareTo("file") == 0) {
            path = imageuri.toString().replace("file://", "");
        } else if (imageuri != null) {
            String[] proj = {MediaStore.Images.Media.DATA};
            // A null cursor, a missing column, an empty result or a null value all leave path as
            // "".
            Cursor cursor = activity.managedQuery(imageuri, proj, null, null, null);
            int column_index = cursor == null ? -1 : cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index != -1 && cursor.moveToFirst() && !cursor.isNull(column_index)) {
                path = cursor.getString(column_index);
            }
        }
        return path;
    }

    private void takePhoto(){
        // Each chooseType gets its own permission request code, so permissionListener can tell
        // which slot the photo is for; the grant or denial comes back through
        // onRequestPermissionsResult.
        if(chooseType == 1){
            AndPermission.with(this)
                    .requestCode(REQUEST_CAMERA_PER)
                    .permission(Manifest.permission.CAMERA)
                    .send();
        }else if(chooseType == 2){
            AndPermission.with(this)
                    .requestCode(REQUEST_CAMERA_WX)
                    .permission(Manifest.permission.CAMERA)
                    .send();
        }else if(chooseType == 3){
            AndPermission.with(this)
                    .requestCode(REQUEST_CAMERA_LOGO)
                    .permission(Manifest.permission.CAMERA)
                    .send();
        }
        else if(chooseType == 4){
            AndPermission.with(this)
                    .requestCode(REQUEST_CAMERA_SCAN)
                    .permission(Manifest.permission.CAMERA)
                    .send();
        }


    }

    /**
     * Turns a granted CAMERA permission back into the camera launch for the slot encoded in the
     * request code.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {

            if (requestCode == REQUEST_CAMERA_PER) {
                openCamera(TAKE_PICTURE);
            }else if(requestCode == REQUEST_CAMERA_WX) {
                openCamera(TAKE_PICTURE_WXHEADE);
            }else if (requestCode == REQUEST_CAMERA_LOGO){
                openCamera(TAKE_PICTURE_LOGO);
            }else if(requestCode == REQUEST_CAMERA_SCAN){
                // This scan path opens CameraActivity with "cameraflag" 2 under SCAN_Code.
                Bundle  bundle = new Bundle();
                bundle.putInt("cameraflag",2);
                startActivityForResult(CameraActivity.class,bundle,SCAN_Code);
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // On any denial, a settings dialog with the user_permission message is shown.
            if (AndPermission.hasAlwaysDeniedPermission(WriteCardInfoActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(WriteCardInfoActivity.this, REQUEST_CAMERA_PER)
                        .setMessage(R.string.user_permission)
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消", null)
                        .show();
            } else {
                AndPermission.defaultSettingDialog(WriteCardInfoActivity.this, REQUEST_CAMERA_PER)
                        .setMessage(R.string.user_permission)
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消", null)
                        .show();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system's permission result to AndPermission, which calls permissionListener's
        // onSucceed or onFailed.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    /**
     * The file name carries the current milliseconds, so each shot goes to a new file.
     */
    private void openCamera(int requestCode) {
        // The photo file is placed under Constant.APP_PATH, and userPhotoUri keeps its file URI
        // for the TAKE_* cases to read back.
        userPhotoPath = Constant.APP_PATH + "avatar-" + System.currentTimeMillis() + ".jpg";
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(userPhotoPath);
        userPhotoUri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Below Android N the camera is given the file URI directly.
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, userPhotoUri);
            startActivityForResult(openCameraIntent, requestCode);
        } else {
            //解决7.0以上出现的问题
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            // From Android N on, a file URI cannot be passed in an Intent, so a MediaStore entry
            // with DATA set to the same path is inserted and its content URI is given to the
            // camera; the picture still lands at userPhotoPath.
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(openCameraIntent, requestCode);
        }

    }
}
