/*
 * Lets the signed-in user view and edit their profile card. On creation it requests the industry
 * list and the stored profile at the same time, and the profile response fills the text and image
 * views. Each row opens an editor screen through startActivityForResult, passing the shown text
 * under "key", and onActivityResult writes the returned value back into the matching view; a scan
 * result fills every text field at once. Head, wx-head and logo images come from the camera or the
 * gallery through one photo dialog, routed by the shared chooseType field, which must be set
 * before the dialog or permission callbacks run. Saving checks the views, posts them as JSON, then
 * reloads the profile with flag true, which copies it into the User singleton and closes the
 * screen.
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
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.BusinessActivity;
import com.talvavik.stroboscopiccard.app.homepager.UpdateCompanyActivity;
import com.talvavik.stroboscopiccard.app.homepager.UpdateCompanyAddressActivity;
import com.talvavik.stroboscopiccard.app.homepager.UpdateEmailActivity;
import com.talvavik.stroboscopiccard.app.homepager.UpdateNameActivity;
import com.talvavik.stroboscopiccard.app.homepager.UpdateNetActivity;
import com.talvavik.stroboscopiccard.app.homepager.UpdatePhoneActivity;
import com.talvavik.stroboscopiccard.app.homepager.UpdatePositionActivity;
import com.talvavik.stroboscopiccard.app.homepager.UpdateSectionActivity;
import com.talvavik.stroboscopiccard.app.homepager.been.BusinessList;
import com.talvavik.stroboscopiccard.app.homepager.been.ReadcardInfo;
import com.talvavik.stroboscopiccard.app.homepager.been.UserInfo;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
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
 * Most state lives in fields because results come back asynchronously: HTTP callbacks, activity
 * results and permission results all read or write the same views, bitmaps and chooseType.
 */
public class UserInfoActivity extends BaseActivity {
    private ImageView ivBack;//后退按钮
    private CircleImageView ivHead;//头像
    private CircleImageView ivWxHead;//微信头像
    private TextView tvName;//姓名
    private TextView tvPhone;//电话
    private TextView tvEmail;//邮箱
    private TextView tvComPany;//公司
    private TextView tvAddress;//公司地址
    private TextView tvNet;//公司网址
    private TextView tvBussiness;//公司行业
    private TextView tvSection;//部门
    private TextView tvPosition;//职位
    private TextView tvNext;//保存
    private RelativeLayout bussinessRelative;//选择行业
    private TextView tvTitle;//标题
    private ImageView iv_Scan;//扫描名片
    private TextView tvScan;//扫描
    private TextView tvHint;//提示
    private RelativeLayout relayoutCompany;//修改公司
    private RelativeLayout relativeName;//修改名字
    private RelativeLayout relativePhone;//修改电话
    private RelativeLayout relativeEmail;//修改email
    private RelativeLayout relayoutCompanyAddress;//公司地址
    private RelativeLayout relayoutCompanynet;//公司网址

    private CircleImageView ivLogo;//公司logo

    private RelativeLayout relative_company_section;//部门
    private RelativeLayout relative_company_position;//职位
    private RelativeLayout relative_business;//行业
    private RelativeLayout relative_location;//位置
    private RelativeLayout hdRelayout;//头像
    private RelativeLayout wxRelayout;//微信头像
    private RelativeLayout logoRelayout;//公司logo
    private TextView tvLocation;//位置信息
    private ImageView ivCardPhoto;//名片图片
    private Bitmap cardPhotoBitmap;//名片图片

    protected static final int POSITION_CODE = 16;
    protected static final int LOCATION_CODE = 17;

    protected static final int SECTION_CODE = 15;
    private static final int COMPANY_ADDRESS_CODE = 13;
    protected static final int COMPANY_Code = 12;
    protected static final int COMPANY_NET_Code = 14;
    protected static final int EMAIL_Code = 11;
    protected static final int Phone_Code = 10;
    protected static final int Name_Code = 9;
    protected static final int SCAN_Code = 8;
    protected static final int Business_Code = 7;
    private TakePhotoDialog photoDialog;//选择拍照对话框
    /**
     * Read later, not when set: the dialog's gallery callback, takePhoto and the permission
     * listener each branch on it, so the last image row tapped decides where a picture goes. With
     * 0 (never tapped), nothing is started.
     */
    private int chooseType = 0;//拍照，还是选择头像（1--头像；2--微信头像；3--公司logo)
    /**
     * Camera request codes, one per image target; onActivityResult switches on them to pick the
     * bitmap field and view to update.
     */
    protected static final int TAKE_PICTURE = 1101;// 拍照
    protected static final int TAKE_PICTURE_WXHEADE = 1401;// 拍照

    protected static final int TAKE_PICTURE_LOGO = 1601;// 拍照

    /**
     * Gallery request codes, paired with the camera codes above so a result can be tied both to
     * its source and to its target image.
     */
    protected static final int CHOOSE_PICTURE = 1001;//从相册选择照片
    protected static final int CHOOSE_PICTURE_WXHEADE = 1301;//从相册选择照片

