/*
 * Collects business-card fields on one screen and uploads them: as a new card for flags 1 and 3
 * through addCard, or as the user's own card for flag 2 through UpdateInfo. Each row opens an
 * editor or picker for a result, and onActivityResult writes the answer into the matching view or
 * field. The views therefore hold the form state that the upload methods read back. For images, a
 * click sets chooseType, which the photo dialog or the camera-permission callback maps to a
 * request code naming the target bitmap. Scan results are parsed to prefill the text fields, and
 * flag 2 first loads the saved profile.
 */
package com.talvavik.stroboscopiccard.app.homepager;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import com.talvavik.stroboscopiccard.app.cardcase.SelectAddActivity;
import com.talvavik.stroboscopiccard.app.homepager.been.BusinessList;
import com.talvavik.stroboscopiccard.app.homepager.been.ReadcardInfo;
import com.talvavik.stroboscopiccard.app.homepager.been.UserInfo;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.app.mine.CustomLocationActivity;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.Constant;
import com.talvavik.stroboscopiccard.global.StroboscopiccardApplication;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * @desc 发布版面或新加名片
 */

public class ReleaseCardActivity extends BaseActivity {


    private ImageView ivBack;
    private CircleImageView ivHead;     //头像
    private ImageView ivScan;           //扫描
    private TextView tvName;            //名字
    private TextView tvPhone;           //手机
    private TextView tvEmail;           //电子邮件
    private CircleImageView ivWxHead;   //微信头像
    private TextView tvComPany;         //公司
    private TextView tvAddress;         //公司地址
    private CircleImageView ivLogo;     //logo
    private TextView tvNet;             //公司网址
    private TextView tvBussiness;       //行业
    private TextView tvSection;         //部门
    private TextView tvPosition;        //职位
    private TextView tvNext;            //下一步
    private TextView tvTitle;
    /**
     * The RelativeLayout rows are the tap targets. Each opens the editor for the TextView beside
     * it, passing that view's current text under "key".
     */
    private RelativeLayout relativeName;
    private RelativeLayout relativePhone;
    private RelativeLayout relativeEmail;
    private RelativeLayout relayoutCompany;
    private RelativeLayout relayoutCompanyAddress;
    private RelativeLayout relayoutCompanynet;
    private RelativeLayout relative_company_section;
    private RelativeLayout relative_company_position;
    private RelativeLayout bussinessRelative;
    private RelativeLayout relative_business;
    private RelativeLayout relative_location;
    private TextView tvLocation;

    /**
     * Shows the card picture from a scan, taken either from the launching intent when flag is 3 or
     * from a SCAN_Code result.
     */
    private ImageView ivPhoto;
    /**
     * Written by openCamera before the camera starts, and by the album branches of
     * onActivityResult from getPickPhotoPath.
     */
    private String userPhotoPath; // 图片在手机上的路径

    /**
     * The callbacks read chooseType instead of receiving it as an argument, so it must survive the
     * trip through the dialog and the permission request. Each new image click overwrites it
     * before anything else happens.
     */
    private int chooseType = 0; // 选择图片的目标（1：头像，2：微信头像，3：logo，4：名片扫描）
    // 从相册选取  拍照
    protected static final int CHOOSE_PICTURE = 0;
    /**
     * Album and camera codes come in pairs per image target: 0/1 for ivHead, 3/4 for ivWxHead and
     * 5/6 for ivLogo. onActivityResult switches on them together with the field codes below, so
     * every value in this group must be distinct.
     */
    protected static final int TAKE_PICTURE = 1;
    protected static final int CHOOSE_PICTURE_WXHEADE = 3;
    protected static final int TAKE_PICTURE_WXHEADE = 4;
    protected static final int CHOOSE_PICTURE_LOGO = 5;
    protected static final int TAKE_PICTURE_LOGO = 6;
    /**
     * SCAN_Code and the field codes 7 and 9 to 17 share one switch in onActivityResult with the
     * image codes; reusing any number would send a result to the wrong view.
     */
    protected static final int SCAN_Code = 8;            //扫描
    protected static final int Name_Code = 9;            //姓名
    protected static final int Phone_Code = 10;           //手机
    protected static final int EMAIL_Code = 11;           //email
    protected static final int COMPANY_Code = 12;         //公司
    protected static final int Business_Code = 7;         //行业
    private static final int COMPANY_ADDRESS_CODE = 13;  //公司地址
    protected static final int COMPANY_NET_Code = 14;  //公司网址
    protected static final int SECTION_CODE = 15;  //部门
    protected static final int POSITION_CODE = 16;  //职位
    protected static final int LOCATION_CODE = 17;  //定位

    /**
     * Filled by businessList from the server reply and handed to BusinessActivity; it stays null
     * until that request succeeds.
     */
    private List<BusinessList.DataBean.IndustryBean> industryBeanList;
    /**
     * Created once in initPhotoDialog; the image click handlers show it only when it is not
     * already showing.
     */
    private TakePhotoDialog photoDialog; // 拍照或相册选择对话框

