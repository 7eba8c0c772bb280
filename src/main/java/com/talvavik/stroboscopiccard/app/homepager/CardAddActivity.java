/*
 * Collects the fields and images of a new business card and posts them as a one-element JSON array
 * to the card-add endpoint, closing the screen once the server accepts it. Each text row opens its
 * own editor activity with the current text under "key" and a distinct request code, and
 * onActivityResult writes the returned "key" back into the matching TextView by that code. Image
 * rows set chooseType and show the photo dialog; that value then selects the gallery request code
 * or the camera permission code, and userPhotoUri carries the camera's output file from openCamera
 * to onActivityResult. A result with request code 100 is read as a card scan: it sets the card
 * photo and overwrites the text fields from the recognition JSON. UpdateInfo validates the fields
 * in a fixed order and re-enables the next button whenever a step rejects the input or the request
 * fails.
 */
package com.talvavik.stroboscopiccard.app.homepager;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * 名片添加信息
 */
public class CardAddActivity extends BaseActivity {

    private ImageView ivBack;
    private CircleImageView ivHead, ivWxHead, ivLogo;
    private TextView tvName, tvPhone, tvEmail, tvComPany, tvAddress, tvLocation,tvSection, tvNet, tvBussiness, tvPosition,tvNext, tvScan,tvHint;
    private ImageView ivCardPhoto, ivScanAgain, iv_Scan;
    private TextView tvTitle;
    private RelativeLayout bussinessRelative, relativeName, relativePhone, relativeEmail, relayoutCompany, relayoutCompanyAddress,relative_location,
            relayoutCompanynet,relative_company_section,relative_company_position;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so every code
     * here and the literal 100 handled there must stay distinct from each other.
     */
    protected static final int CHOOSE_PICTURE_WXHEADE = 3;
    protected static final int TAKE_PICTURE_WXHEADE = 4;
    private RelativeLayout hdRelayout;
    private RelativeLayout wxRelayout;
    /**
     * Holds the file path of the last picked or captured photo; openCamera sets it before
     * launching the camera and the gallery branches reset it from the returned Intent.
     */
    private String userPhotoPath;
    /**
     * Shared between openCamera and onActivityResult: the TAKE_* branches ignore the result Intent
     * and decode the image from this URI's path, so it must still point at the capture file when
     * the camera returns.
     */
    private Uri userPhotoUri;
    private TakePhotoDialog photoDialog;
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    /**
     * Set to 1, 2 or 3 by the head, WeChat and logo rows before the dialog opens; the dialog
     * callbacks read it to choose the request code, and takePhoto also has a branch for 4. With
     * the initial 0 neither the gallery nor the camera is started.
     */
    private int chooseType = 0;
    /**
     * The picked images stay null until chosen; UpdateInfo adds an image field to the request only
     * when its bitmap is non-null.
     */
    private Bitmap logoCamerabitmap;
    private Bitmap headCameraBitmap;
    private Bitmap wxCamerabitmap;

    /**
     * Decoded from the scan result's "bitmap" bytes and sent as card_img.
     */
    private Bitmap cardPhotoBitmap;
    private RelativeLayout logoRelayout;
    protected static final int CHOOSE_PICTURE_LOGO = 5;
    protected static final int TAKE_PICTURE_LOGO = 6;
    protected static final int Business_Code = 7;
    protected static final int SCAN_Code = 8;
    protected static final int Name_Code = 9;
    protected static final int Phone_Code = 10;
    protected static final int EMAIL_Code = 11;
    protected static final int COMPANY_Code = 12;
    protected static final int COMPANY_NET_Code = 14;
    private static final int COMPANY_ADDRESS_CODE = 13;
    protected static final int SECTION_CODE = 15;
    protected static final int POSITION_CODE = 16;
    protected static final int LOCATION_CODE = 17;