    protected static final int CHOOSE_PICTURE_LOGO = 1501;//从相册选择照片
    /**
     * Shared between openCamera, which sets both before launching the camera, and
     * onActivityResult, which reads the photo back from userPhotoUri's path instead of from the
     * result intent.
     */
    private String userPhotoPath;
    private Uri userPhotoUri;
    /**
     * Permission request codes passed to AndPermission; the success listener ignores them and
     * routes by chooseType instead.
     */
    private static final int REQUEST_CAMERA_PER = 20001;
    private static final int REQUEST_CAMERA_WX = 20006;


    private static final int REQUEST_CAMERA_LOGO = 20003;

    private static final int REQUEST_CAMERA_SCAN = 20004;

    /**
     * Last profile read by loadUserInfo; UpdateInfo falls back to its stored industry id when none
     * has been picked.
     */
    private UserInfo.DataBean userInfoData;
    /**
     * These three bitmaps stay null until the user picks or shoots an image, and UpdateInfo only
     * uploads non-null ones, so an untouched image is not sent again.
     */
    private Bitmap headCameraBitmap;
    private Bitmap wxCamerabitmap;
    private Bitmap logoCamerabitmap;
    /**
     * Filled asynchronously by businessList; it is still null if the business row is tapped before
     * that response arrives.
     */
    private List<BusinessList.DataBean.IndustryBean> industryBeanList;
    /**
     * Set either by the business picker result or by matching the stored id in loadUserInfo; when
     * non-null its id is what a save sends.
     */
    private BusinessList.DataBean.IndustryBean mIndustryBean;//选中的行业类别

    @Override
    protected void initVariables() {

    }

    /**
     * Both stay 0 until loadUserInfo or the location picker supplies coordinates, and UpdateInfo
     * sends them as they are.
     */
    private double myLatitude = 0;//纬度
    private double myLongitude = 0;//经度
    private String province;
    private String city;
    private String district;
    /**
     * Starts at 2 and becomes 3 only in the scan result branch (request code 100); loadUserInfo
     * checks it after a save.
     */
    private int CardFlag = 2;//flag为2表示将扫描的名片设置成智能名片，3表示将扫描的名片跟智能名片分开分享


    /**
     * Runs the whole screen setup: layout, view lookup, click listeners, the photo dialog, and the
     * two initial network requests.
     */
    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        // Must come before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.activity_write_card_info);
        // Started before loadUserInfo, but both are asynchronous, so either response may arrive
        // first; loadUserInfo only labels the industry when this list is already in.
        businessList();

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivHead = (CircleImageView) findViewById(R.id.iv_header);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        ivWxHead = (CircleImageView) findViewById(R.id.iv_wx_head);

        tvComPany = (TextView) findViewById(R.id.tv_company);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        ivLogo = (CircleImageView) findViewById(R.id.iv_logo);

        tvNet = (TextView) findViewById(R.id.tv_net);
        tvBussiness = (TextView) findViewById(R.id.tv_business);
        tvSection = (TextView) findViewById(R.id.tv_section);
        tvPosition = (TextView) findViewById(R.id.tv_position);
        tvNext = (TextView) findViewById(R.id.tv_next);
        tvNext.setText("完成");
        ivCardPhoto = (ImageView) findViewById(R.id.iv_photo_header);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("编辑");
        tvLocation = (TextView) findViewById(R.id.tv_logcation);
        bussinessRelative = (RelativeLayout) findViewById(R.id.relative_business);
        //下面是绑定点击事件的xml
        relativeName = (RelativeLayout) findViewById(R.id.relative_name);
        relativePhone = (RelativeLayout) findViewById(R.id.relative_phone);
        relativeEmail = (RelativeLayout) findViewById(R.id.relative_email);
        relayoutCompany = (RelativeLayout) findViewById(R.id.relative_company);
        relayoutCompanyAddress = (RelativeLayout) findViewById(R.id.relative_company_address);
        relayoutCompanynet = (RelativeLayout) findViewById(R.id.relative_company_net);

        relative_company_section = (RelativeLayout) findViewById(R.id.relative_company_section);
        relative_company_position = (RelativeLayout) findViewById(R.id.relative_company_position);
        relative_location = (RelativeLayout) findViewById(R.id.relative_location);
        //扫一扫
        iv_Scan = (ImageView) findViewById(R.id.iv_scan);
        // The first-scan button and hint are hidden and the rescan button is shown; both buttons
        // start the same scanner.
        iv_Scan.setVisibility(View.GONE);

        //重新扫一扫
        ivScanAgain = (ImageView) findViewById(R.id.iv_again_scan);
        tvScan = (TextView) findViewById(R.id.tv_scan);
        tvHint = (TextView) findViewById(R.id.tv_hint);

        tvScan.setVisibility(View.GONE);
        tvHint.setVisibility(View.GONE);
        ivScanAgain.setVisibility(View.VISIBLE);

        hdRelayout = (RelativeLayout) findViewById(R.id.hd_relayout);
        wxRelayout = (RelativeLayout) findViewById(R.id.wx_relayout);
        logoRelayout = (RelativeLayout) findViewById(R.id.logo_relayout);
        // setOnClickSolveShake is used for every clickable here instead of setOnClickListener.
        setOnClickSolveShake(ivScanAgain, new View.OnClickListener() {//扫描名片
            @Override
            public void onClick(View v) {
                CardIOActivity.activityStart(UserInfoActivity.this, 0xFF00C5DC, 40, 2);
            }
        });
        setOnClickSolveShake(iv_Scan, new View.OnClickListener() {//扫描名片
            @Override
            public void onClick(View v) {
                CardIOActivity.activityStart(UserInfoActivity.this, 0xFF00C5DC, 40, 2);
            }
        });