    /**
     * Names the file the camera writes to (set in openCamera) or the chosen album file. The
     * TAKE_PICTURE cases read only this field, so it must be set before the camera returns.
     */
    private Uri userPhotoUri;  //保存用户选择（本地相册）的
    /**
     * Each bitmap stays null until the user picks or shoots an image for that target. addCard and
     * UpdateInfo send an image only when its bitmap is non-null, so pictures shown from the
     * profile by ImageLoader are not uploaded again.
     */
    private Bitmap headCameraBitmap;
    private Bitmap wxCamerabitmap;
    private Bitmap logoCamerabitmap;
    /**
     * Last profile returned by loadUserInfo; it is replaced on every successful fetch.
     */
    private UserInfo.DataBean userInfoData;
    /**
     * Zero until a location result or the loaded profile sets them. They are sent as lng and lat
     * strings and passed to CustomLocationActivity as its starting point.
     */
    private double myLatitude = 0;  //纬度
    private double myLongitude = 0; //经度
    /**
     * Read from the launching intent's "flag" extra. It decides the title, whether the scan button
     * shows, which upload method runs and whether loadData fetches the profile; flag 3 also reads
     * filePath and scanmessage from the same extras.
     */
    private int flag;
    /**
     * Chosen industry, set by businessList when an id matches or by the BusinessActivity result.
     * Its id is sent as company_industry, or an empty string while it is null.
     */
    private BusinessList.DataBean.IndustryBean mIndustryBean;
    /**
     * These three are set only by a LOCATION_CODE result. Loading the profile sets the location
     * text and the coordinates but not these fields, so they stay null until a place is picked.
     */
    private String city;
    private String province;
    private String district;

    /**
     * Nothing is prepared here; the intent is read in initView instead.
     */
    @Override
    protected void initVariables() {

    }