    /**
     * Coordinates start at 0 and stay 0 until the location screen returns, so a card submitted
     * without choosing a location is sent with lat and lng of 0.
     */
    private double myLatitude = 0;
    private double myLongitude = 0;
    /**
     * Filled only by the LOCATION_CODE result; until then these are null when UpdateInfo puts them
     * into the request.
     */
    private String city;
    private String province;
    private String district;

    /**
     * Filled asynchronously by businessList; if the business row is tapped before that request
     * succeeds, the bundle carries null.
     */
    private List<BusinessList.DataBean.IndustryBean> industryBeanList;//行业列表
    /**
     * Assigned only inside loadUserInfo's success callback.
     */
    private UserInfo.DataBean userInfoData;
    /**
     * The industry chosen in BusinessActivity; while null, UpdateInfo sends the string "0" as
     * company_industry.
     */
    private BusinessList.DataBean.IndustryBean mIndustryBean;

    @Override
    protected void initVariables() {

    }


    /**
     * The layout must be set before any findViewById call; businessList is started first so the
     * industry list can load while the user fills in the form.
     */
    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_card_add);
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
        ivCardPhoto = (ImageView) findViewById(R.id.iv_photo_header);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvLocation = (TextView) findViewById(R.id.tv_logcation);
        bussinessRelative = (RelativeLayout) findViewById(R.id.relative_business);
        relativeName = (RelativeLayout) findViewById(R.id.relative_name);
        relativePhone = (RelativeLayout) findViewById(R.id.relative_phone);
        relativeEmail = (RelativeLayout) findViewById(R.id.relative_email);
        relayoutCompany = (RelativeLayout) findViewById(R.id.relative_company);
        relayoutCompanyAddress = (RelativeLayout) findViewById(R.id.relative_company_address);
        relayoutCompanynet = (RelativeLayout) findViewById(R.id.relative_company_net);
        relative_company_section =(RelativeLayout) findViewById(R.id.relative_company_section);
        relative_company_position =(RelativeLayout) findViewById(R.id.relative_company_position);
        relative_location = (RelativeLayout) findViewById(R.id.relative_location);
        iv_Scan = (ImageView) findViewById(R.id.iv_scan);
        hdRelayout = (RelativeLayout) findViewById(R.id.hd_relayout);
        wxRelayout = (RelativeLayout) findViewById(R.id.wx_relayout);
        logoRelayout = (RelativeLayout) findViewById(R.id.logo_relayout);
        // The scan icon and the rescan icon start the same scanner with identical arguments, so
        // rescanning simply repeats the first scan and overwrites its results.
        setOnClickSolveShake(iv_Scan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardIOActivity.activityStart(CardAddActivity.this, 0xFF00C5DC,40, 2);
            }
        });
        ivScanAgain = (ImageView) findViewById(R.id.iv_again_scan);
        tvScan = (TextView) findViewById(R.id.tv_scan);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        setOnClickSolveShake(ivScanAgain, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardIOActivity.activityStart(CardAddActivity.this,  0xFF00C5DC,40, 2);
            }
        });

        // Passes the current coordinates as the starting point; they are 0,0 until a location was
        // chosen, and the reply comes back under the different keys "latitude" and "longitude".
        setOnClickSolveShake(relative_location, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putDouble("myLatitude", myLatitude);
                bundle.putDouble("myLongitude",myLongitude);
                startActivityForResult(CustomLocationActivity.class,bundle,LOCATION_CODE);
            }
        });
        // Tapping the card photo has no action; the photo changes only through a scan.
        setOnClickSolveShake(ivCardPhoto, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Every editor row follows one pattern: the current text goes out under "key", and the
        // editor's reply, also under "key", replaces that TextView's text in onActivityResult.
        setOnClickSolveShake(relativeName, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("key", tvName.getText().toString());
                startActivityForResult(UpdateNameActivity.class, bundle, Name_Code);
            }
        });
        setOnClickSolveShake(relativePhone, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("key", tvPhone.getText().toString());
                startActivityForResult(UpdatePhoneActivity.class, bundle, Phone_Code);
            }
        });
        setOnClickSolveShake(relativeEmail, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("key", tvEmail.getText().toString());
                startActivityForResult(UpdateEmailActivity.class, bundle, EMAIL_Code);
            }
        });

        setOnClickSolveShake(relayoutCompany, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("key", tvComPany.getText().toString());
                startActivityForResult(UpdateCompanyActivity.class, bundle, COMPANY_Code);
            }
        });
        setOnClickSolveShake(relayoutCompanyAddress, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("key", tvAddress.getText().toString());
                startActivityForResult(UpdateCompanyAddressActivity.class, bundle, COMPANY_ADDRESS_CODE);
            }
        });
        setOnClickSolveShake(relayoutCompanynet, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("key", tvNet.getText().toString());
                startActivityForResult(UpdateNetActivity.class, bundle, COMPANY_NET_Code);
            }
        });
        // The button is made unclickable before UpdateInfo runs so a second tap cannot start a
        // second upload; UpdateInfo makes it clickable again on every validation failure and on a
        // network error.
        setOnClickSolveShake(tvNext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvNext.setClickable(false);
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
        // Must run before the image rows can be tapped, since their handlers only show the dialog
        // when photoDialog is non-null.
        initPhotoDialog();
        setOnClickSolveShake(ivBack, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // chooseType has to be set before the dialog appears, because the dialog's callbacks read
        // it only when the user picks camera or gallery.
        setOnClickSolveShake(hdRelayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseType = 1;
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

        // The industry list is sent as Serializable; the chosen bean comes back under
        // "industryBean" for Business_Code.
        setOnClickSolveShake(bussinessRelative, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("industryBeanList", (Serializable) industryBeanList);
                startActivityForResult(BusinessActivity.class, bundle, Business_Code);
            }
        });


    }

    @Override
    protected void loadData() {

    }
    /**
     * Loads the industry list with the default API parameters; the list is stored only when
     * theSameDeviece returns false for the response, otherwise it keeps its previous value.
     */
    private void businessList() {
        HashMap hashMap = API.newParams();
        HttpRequest.get(API.Paper.businessLIST, hashMap, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                boolean flag = theSameDeviece(response);
                if (!flag) {
                    Gson gson = new Gson();
                    BusinessList businessList = gson.fromJson(result, BusinessList.class);
                    industryBeanList = businessList.getData().getIndustry();
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                // On failure the list stays as it was; the response still goes to theSameDeviece.
                theSameDeviece(response);
            }
        });
    }

    /**
     * Builds the request map, then checks the fields in a fixed order: name, phone, email,
     * company, position. The first failing check shows its toast, re-enables the button and stops,
     * so later fields are not checked. For example, a phone of "1380013800" has 10 characters,
     * fails the length test and stops before the email is looked at.
     */
    private void UpdateInfo() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Each image is sent as its Base64 text with ".jpg" appended; images that were never
        // chosen are left out of the map.
        if (headCameraBitmap != null) {
            String bitMap = encodeImage(headCameraBitmap);
            params.put("head_portrait", bitMap + ".jpg");
        }
        if (wxCamerabitmap != null) {
            String wxBitmap = encodeImage(wxCamerabitmap);
            params.put("weixin", wxBitmap + ".jpg");
        }
        if (logoCamerabitmap != null) {
            String logoBitmap = encodeImage(logoCamerabitmap);
            params.put("company_logo", logoBitmap + ".jpg");
        }
        if(cardPhotoBitmap!=null){
            String cardbitmap = encodeImage(cardPhotoBitmap);
            params.put("card_img", cardbitmap + ".jpg");
        }
        if (tvName.getText().toString().trim().length() != 0) {
            params.put("full_name", tvName.getText().toString().trim());
            // The phone must be exactly 11 characters after trimming and pass TextUtil.isDigit;
            // "13800138000" passes, while "138-0013-800" also has 11 characters but fails the
            // digit test.
            if (tvPhone.getText().toString().trim().length() == 11 && TextUtil.isDigit(tvPhone.getText().toString().trim())) {
                params.put("phone", tvPhone.getText().toString().trim());
                if (TextUtil.isEmail(tvEmail.getText().toString().trim())) {
                    params.put("email", tvEmail.getText().toString().trim());
                    // Unlike the other fields, the company text is neither trimmed for this check
                    // nor when it is sent.
                    if (tvComPany.getText().toString().length() == 0) {
                        ToastUtil.showShortToast("请填写公司名称");
                        tvNext.setClickable(true);
                    } else {
                        params.put("company", tvComPany.getText().toString());
                        // Position must be 1 to 8 characters after trimming: 8 characters pass and
                        // 9 are rejected.
                        if(tvPosition.getText().toString().trim().length()==0){
                            ToastUtil.showShortToast("请填写职位");
                            tvNext.setClickable(true);
                        }else if(tvPosition.getText().toString().trim().length()>8){
                            ToastUtil.showShortToast("职位最多为8个字符");
                            tvNext.setClickable(true);
                        }else {
                            params.put("job", tvPosition.getText().toString().trim());
                            // Coordinates go in as doubles; province, city and district are put in
                            // even when no location was chosen.
                            params.put("lng", myLongitude);
                            params.put("lat", myLatitude);
                            params.put("province", province);
                            params.put("city", city);
                            params.put("district", district);
                            params.put("company_website", tvNet.getText().toString());
                            // The industry is sent as the chosen bean's id, or as "0" when none
                            // was picked.
                            if( mIndustryBean!= null){
                                params.put("company_industry", mIndustryBean.getId());
                            }else {
                                params.put("company_industry", "0");
                            }

                            params.put("company_address", tvAddress.getText().toString());
                            params.put("department", tvSection.getText().toString());
                            // The progress dialog stays up until the request callback hides it.
                            showProgress(false,"正在添加");
                            Gson gson = new Gson();
                            String json = gson.toJson(params);
                            // The server receives a JSON array holding this single map, not the
                            // bare object.
                            List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                            list.add(params);
                            json = gson.toJson(list);
                            // The URL carries the logged-in parameters from
                            // API.getLoginedBaseBody; the card fields travel only in the JSON
                            // body.
                            String url = API.CardCase.ADD_GETCARD + API.getLoginedBaseBody();
                            // On success the progress is hidden and the screen closed only when the
                            // response passes the theSameDeviece check.
                            HttpRequest.post(url, null, null, json, new HttpStringCallback() {
                                @Override
                                public void onSuccess(String result, Response response) {
                                    boolean flag = theSameDeviece(response);
                                    if (!flag) {
                                        ToastUtil.showShortToast("添加成功");
                                        hideProgress();
                                        finish();
                                    }
                                }

                                @Override
                                public void onError(Exception e, String errorMsg, Response response) {
                                    // Progress is hidden and the button re-enabled before
                                    // theSameDeviece sees the response, so the user can retry
                                    // after any error.
                                    hideProgress();
                                    tvNext.setClickable(true);
                                    theSameDeviece(response);
                                }
                            });
                        }



                    }
                } else {
                    tvNext.setClickable(true);
                    ToastUtil.showShortToast("请输入正确的邮箱");
                }
            } else {
                tvNext.setClickable(true);
                ToastUtil.showShortToast("请输入正确的手机号");
            }
        } else {
            tvNext.setClickable(true);
            ToastUtil.showShortToast("请填写姓名");
        }
    }

    /**
     * Only RESULT_OK results are handled; a cancelled picker, camera or editor leaves every field
     * and bitmap unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PICTURE:
                    // Gallery results carry a URI in the Intent; getPickPhotoPath turns it into a
                    // file path, and getBitmap decodes a downsampled copy from that path.
                    userPhotoPath = getPickPhotoPath(this, data);
                    userPhotoUri = Uri.fromFile(new File(userPhotoPath));
                    if (userPhotoUri != null) {
                        String path = userPhotoUri.getPath();
                        headCameraBitmap = getBitmap(path);
                        ivHead.setImageBitmap(headCameraBitmap);
                    }
                    break;
                case TAKE_PICTURE:
                    // Camera results are read from userPhotoUri, which openCamera set before
                    // launching, not from the result Intent.
                    if (userPhotoUri != null) {
                        String path = userPhotoUri.getPath();
                        headCameraBitmap = getBitmap(path);
                        ivHead.setImageBitmap(headCameraBitmap);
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
                case TAKE_PICTURE_WXHEADE:
                    if (userPhotoUri != null) {
                        String path = userPhotoUri.getPath();
                        wxCamerabitmap = getBitmap(path);
                        ivWxHead.setImageBitmap(wxCamerabitmap);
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
                case TAKE_PICTURE_LOGO:
                    if (userPhotoUri != null) {
                        String path = userPhotoUri.getPath();
                        logoCamerabitmap = getBitmap(path);
                        ivLogo.setImageBitmap(logoCamerabitmap);
                    }
                    break;
                // Any OK result with this code first swaps the scan prompt for the rescan icon,
                // even if no data came back.
                case 100:
                    tvScan.setVisibility(View.GONE);
                    iv_Scan.setVisibility(View.GONE);
                    tvHint.setVisibility(View.GONE);
                    ivScanAgain.setVisibility(View.VISIBLE);

                if(data!=null){
                    Bundle extras = data.getExtras();
                    if( extras!= null){
                        // The card photo arrives as encoded image bytes under "bitmap" and is
                        // decoded at full size.
                        byte[] byteArrayExtra = extras.getByteArray("bitmap");
                        cardPhotoBitmap = BitmapFactory.decodeByteArray(byteArrayExtra, 0, byteArrayExtra.length);
                        ivCardPhoto.setImageBitmap(cardPhotoBitmap);


                        String scanmessage = extras.getString("scanmessage");
                        // The text before "ResultBody:" is discarded; for "status
                        // ResultBody:{...}" the split gives ["status ", "{...}"]. Without the
                        // marker the array has one element and no field changes.
                        String[] split = scanmessage.split("ResultBody:");
                        if (split != null) {
                            // the recognition result is the JSON after "ResultBody:"
                            if (split.length > 1) {
                                Gson gson = new Gson();
                                ReadcardInfo readcardInfo = gson.fromJson(split[1], ReadcardInfo.class);
                                // One builder per field, so several items with the same desc are
                                // appended one after another without a separator.
                                StringBuilder stringBuilderName = new StringBuilder();
                                StringBuilder stringBuilderCompanydepartment = new StringBuilder();
                                StringBuilder stringBuilderPhonenumber = new StringBuilder();
                                StringBuilder stringBuilderCompanyName = new StringBuilder();
                                StringBuilder stringBuilderCompanyAddress = new StringBuilder();
                                StringBuilder stringBuilderEamilCode = new StringBuilder();
                                StringBuilder stringBuilderCompanyWeb = new StringBuilder();
                                List<ReadcardInfo.CardsinfoBean> cardsinfo = readcardInfo.getCardsinfo();
                                if (cardsinfo != null && cardsinfo.size() != 0) {
                                    // Only the first recognised card is read; any further cards in
                                    // the result are ignored.
                                    List<ReadcardInfo.CardsinfoBean.ItemsBean> items = cardsinfo.get(0).getItems();
                                    for (int i = 0; i < items.size(); i++) {
                                        ReadcardInfo.CardsinfoBean.ItemsBean itemsBean = items.get(i);
                                        String desc = itemsBean.getDesc();
                                        // Items whose desc matches none of these labels are
                                        // skipped.
                                        switch (desc) {
                                            case "姓名":
                                                stringBuilderName.append(itemsBean.getContent() + "");
                                                break;
                                            case "公司":
                                                stringBuilderCompanyName.append(itemsBean.getContent() + "");
                                                break;
                                            case "手机":
                                                stringBuilderPhonenumber.append(itemsBean.getContent() + "");
                                                break;
                                            case "网址":
                                                stringBuilderCompanyWeb.append(itemsBean.getContent() + "");
                                                break;
                                            case "地址":
                                                stringBuilderCompanyAddress.append(itemsBean.getContent() + "");
                                                break;
                                            case "电子邮箱":
                                                stringBuilderEamilCode.append(itemsBean.getContent() + "");
                                                break;
                                            case "职务/部门":
                                                stringBuilderCompanydepartment.append(itemsBean.getContent() + "");
                                                break;

                                        }

                                    }
                                    // Every field is overwritten, with an empty string where the
                                    // scan found nothing, so a scan replaces any values typed in
                                    // before it.
                                    tvName.setText(stringBuilderName.toString());
                                    tvPhone.setText(stringBuilderPhonenumber.toString());
                                    tvEmail.setText(stringBuilderEamilCode.toString());
                                    tvAddress.setText(stringBuilderCompanyAddress.toString());
                                    tvComPany.setText(stringBuilderCompanyName.toString());
                                    tvNet.setText(stringBuilderCompanyWeb.toString());
                                    tvSection.setText(stringBuilderCompanydepartment.toString());
                                    tvPosition.setText(stringBuilderCompanydepartment.toString());
                                }
                            }
                        }

                    }
                }


                    break;
                case Business_Code:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // The stored bean supplies the id that UpdateInfo later sends; only
                            // its industry name is shown here.
                            mIndustryBean = (BusinessList.DataBean.IndustryBean) extras.getSerializable("industryBean");
                            if (mIndustryBean != null) {
                                tvBussiness.setText(mIndustryBean.getIndustry());

                            }
                        }
                    }
                    break;
                // Each editor returns its text under "key"; a null Intent leaves the field as it
                // was.
                case Name_Code:
                    if (data != null) {
                        String key = data.getStringExtra("key");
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
                case COMPANY_ADDRESS_CODE:
                    if (data != null) {
                        String key = data.getStringExtra("key");
                        tvAddress.setText(key);
                    }
                    break;
                case COMPANY_NET_Code:
                    if (data != null) {
                        String key = data.getStringExtra("key");
                        tvNet.setText(key);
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

                            // getDouble returns 0.0 when a key is missing, so an incomplete reply
                            // resets the coordinates to 0.
                            myLatitude = extras.getDouble("latitude");
                            myLongitude = extras.getDouble("longitude");
                            city = extras.getString("city");
                            province = extras.getString("province");
                            district = extras.getString("district");
                            // Shows province, a space, then city and district joined without a
                            // space: "A", "B" and "C" become "A BC"; a null part is printed as
                            // "null".
                            tvLocation.setText(province+" "+city+district);

                        }
                    }
                    break;
            }

        }
    }

    /**
     * Fetches the profile, copies every field into the User singleton, saves it, then opens
     * AlreadySaveActivity. User.setupLocalUser runs after all the setters, so it saves the
     * final values.
     */
    private void loadUserInfo(boolean fresh) {
        HashMap getparams = API.newParams();
        HttpRequest.get(API.Register_and_Login.USER_INFO, getparams, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                // The progress dialog is hidden and the toast shown only when theSameDeviece
                // returns false; otherwise nothing on this screen changes.
                boolean b = theSameDeviece(response);
                if (!b) {
                    Gson gson = new Gson();
                    UserInfo userInfo = gson.fromJson(result, UserInfo.class);
                    userInfoData = userInfo.getData();
                    hideProgress();
                    ToastUtil.showShortToast("上传成功,去分享吧");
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
                    user.setCard_img(userInfoData.getCard_img());
                    user.setUid(userInfoData.getUid());
                    User.setupLocalUser();

                    startActivity(AlreadySaveActivity.class);
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                theSameDeviece(response);
            }
        });
    }


    /**
     * The camera choice goes through the permission flow in takePhoto, while the gallery choice
     * starts the picker directly.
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
                // Below KitKat the picker uses ACTION_GET_CONTENT, from KitKat on ACTION_PICK;
                // both are limited to image types.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    albumIntent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    albumIntent.setAction(Intent.ACTION_PICK);
                }
                albumIntent.setType("image/*");
                // chooseType selects which image the result replaces; any other value starts no
                // picker.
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
     * Bitmap.compress ignores the quality value for PNG, so the 40 has no effect here;
     * Base64.DEFAULT inserts line breaks into the encoded text.
     */
    public String encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds, reads only the width and height;
     * the second decodes pixels with a sample size that brings the longer side down to about 1024.
     * A 3000x2000 image gives ceil(2.93) = 3, which the decoder rounds down to the power of two 2,
     * producing 1500x1000; images up to 1024 on both sides decode at full size.
     */
    public static Bitmap getBitmap(String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);

        // Calculate inSampleSize
        opts.inSampleSize = Math.max(1, (int) Math.ceil(Math.max(
                (double) opts.outWidth / 1024f,
                (double) opts.outHeight / 1024f)));

        // Bounds-only mode must be turned off again, or the second decode would also return no
        // bitmap.
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, opts);
    }

    public static String getPickPhotoPath(Activity activity, Intent data) {
        String realPath = "";
        Uri imageuri = data.getData();
        if (imageuri != null && imageuri.getScheme().compareTo("file") == 0) {
            realPath = imageuri.toString().replace("file://", "");
        } else if (imageuri != null) {
            String[] proj = {MediaStore.Images.Media.DATA};
            // managedQuery hands the cursor to the activity, which manages its lifecycle.
            Cursor cursor = activity.managedQuery(imageuri, proj, null, null, null);
            int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // An empty cursor, or a row without a file path, leaves realPath as "".
            if (column_index != -1 && cursor.moveToFirst() && !cursor.isNull(column_index))
                realPath = cursor.getString(column_index);
        }
        return realPath;

    }

    /**
     * Permission request codes, kept apart from the activity request codes; the grant result comes
     * back to permissionListener through onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PER = 20001;
    private static final int REQUEST_CAMERA_WX = 20002;
    private static final int REQUEST_CAMERA_LOGO = 20003;
    private static final int REQUEST_CAMERA_SCAN = 20004;

    /**
     * Converts chooseType into a permission request code so the listener knows which image the
     * camera result should replace.
     */
    private void takePhoto() {
        if (chooseType == 1) {
            AndPermission.with(this).requestCode(REQUEST_CAMERA_PER)
                    .permission(Manifest.permission.CAMERA)
                    .send();
        } else if (chooseType == 2) {
            AndPermission.with(this).requestCode(REQUEST_CAMERA_WX)
                    .permission(Manifest.permission.CAMERA)
                    .send();
        } else if (chooseType == 3) {
            AndPermission.with(this).requestCode(REQUEST_CAMERA_LOGO)
                    .permission(Manifest.permission.CAMERA)
                    .send();
        }else if (chooseType == 4){
            AndPermission.with(this).requestCode(REQUEST_CAMERA_SCAN)
                    .permission(Manifest.permission.CAMERA)
                    .send();
        }
    }

    /**
     * On a grant, each permission code maps to its camera request code; the scan code opens
     * CameraActivity with cameraflag 2 instead of the system camera.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == REQUEST_CAMERA_PER) {
                openCamera(TAKE_PICTURE);

            } else if (requestCode == REQUEST_CAMERA_WX) {
                openCamera(TAKE_PICTURE_WXHEADE);

            } else if (requestCode == REQUEST_CAMERA_LOGO) {
                openCamera(TAKE_PICTURE_LOGO);
            }else if(requestCode == REQUEST_CAMERA_SCAN){
                Bundle bundle = new Bundle();
                bundle.putInt("cameraflag",2);
                startActivityForResult(CameraActivity.class,bundle,SCAN_Code);
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == REQUEST_CAMERA_PER) {
                if (AndPermission.hasAlwaysDeniedPermission(CardAddActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(CardAddActivity.this, REQUEST_CAMERA_PER)
                            .setMessage(R.string.user_permission)
                            .setPositiveButton("去设置")
                            .setNegativeButton("取消", null)
                            .show();
                } else {
                    AndPermission.defaultSettingDialog(CardAddActivity.this, REQUEST_CAMERA_PER)
                            .setMessage(R.string.user_permission)
                            .setPositiveButton("去设置")
                            .setNegativeButton("取消", null)
                            .show();
                }

            } else if (requestCode == REQUEST_CAMERA_WX) {
                if (AndPermission.hasAlwaysDeniedPermission(CardAddActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(CardAddActivity.this, REQUEST_CAMERA_PER)
                            .setMessage(R.string.user_permission)
                            .setPositiveButton("去设置")
                            .setNegativeButton("取消", null)
                            .show();
                } else {
                    AndPermission.defaultSettingDialog(CardAddActivity.this, REQUEST_CAMERA_PER)
                            .setMessage(R.string.user_permission)
                            .setPositiveButton("去设置")
                            .setNegativeButton("取消", null)
                            .show();
                }

            } else if (requestCode == REQUEST_CAMERA_LOGO){
                if (AndPermission.hasAlwaysDeniedPermission(CardAddActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(CardAddActivity.this, REQUEST_CAMERA_PER)
                            .setMessage(R.string.user_permission)
                            .setPositiveButton("去设置")
                            .setNegativeButton("取消", null)
                            .show();
                } else {
                    AndPermission.defaultSettingDialog(CardAddActivity.this, REQUEST_CAMERA_PER)
                            .setMessage(R.string.user_permission)
                            .setPositiveButton("去设置")
                            .setNegativeButton("取消", null)
                            .show();
                }
            }else {
                if (AndPermission.hasAlwaysDeniedPermission(CardAddActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(CardAddActivity.this, REQUEST_CAMERA_PER)
                            .setMessage(R.string.user_permission)
                            .setPositiveButton("去设置")
                            .setNegativeButton("取消", null)
                            .show();
                } else {
                    AndPermission.defaultSettingDialog(CardAddActivity.this, REQUEST_CAMERA_PER)
                            .setMessage(R.string.user_permission)
                            .setPositiveButton("去设置")
                            .setNegativeButton("取消", null)
                            .show();
                }
            }
        }
    };

    /**
     * Request permission result, callback in the permission.
     *
     * @param requestCode  RequestCode.
     * @param permissions  Permissions.
     * @param grantResults The grant result of permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system result to AndPermission, which calls permissionListener with the
        // granted or denied permissions.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    /**
     * 提供参数调用系统相机,action
     *
     * @param requestCode request code for the captured photo
     */
    private void openCamera(int requestCode) {
        // The file name uses the current time in milliseconds, so each capture gets a new file.
        userPhotoPath = Constant.APP_PATH + "avatar-" + System.currentTimeMillis() + ".jpg";
        // The capture intent writes the photo to the location given in EXTRA_OUTPUT instead of
        // returning it in the result Intent.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(userPhotoPath);
        // Kept as a file URI in both branches; onActivityResult decodes from its path, which is
        // the same file the MediaStore row below points to.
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
}