        setOnClickSolveShake(relative_location, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current coordinates so the picker can start there; it answers under
                // LOCATION_CODE with latitude, longitude, province, city and district extras.
                Bundle bundle = new Bundle();
                bundle.putDouble("myLatitude", myLatitude);
                bundle.putDouble("myLongitude", myLongitude);
                startActivityForResult(CustomLocationActivity.class, bundle, LOCATION_CODE);
            }
        });

        setOnClickSolveShake(ivCardPhoto, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        setOnClickSolveShake(relativeName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for every text row: the shown text goes to the editor under "key",
                // the editor returns the new text under "key", and the request code tells
                // onActivityResult which view to update.
                Bundle bundle = new Bundle();
                bundle.putString("key", tvName.getText().toString());
                startActivityForResult(UpdateNameActivity.class, bundle, Name_Code);
            }
        });

        setOnClickSolveShake(relativePhone, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key", tvPhone.getText().toString());
                startActivityForResult(UpdatePhoneActivity.class, bundle, Phone_Code);
            }
        });

        setOnClickSolveShake(relativeEmail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key", tvEmail.getText().toString());
                startActivityForResult(UpdateEmailActivity.class, bundle, EMAIL_Code);
            }
        });
        setOnClickSolveShake(relayoutCompany, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key", tvComPany.getText().toString());
                startActivityForResult(UpdateCompanyActivity.class, bundle, COMPANY_Code);
            }
        });
        setOnClickSolveShake(relayoutCompanyAddress, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key", tvAddress.getText().toString());
                startActivityForResult(UpdateCompanyAddressActivity.class, bundle, COMPANY_ADDRESS_CODE);
            }
        });
        setOnClickSolveShake(relayoutCompanynet, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key", tvNet.getText().toString());
                startActivityForResult(UpdateNetActivity.class, bundle, COMPANY_NET_Code);
            }
        });

        //点击并且计入下一步
        setOnClickSolveShake(tvNext, new View.OnClickListener() {//完成
            @Override
            public void onClick(View v) {
                // All validation and the upload happen in UpdateInfo; the button has no state of
                // its own.
                UpdateInfo();
            }
        });
        setOnClickSolveShake(relative_company_section, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key", tvSection.getText().toString());
                startActivityForResult(UpdateSectionActivity.class, bundle, SECTION_CODE);
            }
        });
        setOnClickSolveShake(relative_company_position, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key", tvPosition.getText().toString());
                startActivityForResult(UpdatePositionActivity.class, bundle, POSITION_CODE);
            }
        });


        //创建选择头像等图片的对话框
        initPhotoDialog();

        setOnClickSolveShake(ivBack, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setOnClickSolveShake(hdRelayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before the dialog shows, because its callbacks read chooseType to
                // choose the request code.
                chooseType = 1;
                // Skips showing when the dialog is already up, so a second tap cannot stack
                // another one.
                if (photoDialog != null && !photoDialog.isShowing()) {
                    photoDialog.show();
                }
            }
        });

        setOnClickSolveShake(wxRelayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseType = 2;
                if (photoDialog != null && !photoDialog.isShowing()) {
                    photoDialog.show();
                }
            }
        });

        setOnClickSolveShake(logoRelayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseType = 3;
                if (photoDialog != null && !photoDialog.isShowing()) {
                    photoDialog.show();
                }
            }
        });

        setOnClickSolveShake(bussinessRelative, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The list is cast to Serializable to fit in the bundle; if businessList has not
                // answered yet, null is put. BusinessActivity answers under Business_Code with the
                // chosen bean in "industryBean".
                bundle.putSerializable("industryBeanList", (Serializable) industryBeanList);
                startActivityForResult(BusinessActivity.class, bundle, Business_Code);
            }
        });

        // false means fill the views from the stored profile; UpdateInfo passes true after a
        // successful save.
        loadUserInfo(false);
    }

    //拉取行业列表
    private void businessList() {
        // The list request uses API.newParams() as query parameters and no body.
        HashMap<String, Object> params = API.newParams();

        String url = API.Paper.businessLIST;

        HttpRequest.get(url, params, null, new HttpStringCallback() {
            @Override
            public void onError(Exception e, String errorMsg, Response errResponse) {
                theSameDeviece(errResponse);
            }

            @Override
            public void onSuccess(String result, Response response) {
                // theSameDeviece gets every response; the body is only parsed when it returns
                // false, and an error response gets no other handling.
                boolean b = theSameDeviece(response);
                if (!b) {
                    Gson gson = new Gson();
                    BusinessList businessList = gson.fromJson(result, BusinessList.class);
                    // Replaces the whole list; nothing else writes industryBeanList.
                    industryBeanList = businessList.getData().getIndustry();
                }
            }
        });
    }

    /**
     * Builds the save request: optional images first, then required text fields checked in order
     * name, phone, email, company, position. The first failing check shows a toast and returns, so
     * nothing is posted and no progress dialog appears.
     */
    private void UpdateInfo() {
        // A plain map, since it is serialized into the JSON body rather than sent as query
        // parameters.
        HashMap<String, Object> params = new HashMap<>();
        //图片转成字符串上传
        if (headCameraBitmap != null) {
            // Each picked image becomes Base64 text with ".jpg" appended to the string, under its
            // own key: head_portrait, weixin, company_logo or card_img.
            String headBitMap = encodeImage(headCameraBitmap);
            headBitMap = headBitMap + ".jpg";
            params.put("head_portrait", headBitMap);
        }

        if (wxCamerabitmap != null) {
            String wxBitmap = encodeImage(wxCamerabitmap);
            wxBitmap = wxBitmap + ".jpg";
            params.put("weixin", wxBitmap);
        }

        if (logoCamerabitmap != null) {
            String logoBitmap = encodeImage(logoCamerabitmap);
            logoBitmap = logoBitmap + ".jpg";
            params.put("company_logo", logoBitmap);
        }
        if (cardPhotoBitmap != null) {
            String cardbitmap = encodeImage(cardPhotoBitmap);
            cardbitmap = cardbitmap + ".jpg";
            params.put("card_img", cardbitmap);
        }
        // Name is trimmed before both the empty check and the upload, so "  Li " is sent as "Li"
        // and spaces alone are rejected.
        if (tvName.getText().toString().trim().length() != 0) {
            params.put("full_name", tvName.getText().toString().trim());
        } else {
            ToastUtil.showShortToast("请填写姓名");
            return;
        }
        // Phone must be exactly 11 trimmed characters that TextUtil.isDigit accepts: "13800138000"
        // passes, the 10-character "1380013800" and any value with a dash fail.
        if (tvPhone.getText().toString().trim().length() == 11 && TextUtil.isDigit(tvPhone.getText().toString().trim())) {
            params.put("phone", tvPhone.getText().toString().trim());
        } else {
            ToastUtil.showShortToast("请输入正确的手机号");
            return;
        }
        // Email format is decided entirely by TextUtil.isEmail on the trimmed text.
        if (TextUtil.isEmail(tvEmail.getText().toString().trim())) {
            params.put("email", tvEmail.getText().toString().trim());
        } else {
            ToastUtil.showShortToast("请输入正确的邮箱");
            return;
        }
        // Company is checked and sent untrimmed, so a value of only spaces counts as filled; the
        // failure branch also calls setClickable(true) on the finish button.
        if (tvComPany.getText().toString().length() != 0) {
            params.put("company", tvComPany.getText().toString());
        } else {
            ToastUtil.showShortToast("请填写公司名称");
            tvNext.setClickable(true);
            return;
        }

        if (tvComPany.getText().toString().length() != 0) {
            params.put("company", tvComPany.getText().toString());
        } else {
            ToastUtil.showShortToast("请填写公司名称");
            tvNext.setClickable(true);
            return;
        }

        // Position is required and at most 8 trimmed characters: a 4-character title is sent, a
        // 9-character one is rejected with its own toast.
        if (tvPosition.getText().toString().trim().length() != 0) {
            if (tvPosition.getText().toString().trim().length() > 8) {
                ToastUtil.showShortToast("职位最多为8个字符");
                return;
            }
            params.put("job", tvPosition.getText().toString().trim());
        } else {
            ToastUtil.showShortToast("请填写职位");
            return;
        }

        //经纬度
        params.put("lng", myLongitude);
        // Location values go out as last set by loadUserInfo or the picker, even when the user
        // never opened the picker.
        params.put("lat", myLatitude);
        params.put("province", province);
        params.put("city", city);
        params.put("district", district);
        // Website, address and department have no checks and are sent as displayed, empty or not.
        params.put("company_website", tvNet.getText().toString());

        // Industry id priority: the bean picked here or matched on load, then the stored profile
        // id, then "0".
        if (mIndustryBean != null) {
            params.put("company_industry", mIndustryBean.getId());
        } else if (userInfoData != null && !TextUtils.isEmpty(userInfoData.getCompany_industry())) {
            // None chosen, and the list had not matched the stored one: that one is sent back.
            params.put("company_industry", userInfoData.getCompany_industry());
        } else {
            // "0" is sent as the industry id when none has been chosen or stored.
            params.put("company_industry", "0");
        }

        params.put("company_address", tvAddress.getText().toString());
        params.put("department", tvSection.getText().toString());

        // The dialog is hidden in the error callback or by loadUserInfo on success, not in this
        // method.
        showProgress(false, "正在上传信息..");

        Gson gson = new Gson();
        // The whole map, including any Base64 images, becomes one JSON string sent as the POST
        // body; the URL carries the logged-in base body from API.
        final String content = gson.toJson(params);//需要请求参数加这个

        String url = API.Paper.UPDATE_USER_INFO + API.getLoginedBaseBody();
        HttpRequest.post(url, null, null, content, new HttpStringCallback() {
            @Override
            public void onError(Exception e, String errorMsg, Response errResponse) {
                hideProgress();
                theSameDeviece(errResponse);
            }

            @Override
            public void onSuccess(String result, Response response) {
                boolean b = theSameDeviece(response);
                if (!b) {
                    // Success here does not update local state; loadUserInfo(true) rereads the
                    // profile from the server and copies that into User.
                    loadUserInfo(true);
                }
            }
        });
    }

    private ImageView ivScanAgain;//重新扫描按钮

    @Override
    protected void loadData() {

    }


    /**
     * Only RESULT_OK results are handled; a cancelled editor, picker, camera or scan leaves every
     * field as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case TAKE_PICTURE:
                    // The camera result intent is not used: the photo was written to the file
                    // behind userPhotoUri in openCamera, and getBitmap decodes a scaled copy from
                    // that path.
                    if (userPhotoUri != null) {
                        String path = userPhotoUri.getPath();
                        headCameraBitmap = getBitmap(path);
                        ivHead.setImageBitmap(headCameraBitmap);
                    }

                    break;
                case CHOOSE_PICTURE:
                    // The picked image's file path replaces userPhotoPath and userPhotoUri, then
                    // is decoded through getBitmap like a camera photo.
                    userPhotoPath = getPickPhotoPath(this, data);
                    userPhotoUri = Uri.fromFile(new File(userPhotoPath));
                    if (userPhotoUri != null) {
                        String path = userPhotoUri.getPath();
                        headCameraBitmap = getBitmap(path);
                        ivHead.setImageBitmap(headCameraBitmap);
                    }
                    break;
                case TAKE_PICTURE_WXHEADE:
                    if (userPhotoUri != null) {
                        String path = userPhotoUri.getPath();
                        wxCamerabitmap = getBitmap(path);
                        ivWxHead.setImageBitmap(wxCamerabitmap);
                    }

                    break;
                case CHOOSE_PICTURE_WXHEADE:
                    userPhotoPath = getPickPhotoPath(this, data);
                    userPhotoUri = Uri.fromFile(new File(userPhotoPath));
                    if (userPhotoUri != null) {
                        String path = userPhotoUri.getPath();
                        wxCamerabitmap = getBitmap(path);
                        ivWxHead.setImageBitmap(wxCamerabitmap);
                    }
                    break;
                case TAKE_PICTURE_LOGO:
                    if (userPhotoUri != null) {
                        String path = userPhotoUri.getPath();
                        logoCamerabitmap = getBitmap(path);
                        ivLogo.setImageBitmap(logoCamerabitmap);
                    }

                    break;
                case CHOOSE_PICTURE_LOGO:
                    userPhotoPath = getPickPhotoPath(this, data);
                    userPhotoUri = Uri.fromFile(new File(userPhotoPath));
                    if (userPhotoUri != null) {
                        String path = userPhotoUri.getPath();
                        logoCamerabitmap = getBitmap(path);
                        ivLogo.setImageBitmap(logoCamerabitmap);
                    }
                    break;
                case Business_Code:

                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // The chosen bean is kept, not just its label, because UpdateInfo
                            // sends its id as company_industry.
                            mIndustryBean = (BusinessList.DataBean.IndustryBean) extras.getSerializable("industryBean");
                            if (mIndustryBean != null) {
                                tvBussiness.setText(mIndustryBean.getIndustry());
                            }
                        }

                    }
                    break;
                case Name_Code:
                    if (data != null) {
                        String key = data.getStringExtra("key");
                        // Whatever the editor returns replaces the text; if it sends no "key"
                        // extra, the field shows empty.
                        tvName.setText(key);
                    }
                    break;
                case Phone_Code:
                    if (data != null) {
                        String key = data.getStringExtra("key");
                        tvPhone.setText(key);
                    }
                    break;
                case EMAIL_Code:
                    if (data != null) {
                        String key = data.getStringExtra("key");
                        tvEmail.setText(key);
                    }
                    break;
                case COMPANY_Code:
                    if (data != null) {
                        String key = data.getStringExtra("key");
                        tvComPany.setText(key);
                    }
                    break;
                case COMPANY_NET_Code:
                    if (data != null) {
                        String key = data.getStringExtra("key");
                        tvNet.setText(key);
                    }
                    break;
                case COMPANY_ADDRESS_CODE:
                    if (data != null) {
                        String key = data.getStringExtra("key");
                        tvAddress.setText(key);
                    }
                    break;
                case SECTION_CODE:
                    if (data != null) {
                        String key = data.getStringExtra("key");
                        tvSection.setText(key);
                    }
                    break;
                case POSITION_CODE:
                    if (data != null) {
                        String key = data.getStringExtra("key");
                        tvPosition.setText(key);
                    }
                    break;
                case LOCATION_CODE:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // Bundle.getDouble returns 0.0 for a missing key, so an answer without
                            // coordinates resets them to 0. The label puts one space after the
                            // province and none between city and district: "P", "C", "D" become "P
                            // CD".
                            myLatitude = extras.getDouble("latitude");
                            myLongitude = extras.getDouble("longitude");
                            city = extras.getString("city");
                            province = extras.getString("province");
                            district = extras.getString("district");
                            tvLocation.setText(province + " " + city + district);
                        }

                    }
                    break;
                // Scan result: the flag goes to 3 and the "bitmap" byte array becomes
                // cardPhotoBitmap, shown here and uploaded as card_img on save, before any text is
                // parsed.
                case 100:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            CardFlag = 3;
                            byte[] byteArray = extras.getByteArray("bitmap");
                            cardPhotoBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                            ivCardPhoto.setImageBitmap(cardPhotoBitmap);
                            String scanmessage = extras.getString("scanmessage");
                            // Only the text after the "ResultBody:" marker is parsed as JSON.
                            // Without the marker the split has one element and the method returns,
                            // leaving the card photo set but no text fields changed.
                            String[] split = scanmessage.split("ResultBody:");
                            if (split == null || split.length < 2) {
                                return;
                            }
                            Gson gson = new Gson();
                            ReadcardInfo readcardInfo = gson.fromJson(split[1], ReadcardInfo.class);
                            StringBuilder stringBuilderName = new StringBuilder();
                            StringBuilder stringBuilderCompanyDepartment = new StringBuilder();//职务/部门

                            StringBuilder stringBuilderPhonenumber = new StringBuilder();//手机
                            StringBuilder stringBuilderCompanyname = new StringBuilder();//公司名

                            StringBuilder stringBuilderCompanyaddress = new StringBuilder();//地址

                            StringBuilder stringBuilderEmaillcode = new StringBuilder();//电子邮箱

                            StringBuilder stringBuilderCompanyweb = new StringBuilder();//网址

                            // Only the first recognized card is used; an empty or missing card
                            // list returns without touching the text fields.
                            List<ReadcardInfo.CardsinfoBean> cardsinfo = readcardInfo.getCardsinfo();
                            if (cardsinfo == null || cardsinfo.size() == 0) {
                                return;
                            }
                            List<ReadcardInfo.CardsinfoBean.ItemsBean> items = cardsinfo.get(0).getItems();

                            for (int i = 0; i < items.size(); i++) {
                                ReadcardInfo.CardsinfoBean.ItemsBean itemsBean = items.get(i);

                                String desc = itemsBean.getDesc();
                                // Each item's label picks one builder; labels not listed are
                                // ignored. Repeated labels are joined with no separator, since
                                // append("") adds nothing: two 手机 items "111" and "222" give
                                // "111222".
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
                                        break;
                                }
                            }

                            // Every text field is overwritten, so a label the scan did not find
                            // clears that field. Section and position both receive the 职务/部门 text.
                            tvName.setText(stringBuilderName.toString());
                            tvPhone.setText(stringBuilderPhonenumber.toString());
                            tvEmail.setText(stringBuilderEmaillcode.toString());
                            tvAddress.setText(stringBuilderCompanyaddress.toString());
                            tvComPany.setText(stringBuilderCompanyname.toString());
                            tvNet.setText(stringBuilderCompanyweb.toString());
                            tvSection.setText(stringBuilderCompanyDepartment.toString());
                            tvPosition.setText(stringBuilderCompanyDepartment.toString());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * flag false fills the views from the stored profile; flag true runs after a save and copies
     * the profile into User, stores the share URL and closes the screen.
     */
    private void loadUserInfo(final boolean flag) {

        HashMap<String, Object> getparams = API.newParams();
        String url = API.Register_and_Login.USER_INFO;
        HttpRequest.get(url, getparams, null, new HttpStringCallback() {
            @Override
            public void onError(Exception e, String errorMsg, Response errResponse) {
                hideProgress();
                theSameDeviece(errResponse);
            }

            @Override
            public void onSuccess(String result, Response response) {
                boolean b = theSameDeviece(response);
                if (!b) {
                    Gson gson = new Gson();
                    UserInfo userInfo = gson.fromJson(result, UserInfo.class);
                    // Cached for UpdateInfo's industry fallback.
                    userInfoData = userInfo.getData();
                    // On success progress is hidden only in this branch. When theSameDeviece
                    // returns true, the dialog started by UpdateInfo is not hidden here.
                    hideProgress();
                    if (flag) {
                        // The server's copy, not the local views, is what lands in the User
                        // singleton, so fields the server altered are stored in their altered
                        // form.
                        User user = User.getInstance();
                        ToastUtil.showShortToast("修改成功");
                        user.setHead_portrait(userInfoData.getHead_portrait());
                        user.setFull_name(userInfoData.getFull_name());
                        user.setPhone(userInfoData.getPhone());
                        user.setEmail(userInfoData.getEmail());
                        user.setWeixin(userInfoData.getWeixin());
                        user.setCompany(userInfoData.getCompany());
                        user.setCompany_address(userInfoData.getCompany_address());
                        user.setLat(userInfoData.getLat());
                        user.setLng(userInfoData.getLng());
                        user.setProvince(userInfoData.getProvince());
                        user.setCity(userInfoData.getCity());
                        user.setDistrict(userInfoData.getDistrict());
                        user.setCompany_logo(userInfoData.getCompany_logo());
                        user.setCompany_website(userInfoData.getCompany_website());
                        user.setCompany_industry(userInfoData.getCompany_industry());
                        user.setDepartment(userInfoData.getDepartment());
                        user.setJob(userInfoData.getJob());
                        user.setModel_id(userInfoData.getModel_id());
                        user.setLng(userInfoData.getLng());
                        user.setModel_type(userInfoData.getModel_type());
                        user.setCard_img(userInfoData.getCard_img());
                        user.setLat(userInfoData.getLat());
                        user.setUid(userInfoData.getUid());
                        int personalAuth = userInfoData.getPersonalAuth();
                        int companyAuth = userInfoData.getCompanyAuth();
                        user.setPersonalAuth(personalAuth);
                        user.setCompanyAuth(companyAuth);
                        user.setCard_show_url(userInfoData.getCard_show_url());

                        Bundle bundle = new Bundle();
                        // With CardFlag 2 or 3 the current card_show_url is written to the
                        // "Share_URL" preferences under "url"; any other value skips the write.
                        if (CardFlag == 2) {//表示将扫描的名片设置成智能名片
                            SharePrefTool sp = SharePrefTool.getInstance("Share_URL");
                            sp.putString("url", userInfoData.getCard_show_url());
                            bundle.putString("url", userInfoData.getCard_show_url());
                        } else if (CardFlag == 3) {//flag为2表示将扫描的名片设置成智能名片，3表示将扫描的名片跟智能名片分开分享,分享扫描的名片
                            SharePrefTool sp = SharePrefTool.getInstance("Share_URL");
                            sp.putString("url", userInfoData.getCard_show_url());
                            bundle.putString("url", userInfoData.getCard_show_url());
                        }
                        // Called after every field has been copied into User, then the screen
                        // closes.
                        User.setupLocalUser();
                        finish();
                    } else {
                        tvName.setText(userInfoData.getFull_name());
                        tvPhone.setText(userInfoData.getPhone());
                        tvEmail.setText(userInfoData.getEmail());
                        // Each image loads only when its URL is non-empty; otherwise the view
                        // keeps what the layout shows.
                        if (!TextUtils.isEmpty(userInfoData.getCard_img())) {
                            ImageLoader.loadImage(userInfoData.getCard_img(), UserInfoActivity.this, ivCardPhoto, R.mipmap.card_header);
                        }
                        if (!TextUtils.isEmpty(userInfoData.getHead_portrait())) {
                            ImageLoader.loadImage(userInfoData.getHead_portrait(), UserInfoActivity.this, ivHead, R.mipmap.header_deful);
                        }
                        if (!TextUtils.isEmpty(userInfoData.getWeixin())) {
                            ImageLoader.loadImage(userInfoData.getWeixin(), UserInfoActivity.this, ivWxHead, R.mipmap.header_deful);
                        }
                        if (!TextUtils.isEmpty(userInfoData.getCompany_logo())) {
                            ImageLoader.loadImage(userInfoData.getCompany_logo(), UserInfoActivity.this, ivLogo, R.mipmap.header_deful);
                        }
                        tvComPany.setText(userInfoData.getCompany());
                        tvAddress.setText(userInfoData.getCompany_address());
                        // Stored in fields as well as shown, so a later save sends them back
                        // unchanged even if the location picker is never opened.
                        province = userInfoData.getProvince();
                        city = userInfoData.getCity();
                        district = userInfoData.getDistrict();
                        // This label joins the three parts with no spaces, unlike the label built
                        // from the picker result.
                        tvLocation.setText(userInfoData.getProvince() + userInfoData.getCity() + userInfoData.getDistrict());
                        myLatitude = userInfoData.getLat();
                        myLongitude = userInfoData.getLng();
                        tvSection.setText(userInfoData.getDepartment());
                        tvPosition.setText(userInfoData.getJob());
                        tvNet.setText(userInfoData.getCompany_website());
                        // The industry label is set only if businessList() finished before this
                        // response. Otherwise mIndustryBean stays null and a save sends the stored id.
                        if (industryBeanList != null && industryBeanList.size() != 0) {
                            // The loop does not stop at a match, so if two beans share the stored
                            // id, the last one wins.
                            for (int i = 0; i < industryBeanList.size(); i++) {
                                if (industryBeanList.get(i).getId().equals(userInfoData.getCompany_industry())) {
                                    mIndustryBean = industryBeanList.get(i);
                                    tvBussiness.setText(industryBeanList.get(i).getIndustry());
                                }
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化拍照，离线相册
     */
    private void initPhotoDialog() {
        // Built once in initView and reused for all three image targets; its callbacks read
        // chooseType each time they fire.
        photoDialog = new TakePhotoDialog(UserInfoActivity.this, R.style.MyDialog, true);
        Window dialogWindow = photoDialog.getWindow();

        dialogWindow.getAttributes();

        photoDialog.setOnPictureListener(new TakePhotoDialog.OnPictureListener() {

            @Override
            public void onTakePhoto() {// 点击拍照
                // Only asks for the camera permission; the camera opens later from
                // permissionListener when the permission is granted.
                takePhoto();
            }

            @Override
            public void onPickPic() {//从相册中选择照片
                Intent albumIntent = new Intent();
                // 隐式调用系统图库
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    albumIntent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    albumIntent.setAction(Intent.ACTION_PICK);
                }
                albumIntent.setType("image/*");
                // The request code encodes the target image, so onActivityResult knows which
                // bitmap and view to update.
                if (chooseType == 1) {
                    startActivityForResult(albumIntent, CHOOSE_PICTURE);
                } else if (chooseType == 2) {
                    startActivityForResult(albumIntent, CHOOSE_PICTURE_WXHEADE);
                } else if (chooseType == 3) {
                    startActivityForResult(albumIntent, CHOOSE_PICTURE_LOGO);
                }
            }
        });
    }

    //把图片转字符串，然后传递给服务端
    public String encodeImage(Bitmap bm) {
        // The bitmap is compressed as PNG into memory and then Base64-encoded; Base64.DEFAULT
        // inserts line breaks into the output, and those are part of the string UpdateInfo sends.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * 得到缩略图
     *
     * @return
     */
    public static Bitmap getBitmap(String filePath) {
        // Two passes: the first reads only the size, the second decodes with inSampleSize =
        // ceil(larger side / 1024), at least 1. A 4000x3000 photo gives ceil(3.906) = 4, about
        // 1000x750. A 3000x2000 photo gives 3, which BitmapFactory rounds down to the power of two
        // 2. An unreadable path leaves outWidth at -1, so the size becomes 1 and decodeFile
        // returns null.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize =
                Math.max(1, (int) Math.ceil(Math.max(
                        (double) options.outWidth / 1024f,
                        (double) options.outHeight / 1024f)));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 因为部分手机选择图片时会返回不同的uri格式，在此处对其封装，
     * 将返回原始的图片路径，以避免复杂的逻辑处理
     *
     * @param
     * @param data
     * @return
     */
    public static String getPickPhotoPath(Activity activity, Intent data) {
        String path = "";

        Uri imageuri = data.getData();
        if (imageuri != null && imageuri.getScheme().compareTo("file") == 0) {
            path = imageuri.toString().replace("file://", "");
        } else if (imageuri != null) {
            // For content Uris the path is read from the MediaStore DATA column. A provider that
            // gives no cursor or no such column leaves "".
            String[] proj = {MediaStore.Images.Media.DATA};
            // managedQuery ties the cursor to this activity, which manages it afterwards.
            Cursor cursor = activity.managedQuery(imageuri, proj, null, null, null);
            int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index != -1 && cursor.moveToFirst() && !cursor.isNull(column_index)) {
                path = cursor.getString(column_index);
            }
        }
        return path;
    }

    // 点击拍照
    private void takePhoto() {
        // Each target sends its own request code, but all ask only for CAMERA. The answer comes
        // back through onRequestPermissionsResult to permissionListener.
        if (chooseType == 1) {
            AndPermission.with(UserInfoActivity.this)
                    .requestCode(REQUEST_CAMERA_PER)
                    .permission(Manifest.permission.CAMERA)
                    .send();
        } else if (chooseType == 2) {
            AndPermission.with(UserInfoActivity.this)
                    .requestCode(REQUEST_CAMERA_WX)
                    .permission(Manifest.permission.CAMERA)
                    .send();

        } else if (chooseType == 3) {
            AndPermission.with(UserInfoActivity.this)
                    .requestCode(REQUEST_CAMERA_LOGO)
                    .permission(Manifest.permission.CAMERA)
                    .send();

        } else if (chooseType == 4) {
            AndPermission.with(UserInfoActivity.this)
                    .requestCode(REQUEST_CAMERA_SCAN)
                    .permission(Manifest.permission.CAMERA)
                    .send();
        }
    }

    /**
     * Receives AndPermission's verdict. On success it opens the camera with the take-picture code
     * for the current chooseType; only values 1 to 3 open it.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 权限申请成功回调。

            // 这里的requestCode就是申请时设置的requestCode。
            // 和onActivityResult()的requestCode一样，用来区分多个不同的请求。
            if (chooseType == 1) {
                openCamera(TAKE_PICTURE);
            } else if (chooseType == 2) {
                openCamera(TAKE_PICTURE_WXHEADE);
            } else if (chooseType == 3) {
                openCamera(TAKE_PICTURE_LOGO);
            }

        }

        // Both branches show the same settings dialog with the user_permission message and
        // REQUEST_CAMERA_PER, whatever the request code was.
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            if (AndPermission.hasAlwaysDeniedPermission(UserInfoActivity.this, deniedPermissions)) {
                // 第一种：用默认的提示语。
                AndPermission.defaultSettingDialog(UserInfoActivity.this, REQUEST_CAMERA_PER)
                        .setMessage(R.string.user_permission)
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消", null)
                        .show();

            } else {
                AndPermission.defaultSettingDialog(UserInfoActivity.this, REQUEST_CAMERA_PER)
                        .setMessage(R.string.user_permission)
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消", null)
                        .show();
            }

        }
    };

    /**
     * 系统申请权限回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 只需要调用这一句，其它的交给AndPermission吧，最后一个参数是PermissionListener。
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    // 打开系统相机
    private void openCamera(int requestCode) {
        // 拍照后保存照片的路径
        userPhotoPath = Constant.APP_PATH + "avatar-" + System.currentTimeMillis() + ".jpg";
        // 打开系统相机拍照
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 拍照结果保存的文件
        File file = new File(userPhotoPath);
        // Set before launching so the TAKE_PICTURE branches of onActivityResult can find the file
        // by path. The name includes the current time in milliseconds, so each shot goes to a new
        // file under Constant.APP_PATH.
        userPhotoUri = Uri.fromFile(file);

        // Below Android N the file Uri goes straight into EXTRA_OUTPUT. From N on, a file Uri
        // passed in an intent throws FileUriExposedException, so a MediaStore row whose DATA
        // column is the same file path is inserted and its content Uri is passed instead; the
        // result is still read from userPhotoUri's path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            openCameraIntent
                    .putExtra(MediaStore.EXTRA_OUTPUT, userPhotoUri);
            startActivityForResult(openCameraIntent, requestCode);
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(openCameraIntent, requestCode);
        }
    }

}