    /**
     * Builds the form: binds the views, sets up the screen for flag and wires every click handler.
     * The handlers only launch other screens, and their values come back through onActivityResult.
     */
    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_release_card);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // extras.getInt needs the intent to carry extras. A missing "flag" reads as 0, which
        // matches none of the branches below, so the layout's default title and button text
        // remain.
        flag = extras.getInt("flag");
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivHead = (CircleImageView) findViewById(R.id.iv_header);
        ivScan = (ImageView) findViewById(R.id.iv_scan);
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
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        tvLocation = (TextView) findViewById(R.id.tv_logcation);
        bussinessRelative = (RelativeLayout) findViewById(R.id.relative_business);
        relativeName = (RelativeLayout) findViewById(R.id.relative_name);
        relativePhone = (RelativeLayout) findViewById(R.id.relative_phone);
        relativeEmail = (RelativeLayout) findViewById(R.id.relative_email);
        relayoutCompany = (RelativeLayout) findViewById(R.id.relative_company);
        relayoutCompanyAddress = (RelativeLayout) findViewById(R.id.relative_company_address);
        relayoutCompanynet = (RelativeLayout) findViewById(R.id.relative_company_net);
        relative_company_section = (RelativeLayout) findViewById(R.id.relative_company_section);
        relative_company_position = (RelativeLayout) findViewById(R.id.relative_company_position);
        relative_location = (RelativeLayout) findViewById(R.id.relative_location);
        // Sends the current coordinates as the map's start. The picked place returns as latitude,
        // longitude, province, city and district, and is handled under LOCATION_CODE.
        setOnClickSolveShake(relative_location, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putDouble("myLatitude", myLatitude);
                bundle.putDouble("myLongitude", myLongitude);
                startActivityForResult(CustomLocationActivity.class, bundle, LOCATION_CODE);
            }
        });

        // Flags 1 and 3 fetch the industry list at once so the picker has data. Flag 2 gets it
        // later through loadUserInfo, and only when the profile has a non-empty industry.
        if (flag == 1) {
            // With "-1" as the id to show, tvBussiness and mIndustryBean change only if a returned
            // item's id equals "-1"; otherwise only industryBeanList is stored.
            businessList("-1");
            ivScan.setVisibility(View.INVISIBLE);
            tvNext.setText("完成");
            tvTitle.setText("添加名片");
        } else if (flag == 2) {
            ivScan.setVisibility(View.VISIBLE);
            tvNext.setText("下一步");
            tvTitle.setText("发布名片");
        } else if (flag == 3) {
            // Same setup as flag 1, plus the scan result carried in the extras. It is parsed
            // exactly as a SCAN_Code result is parsed in onActivityResult.
            businessList("-1");
            ivScan.setVisibility(View.INVISIBLE);
            tvNext.setText("完成");
            tvTitle.setText("添加名片");

            if (extras == null) return;
            String filePath = extras.getString("filePath");
            // getBitmap decodes the scanned picture at reduced size before it is shown.
            Bitmap bitmap = getBitmap(filePath);
            ivPhoto.setImageBitmap(bitmap);
            String scanmessage = extras.getString("scanmessage");

            // For a message of the form "...ResultBody:{json}" the split yields two parts and
            // split[1] is the JSON. A message without the marker yields one part, and no field is
            // filled.
            String[] split = scanmessage.split("ResultBody:");
            // 识别结果的 JSON 位于 "ResultBody:" 之后
            if (split != null && split.length > 1) {
                Gson gson = new Gson();
                // Gson maps the JSON onto ReadcardInfo, and only its list of recognized cards is
                // read below.
                ReadcardInfo info = gson.fromJson(split[1], ReadcardInfo.class);
                StringBuilder stringBuilderName = new StringBuilder();
                StringBuilder stringBuilderCompanyDepartment = new StringBuilder();
                StringBuilder stringBuilderPhonenumber = new StringBuilder();
                StringBuilder stringBuilderCompanyname = new StringBuilder();
                StringBuilder stringBuilderCompanyaddress = new StringBuilder();
                StringBuilder stringBuilderEmaillcode = new StringBuilder();
                StringBuilder stringBuilderCompanyweb = new StringBuilder();
                // Only the first recognized card is used; any further cards are ignored.
                List<ReadcardInfo.CardsinfoBean> cardsinfo = info.getCardsinfo();
                if (cardsinfo != null && cardsinfo.size() != 0) {
                    List<ReadcardInfo.CardsinfoBean.ItemsBean> items = cardsinfo.get(0).getItems();
                    // Each item is one labelled value. Items with the same label are appended in
                    // order with no separator, so two 手机 items 138 and 139 become the text 138139;
                    // labels not listed in the switch are skipped.
                    for (int i = 0; i < items.size(); i++) {
                        ReadcardInfo.CardsinfoBean.ItemsBean bean = items.get(i);
                        String desc = bean.getDesc();
                        switch (desc) {
                            case "姓名":
                                stringBuilderName.append(bean.getContent())
                                        .append("");
                                break;
                            case "职务/部门":
                                stringBuilderCompanyDepartment.append(bean.getContent())
                                        .append("");
                                break;
                            case "手机":
                                stringBuilderPhonenumber.append(bean.getContent())
                                        .append("");
                                break;
                            case "公司":
                                stringBuilderCompanyname.append(bean.getContent())
                                        .append("");
                                break;
                            case "地址":
                                stringBuilderCompanyaddress.append(bean.getContent())
                                        .append("");
                                break;
                            case "电子邮箱":
                                stringBuilderEmaillcode.append(bean.getContent())
                                        .append("");
                                break;
                            case "网址":
                                stringBuilderCompanyweb.append(bean.getContent())
                                        .append("");
                                break;
                        }
                    }
                    // Every field is overwritten, so a label missing from the scan leaves that
                    // field empty.
                    tvName.setText(stringBuilderName.toString());
                    tvPhone.setText(stringBuilderPhonenumber.toString());
                    tvEmail.setText(stringBuilderEmaillcode.toString());
                    tvAddress.setText(stringBuilderCompanyaddress.toString());
                    tvComPany.setText(stringBuilderCompanyname.toString());
                    tvNet.setText(stringBuilderCompanyweb.toString());
                    tvSection.setText(stringBuilderCompanyDepartment.toString());
                    // The single 职务/部门 item fills both the department row and the position row.
                    tvPosition.setText(stringBuilderCompanyDepartment.toString());
                }
            }
        }

        // Each editor gets the current text under "key" and returns the edited text under the same
        // key. The request code tells onActivityResult which view to update.
        setOnClickSolveShake(relativeName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // The progress dialog opens before the request. It closes on error, or in loadUserInfo
        // after a flag 2 upload; a successful addCard finishes the screen instead. A flag outside
        // 1 to 3 shows progress and sends nothing.
        setOnClickSolveShake(tvNext, new View.OnClickListener() {//下一步
            @Override
            public void onClick(View v) {
                showProgress(false, "正在上传信息..");
                if (flag == 2) {
                    UpdateInfo();
                } else if (flag == 1) {
                    addCard();
                } else if (flag == 3) {
                    addCard();
                }
            }
        });
        setOnClickSolveShake(relative_company_section, new View.OnClickListener() {   //部门
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key", tvSection.getText().toString());
                startActivityForResult(UpdateSectionActivity.class, bundle, SECTION_CODE);
            }
        });
        setOnClickSolveShake(relative_company_position, new View.OnClickListener() {//职位
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key", tvPosition.getText().toString());
                startActivityForResult(UpdatePositionActivity.class, bundle, POSITION_CODE);
            }
        });
        // The dialog must exist before the image clicks below can show it.
        initPhotoDialog();  //初始化相机（相册）对话框
        setOnClickSolveShake(ivBack, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Scanning skips the dialog. chooseType 4 goes straight to the camera-permission request,
        // and its callback opens CameraActivity instead of the system camera.
        setOnClickSolveShake(ivScan, new View.OnClickListener() {  //扫描按钮
            @Override
            public void onClick(View v) {
                chooseType = 4;
                takePhoto();
            }
        });
        // The three image targets only set chooseType and show the dialog; album or camera is
        // chosen inside it.
        setOnClickSolveShake(ivHead, new View.OnClickListener() {   //头像
            @Override
            public void onClick(View v) {
                chooseType = 1;
                if (photoDialog != null && !photoDialog.isShowing()) {
                    photoDialog.show();
                }
            }
        });

        setOnClickSolveShake(ivWxHead, new View.OnClickListener() {   //微信头像
            @Override
            public void onClick(View v) {
                chooseType = 2;
                if (photoDialog != null && !photoDialog.isShowing()) {
                    photoDialog.show();
                }
            }
        });
        setOnClickSolveShake(ivLogo, new View.OnClickListener() {   //logo
            @Override
            public void onClick(View v) {
                chooseType = 3;
                if (photoDialog != null && !photoDialog.isShowing()) {
                    photoDialog.show();
                }
            }
        });
        // Passes the fetched list to the picker, where it is null if businessList has not
        // succeeded yet. The chosen item returns under "industryBean".
        setOnClickSolveShake(bussinessRelative, new View.OnClickListener() {   //行业
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("industryBeanList", (Serializable) industryBeanList);
                startActivityForResult(BusinessActivity.class, bundle, Business_Code);
            }
        });
    }

    /**
     * 添加名片
     */
    private void addCard() {
        // Builds one flat map of form values and wraps it in a one-element list, so the body is a
        // JSON array such as [{"full_name":...,"phone":...}]. The login parameters are appended to
        // the URL before posting.
        HashMap<String, String> hashMap = new HashMap<>();
        if (headCameraBitmap != null) {
            // Takes the bitmap back from the view's drawable. The cast relies on ivHead holding
            // the BitmapDrawable that setImageBitmap installed in onActivityResult.
            headCameraBitmap = ((BitmapDrawable) ivHead.getDrawable()).getBitmap();
            String headBitMap = encodeImage(headCameraBitmap);
            // Image values are Base64 text with ".jpg" appended, and each image key is present
            // only when that bitmap was picked on this screen.
            hashMap.put("head_portrait", headBitMap + ".jpg");
        }
        if (wxCamerabitmap != null) {
            String wxBitmap = encodeImage(wxCamerabitmap);
            hashMap.put("weixin", wxBitmap + ".jpg");
        }
        if (logoCamerabitmap != null) {
            String logoBitmap = encodeImage(logoCamerabitmap);
            hashMap.put("company_logo", logoBitmap + ".jpg");
        }
        hashMap.put("full_name", tvName.getText().toString());
        hashMap.put("phone", tvPhone.getText().toString());
        hashMap.put("email", tvEmail.getText().toString());
        hashMap.put("company", tvComPany.getText().toString());
        // Coordinates go out as decimal strings; with no location chosen both read "0.0".
        hashMap.put("lng", myLongitude + "");
        hashMap.put("lat", myLatitude + "");
        // province, city and district can still be null here when no place was picked.
        hashMap.put("province", province);
        hashMap.put("city", city);
        hashMap.put("district", district);
        hashMap.put("company_website", tvNet.getText().toString());
        if (mIndustryBean != null) {
            hashMap.put("company_industry", mIndustryBean.getId());
        } else {
            hashMap.put("company_industry", "");
        }
        hashMap.put("company_address", tvAddress.getText().toString());
        hashMap.put("department", tvSection.getText().toString());
        hashMap.put("job", tvPosition.getText().toString());
        // The list holds only this one map.
        List<HashMap> list   = new ArrayList<>();
        list.add(hashMap);
        Gson gson = new Gson();
        String s = gson.toJson(list);
        String url = API.CardCase.ADD_GETCARD + API.getLoginedBaseBody();
        HttpRequest.post(url, null, null, s, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                // Work continues only when theSameDeviece returns false. The SelectAddActivity
                // instance registered in StroboscopiccardApplication.sActivities is then closed as
                // well, so both screens leave together after the toast.
                boolean b = theSameDeviece(response);
                if (!b) {
                    BaseActivity baseActivity = StroboscopiccardApplication.sActivities.get(SelectAddActivity.class.getName());
                    if (baseActivity != null) {
                        baseActivity.finish();
                    }
                    ToastUtil.showShortToast("添加成功");
                    finish();
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                // Errors close the progress dialog and still pass the response to theSameDeviece.
                hideProgress();
                theSameDeviece(response);
            }
        });
    }

    /**
     * 上传名片信息
     */
    private void UpdateInfo() {
        // Builds the same fields as addCard, but posts the map itself — a single JSON object
        // rather than an array — to the user-info endpoint.
        HashMap<String, String> hashMap = new HashMap<>();
        if (headCameraBitmap != null) {
            headCameraBitmap = ((BitmapDrawable) ivHead.getDrawable()).getBitmap();
            String headBitMap = encodeImage(headCameraBitmap);
            hashMap.put("head_portrait", headBitMap + ".jpg");
        }
        if (wxCamerabitmap != null) {
            String wxBitmap = encodeImage(wxCamerabitmap);
            hashMap.put("weixin", wxBitmap + ".jpg");
        }
        if (logoCamerabitmap != null) {
            String logoBitmap = encodeImage(logoCamerabitmap);
            hashMap.put("company_logo", logoBitmap + ".jpg");
        }
        hashMap.put("full_name", tvName.getText().toString());
        hashMap.put("phone", tvPhone.getText().toString());
        hashMap.put("email", tvEmail.getText().toString());
        hashMap.put("company", tvComPany.getText().toString());
        hashMap.put("lng", myLongitude + "");
        hashMap.put("lat", myLatitude + "");
        hashMap.put("province", province);
        hashMap.put("city", city);
        hashMap.put("district", district);
        hashMap.put("company_website", tvNet.getText().toString());
        if (mIndustryBean != null) {
            hashMap.put("company_industry", mIndustryBean.getId());
        } else {
            hashMap.put("company_industry", "");
        }
        hashMap.put("company_address", tvAddress.getText().toString());
        hashMap.put("department", tvSection.getText().toString());
        hashMap.put("job", tvPosition.getText().toString());
        Gson gson = new Gson();
        String s = gson.toJson(hashMap);
        String url = API.Paper.UPDATE_USER_INFO + API.getLoginedBaseBody();
        HttpRequest.post(url, null, null, s, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                boolean b = theSameDeviece(response);
                if(!b){
                    // After a successful upload the profile is fetched again with isAdd true. That
                    // call closes the progress dialog, copies the server's values into User and
                    // opens TemplateActivity.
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

    /**
     * Results other than RESULT_OK, such as a cancelled picker, change nothing. Each case writes
     * one result into its view or field, and a return inside a case ends the method without
     * touching anything else.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String path = null;
            switch (requestCode) {
                case CHOOSE_PICTURE://相册
                    // Album branch: the path comes from getPickPhotoPath and is decoded at reduced
                    // size by getBitmap. The same steps repeat below for the WeChat head and the
                    // logo codes.
                    userPhotoPath = getPickPhotoPath(ReleaseCardActivity.this, data);
                    userPhotoUri = Uri.fromFile(new File(userPhotoPath));
                    if (userPhotoUri != null) {
                        path = userPhotoUri.getPath();
                        headCameraBitmap = ReleaseCardActivity.this.getBitmap(path);
                        ivHead.setImageBitmap(headCameraBitmap);
                    }
                    break;
                case TAKE_PICTURE://相机
                    // Camera branch: the camera wrote to userPhotoUri, set in openCamera, so that
                    // path is decoded and data is not read.
                    if (userPhotoUri != null) {
                        path = userPhotoUri.getPath();
                        headCameraBitmap = ReleaseCardActivity.this.getBitmap(path);
                        ivHead.setImageBitmap(headCameraBitmap);
                    }
                    break;
                case CHOOSE_PICTURE_WXHEADE://相册
                    userPhotoPath = getPickPhotoPath(ReleaseCardActivity.this, data);
                    userPhotoUri = Uri.fromFile(new File(userPhotoPath));
                    if (userPhotoUri != null) {
                        path = userPhotoUri.getPath();
                        wxCamerabitmap = ReleaseCardActivity.this.getBitmap(path);
                        ivWxHead.setImageBitmap(wxCamerabitmap);
                    }
                    break;
                case TAKE_PICTURE_WXHEADE://相机
                    if (userPhotoUri != null) {
                        path = userPhotoUri.getPath();
                        wxCamerabitmap = ReleaseCardActivity.this.getBitmap(path);
                        ivWxHead.setImageBitmap(wxCamerabitmap);
                    }
                    break;
                case CHOOSE_PICTURE_LOGO://相册
                    userPhotoPath = getPickPhotoPath(ReleaseCardActivity.this, data);
                    userPhotoUri = Uri.fromFile(new File(userPhotoPath));
                    if (userPhotoUri != null) {
                        path = userPhotoUri.getPath();
                        logoCamerabitmap = ReleaseCardActivity.this.getBitmap(path);
                        ivLogo.setImageBitmap(logoCamerabitmap);
                    }
                    break;
                case TAKE_PICTURE_LOGO://相机
                    if (userPhotoUri != null) {
                        path = userPhotoUri.getPath();
                        logoCamerabitmap = ReleaseCardActivity.this.getBitmap(path);
                        ivLogo.setImageBitmap(logoCamerabitmap);
                    }
                    break;
                // The picker returns a serializable industry item. It replaces mIndustryBean,
                // whose id the upload methods send, and its name is shown.
                case Business_Code://行业
                    if (data == null) return;
                    Bundle extras = data.getExtras();
                    if (extras == null) return;
                    mIndustryBean = (BusinessList.DataBean.IndustryBean) extras.getSerializable("industryBean");
                    if (mIndustryBean == null) return;
                    tvBussiness.setText(mIndustryBean.getIndustry());
                    break;
                case COMPANY_ADDRESS_CODE: //公司地址
                    // Each text editor returns its value under "key", and the request code decides
                    // which view receives it.
                    if (data == null) return;
                    String key = data.getStringExtra("key");
                    tvAddress.setText(key);
                    break;
                case COMPANY_NET_Code: //公司网址
                    if (data == null) return;
                    String key1 = data.getStringExtra("key");
                    tvNet.setText(key1);
                    break;
                // Scan result from CameraActivity, carrying the picture path and the recognition
                // text. It is parsed the same way as the flag 3 extras in initView.
                case SCAN_Code: //相机拍照
                    if (data == null) return;
                    Bundle bundle = data.getExtras();
                    if (bundle == null) return;
                    String filePath = bundle.getString("filePath");
                    Bitmap bitmap = getBitmap(filePath);
                    ivPhoto.setImageBitmap(bitmap);
                    String scanmessage = bundle.getString("scanmessage");
                    String[] split = scanmessage.split("ResultBody:");
                    // Without the ResultBody marker there is no JSON part, so the form is left
                    // unchanged.
                    if (split == null || split.length <= 1) return;
                    Gson gson = new Gson();
                    ReadcardInfo info = gson.fromJson(split[1], ReadcardInfo.class);
                    StringBuilder stringBuilderName = new StringBuilder();
                    StringBuilder stringBuilderCompanyDepartment = new StringBuilder();
                    StringBuilder stringBuilderPhonenumber = new StringBuilder();
                    StringBuilder stringBuilderCompanyname = new StringBuilder();
                    StringBuilder stringBuilderCompanyaddress = new StringBuilder();
                    StringBuilder stringBuilderEmaillcode = new StringBuilder();
                    StringBuilder stringBuilderCompanyweb = new StringBuilder();
                    List<ReadcardInfo.CardsinfoBean> cardsinfo = info.getCardsinfo();
                    // With no recognized card the picture is still shown, but the text fields stay
                    // as they were.
                    if (cardsinfo == null || cardsinfo.size() == 0) return;
                    List<ReadcardInfo.CardsinfoBean.ItemsBean> items = cardsinfo.get(0).getItems();
                    for (int i = 0; i < items.size(); i++) {
                        ReadcardInfo.CardsinfoBean.ItemsBean bean = items.get(i);
                        String desc = bean.getDesc();
                        switch (desc) {
                            case "姓名":
                                stringBuilderName.append(bean.getContent())
                                        .append("");
                                break;
                            case "职务/部门":
                                stringBuilderCompanyDepartment.append(bean.getContent())
                                        .append("");
                                break;
                            case "手机":
                                stringBuilderPhonenumber.append(bean.getContent())
                                        .append("");
                                break;
                            case "公司":
                                stringBuilderCompanyname.append(bean.getContent())
                                        .append("");
                                break;
                            case "地址":
                                stringBuilderCompanyaddress.append(bean.getContent())
                                        .append("");
                                break;
                            case "电子邮箱":
                                stringBuilderEmaillcode.append(bean.getContent())
                                        .append("");
                                break;
                            case "网址":
                                stringBuilderCompanyweb.append(bean.getContent())
                                        .append("");
                                break;
                        }
                    }
                    tvName.setText(stringBuilderName.toString());
                    tvPhone.setText(stringBuilderPhonenumber.toString());
                    tvEmail.setText(stringBuilderEmaillcode.toString());
                    tvAddress.setText(stringBuilderCompanyaddress.toString());
                    tvComPany.setText(stringBuilderCompanyname.toString());
                    tvNet.setText(stringBuilderCompanyweb.toString());
                    tvSection.setText(stringBuilderCompanyDepartment.toString());
                    // As in initView, the department item also fills the position row.
                    tvPosition.setText(stringBuilderCompanyDepartment.toString());
                    break;
                case Name_Code://姓名
                    if (data == null) return;
                    String key2 = data.getStringExtra("key");
                    tvName.setText(key2);
                    break;
                case Phone_Code://手机
                    if (data == null) return;
                    String key3 = data.getStringExtra("key");
                    tvPhone.setText(key3);
                    break;
                case EMAIL_Code://email
                    if (data == null) return;
                    String key4 = data.getStringExtra("key");
                    tvEmail.setText(key4);
                    break;
                case COMPANY_Code://公司
                    if (data == null) return;
                    String key5 = data.getStringExtra("key");
                    tvComPany.setText(key5);
                    break;
                case SECTION_CODE://部门
                    if (data == null) return;
                    String key6 = data.getStringExtra("key");
                    tvSection.setText(key6);
                    break;
                case POSITION_CODE://职位
                    if (data == null) return;
                    String key7 = data.getStringExtra("key");
                    tvPosition.setText(key7);
                    break;
                // Stores the picked place and shows it as province, a space, then city and
                // district joined; P, C and D give "P CD".
                case LOCATION_CODE:
                    if (data == null) return;
                    Bundle bundle1 = data.getExtras();
                    if (bundle1 == null) return;
                    myLatitude = bundle1.getDouble("latitude");
                    myLongitude = bundle1.getDouble("longitude");
                    city = bundle1.getString("city");
                    province = bundle1.getString("province");
                    district = bundle1.getString("district");
                    tvLocation.setText(province + " " + city + district);
                    break;
            }
        }
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo(final boolean isAdd) {
        // With isAdd true, which follows a successful upload, it closes the progress dialog,
        // copies every profile field into the User singleton, stores it with User.setupLocalUser
        // and opens TemplateActivity. With isAdd false it prefills the form instead.
        HashMap getparams = API.newParams();
        HttpRequest.get(API.Register_and_Login.USER_INFO, getparams, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                boolean b = theSameDeviece(response);
                if (!b) {
                    Gson gson = new Gson();
                    // The reply is parsed into UserInfo and kept in userInfoData on both paths.
                    UserInfo userInfo = gson.fromJson(result, UserInfo.class);
                    userInfoData = userInfo.getData();
                    if (isAdd) {
                        hideProgress();
                        ToastUtil.showShortToast("上传成功,请选择模板");
                        User user = User.getInstance();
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
                        user.setLat(userInfoData.getLat());
                        int personalAuth = userInfoData.getPersonalAuth();
                        int companyAuth = userInfoData.getCompanyAuth();
                        user.setPersonalAuth(personalAuth);
                        user.setCompanyAuth(companyAuth);
                        // The User fields must all be set before setupLocalUser runs, which is why
                        // it follows the setters.
                        User.setupLocalUser();
                        startActivity(TemplateActivity.class);
                    } else {
                        // Images load from the profile URLs with a placeholder per view. These
                        // calls do not set the bitmap fields, so the images are not uploaded
                        // again.
                        ImageLoader.loadImage(userInfoData.getHead_portrait(), ReleaseCardActivity.this, ivHead, R.mipmap.releaseheader);
                        ImageLoader.loadImage(userInfoData.getWeixin(), ReleaseCardActivity.this, ivWxHead, R.mipmap.header_deful);
                        ImageLoader.loadImage(userInfoData.getCompany_logo(), ReleaseCardActivity.this, ivLogo, R.mipmap.company);
                        // A text field is overwritten only when the profile value is non-empty, so
                        // anything typed or scanned before the reply is kept otherwise.
                        if (!TextUtils.isEmpty(userInfoData.getFull_name())) {
                            tvName.setText(userInfoData.getFull_name());
                        }
                        if (!TextUtils.isEmpty(userInfoData.getPhone())) {
                            tvPhone.setText(userInfoData.getPhone());
                        }
                        if (!TextUtils.isEmpty(userInfoData.getEmail())) {
                            tvEmail.setText(userInfoData.getEmail());
                        }
                        if (!TextUtils.isEmpty(userInfoData.getCompany())) {
                            tvComPany.setText(userInfoData.getCompany());
                        }
                        if (!TextUtils.isEmpty(userInfoData.getCompany_address())) {
                            tvAddress.setText(userInfoData.getCompany_address());
                        }
                        if (!TextUtils.isEmpty(userInfoData.getCompany_website())) {
                            tvNet.setText(userInfoData.getCompany_website());
                        }
                        // The profile stores only the industry id; businessList fetches the list
                        // and shows the matching name.
                        if (!TextUtils.isEmpty(userInfoData.getCompany_industry())) {
                            businessList(userInfoData.getCompany_industry());
                        }
                        if (!TextUtils.isEmpty(userInfoData.getDepartment())) {
                            tvSection.setText(userInfoData.getDepartment());
                        }
                        if (!TextUtils.isEmpty(userInfoData.getJob())) {
                            tvPosition.setText(userInfoData.getJob());
                        }
                        // The location text and the coordinates always come from the profile, even
                        // when those values are empty.
                        tvLocation.setText(userInfoData.getProvince()+" "+userInfoData.getCity()+userInfoData.getDistrict());
                        myLatitude = userInfoData.getLat();
                        myLongitude = userInfoData.getLng();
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
     * 行业
     *
     * @param company_industry 需要显示的行业 id
     */
    private void businessList(final String company_industry) {
        // Fetches the full industry list, stores it for the picker and marks the item whose id
        // equals company_industry. The loop does not stop at a match, so with duplicate ids the
        // last one wins; with no match mIndustryBean keeps its earlier value.
        HashMap hashMap = API.newParams();
        HttpRequest.get(API.Paper.businessLIST, hashMap, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                boolean b = theSameDeviece(response);
                if(!b){
                    Gson gson = new Gson();
                    BusinessList businessList = gson.fromJson(result, BusinessList.class);
                    industryBeanList = businessList.getData().getIndustry();
                    // An empty or missing list stops here, leaving the previous selection
                    // untouched.
                    if (industryBeanList == null || industryBeanList.size() == 0) return;
                    for (int i = 0; i < industryBeanList.size(); i++) {
                        if (industryBeanList.get(i).getId().equals(company_industry)) {
                            mIndustryBean = industryBeanList.get(i);
                            tvBussiness.setText(industryBeanList.get(i).getIndustry());
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
               // Errors only pass the response to theSameDeviece; the stored list is left as it
               // was.
               theSameDeviece(response);
            }

        });
    }

    /***
     * 初始化相机(相册)对话框
     */
    private void initPhotoDialog() {
        // The dialog reports the user's choice through OnPictureListener. The camera route goes
        // through takePhoto's permission request, while the album route starts a picker directly.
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
                // Before KitKat ACTION_GET_CONTENT is used, and from KitKat on ACTION_PICK; both
                // ask for any image type.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    albumIntent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    albumIntent.setAction(Intent.ACTION_PICK);
                }
                albumIntent.setType("image/*");
                // The request code follows chooseType, and chooseType 4 (scan) starts nothing
                // here.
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

    /**
     * 图片转码
     */
    public String encodeImage(Bitmap bitmap) {
        // Compresses the bitmap into memory and returns it as Base64. Base64.DEFAULT wraps the
        // text into lines, so the result contains line breaks.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * 图片路径转换为bitmap对象
     */
    public static Bitmap getBitmap(String filePath) {
        // Decodes in two passes: the first reads only the size, the second decodes with the sample
        // size. For a 3000 x 2000 image, 3000 / 1024 is about 2.93, which rounds up to 3. An 800 x
        // 600 image gives 1, so it loads at full size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // The sample size is the larger side divided by 1024, rounded up and never below 1.
        options.inSampleSize = Math.max(1, (int) Math.ceil(Math.max(
                (double) options.outWidth / 1024f,
                (double) options.outHeight / 1024f)));
        // The flag must be cleared, or the second decode would again return only the size and no
        // bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 获取相册中选取的图片的路径
     */
    public static String getPickPhotoPath(Activity activity, Intent data) {
        String path = "";
        Uri imageuri = data.getData();
        if (imageuri != null) {
            if (imageuri.getScheme().compareTo("file") == 0) {
                path = imageuri.toString().replace("file://", "");
            } else {
                String[] proj = {MediaStore.Images.Media.DATA};
                // managedQuery leaves the cursor's lifecycle to the activity, so it is not closed
                // here.
                Cursor cursor = activity.managedQuery(imageuri, proj, null,
                        null, null);
                int column_index = cursor == null ? -1 : cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index != -1 && cursor.moveToFirst() && !cursor.isNull(column_index)) {
                    path = cursor.getString(column_index);
                }
            }
        }
        return path;
    }

    /**
     * Permission request codes, kept apart from the activity request codes above;
     * permissionListener maps each one back to the target that asked.
     */
    private static final int REQUEST_CAMERA_WX = 20002; // 打开相机权限
    private static final int REQUEST_CAMERA_PER = 20001; // 打开相机权限
    private static final int REQUEST_CAMERA_LOGO = 20003; // 打开相机权限
    private static final int REQUEST_CAMERA_SCAN = 20004; // 打开相机权限

    /**
     * 打开相机
     */
    private void takePhoto() {
        // Asks for CAMERA with one request code per chooseType, and the outcome arrives in
        // permissionListener through onRequestPermissionsResult. Any other chooseType value asks
        // for nothing.
        if (chooseType == 1) {
            AndPermission.with(this).requestCode(REQUEST_CAMERA_PER).permission(Manifest.permission.CAMERA).send();
        } else if (chooseType == 2) {
            AndPermission.with(this).requestCode(REQUEST_CAMERA_WX).permission(Manifest.permission.CAMERA).send();
        } else if (chooseType == 3) {
            AndPermission.with(this).requestCode(REQUEST_CAMERA_LOGO)
                    .permission(Manifest.permission.CAMERA).send();
        } else if (chooseType == 4) {
            AndPermission.with(this).requestCode(REQUEST_CAMERA_SCAN)
                    .permission(Manifest.permission.CAMERA).send();
        }
    }

    /**
     * Receives the outcome that onRequestPermissionsResult forwards. A grant for an image target
     * opens the system camera with that target's TAKE code, and a grant for the scan opens
     * CameraActivity with cameraflag 2 and SCAN_Code.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {// 权限申请成功回调。
            if (requestCode == REQUEST_CAMERA_PER) {
                openCamera(TAKE_PICTURE);
            } else if (requestCode == REQUEST_CAMERA_WX) {
                openCamera(TAKE_PICTURE_WXHEADE);
            } else if (requestCode == REQUEST_CAMERA_LOGO) {
                openCamera(TAKE_PICTURE_LOGO);
            } else if (requestCode == REQUEST_CAMERA_SCAN) {   //扫描名片
                Bundle bundle = new Bundle();
                bundle.putInt("cameraflag", 2);
                startActivityForResult(CameraActivity.class,bundle,SCAN_Code);
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {// 权限申请失败回调。
            // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
            if (AndPermission.hasAlwaysDeniedPermission(ReleaseCardActivity.this, deniedPermissions)) {
                // Both branches show the same dialog leading to the app settings, with the
                // user_permission message.
                AndPermission.defaultSettingDialog(ReleaseCardActivity.this, REQUEST_CAMERA_PER).setMessage(R.string.user_permission).setPositiveButton("去设置").setNegativeButton("取消", null).show();    // 用自定义的提示语。

            } else {
                AndPermission.defaultSettingDialog(ReleaseCardActivity.this, REQUEST_CAMERA_PER).setMessage(R.string.user_permission).setPositiveButton("去设置").setNegativeButton("取消", null).show();    // 用自定义的提示语。
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // AndPermission matches the request code and calls permissionListener; without this
        // forwarding no camera would ever open.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }
    /**
     * 启动相机选择图片
     */
    private void openCamera(int requestCode) {
        // 构造照片的保存路径和名称
        userPhotoPath = Constant.APP_PATH + "avatar" + "-" + System.currentTimeMillis() + ".jpg";
        // Each shot gets a new file named avatar-<current millis>.jpg under Constant.APP_PATH. Its
        // URI is kept in userPhotoUri, where onActivityResult looks for the picture.
        Intent openCameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(userPhotoPath);
        userPhotoUri = Uri.fromFile(file);
        /**
         *  Android 7.0 及以上通过 MediaStore 获取输出 Uri
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Below Android 7.0 the file URI is handed to the camera directly.
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,userPhotoUri);
            startActivityForResult(openCameraIntent, requestCode);
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA,file.getAbsolutePath());
            Uri uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(openCameraIntent, requestCode);
        }
    }

    @Override
    protected void loadData() {
       // Only flag 2 prefills from the saved profile; the add-card flags start from an empty or
       // scanned form.
       if(flag==2){
           loadUserInfo(false);
       }
    }
}
