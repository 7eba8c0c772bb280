/*
 * Edits an existing business card whose id arrives in the "id" extra. Loading happens in two
 * steps: the industry list is fetched first, then the card itself, so its stored industry id can
 * be matched and shown. Each text row sends its current value to a separate editor screen and gets
 * the edited value back in onActivityResult. That same method also handles the location picker,
 * the industry picker, the card scanner, the gallery and the camera. chooseType is shared by the
 * photo dialog, the permission listener and the request codes, and it decides which of the three
 * images a new photo replaces. Submitting checks the required fields, Base64-encodes only the
 * newly chosen images and posts everything as JSON.
 */
package com.talvavik.stroboscopiccard.app.cardcase;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.been.OtherUserInfo;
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
import com.talvavik.stroboscopiccard.app.mine.CustomLocationActivity;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.Constant;
import com.talvavik.stroboscopiccard.global.StroboscopiccardApplication;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.image.ImageLoader;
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

/****
 * 编辑名片
 */
public class UpdateCardCaseActivity extends BaseActivity {
    private ImageView ivBack;
    private CircleImageView ivHead;
    private CircleImageView ivWxHead;
    private CircleImageView ivLogo;
    private TextView tvName, tvPhone, tvEmail, tvComPany, tvSection, tvPosition;
    private TextView tvAddress, tvTitle, tvNext;
    private TextView tvLocation;
    private TextView tvNet;
    private TextView tvBussiness;
    private ImageView ivCardPhoto;
    private RelativeLayout relative_location;
    private RelativeLayout bussinessRelative;
    private RelativeLayout relativeName, relativePhone, relativeEmail;
    private RelativeLayout relayoutCompany, relayoutCompanyAddress, relayoutCompanynet, relative_company_section, relative_company_position;
    private TextView tvScan, tvHint;
    private ImageView iv_Scan;
    private ImageView ivScanAgain;
    /**
     * Set only from a scan result; when non-null it is uploaded as "card_img". An image loaded
     * from the server never fills it, so it is never sent back.
     */
    private Bitmap cardPhotoBitmap;
    private int CardFlag = 2;// 判断是否识别过
    private RelativeLayout hdRelayout, wxRelayout, logoRelayout;
    /**
     * Gallery and camera request codes, one pair per image slot. They differ so that
     * onActivityResult can route each result to the right bitmap and view without reading
     * chooseType again.
     */
    protected static final int CHOOSE_PICTURE = 1001;
    protected static final int TAKE_PICTURE = 1101;
    protected static final int TAKE_PICTURE_WXHEADE = 1401;
    protected static final int CHOOSE_PICTURE_WXHEADE = 1301;
    protected static final int CHOOSE_PICTURE_LOGO = 1501;
    protected static final int TAKE_PICTURE_LOGO = 1601;
    /**
     * Request codes for the single-field editor screens. Each returns its edited text under the
     * "key" extra. The scanner result is matched by the literal 100 instead of a named constant.
     */
    protected static final int Name_Code = 9;
    protected static final int Phone_Code = 10;
    protected static final int EMAIL_Code = 11;
    protected static final int COMPANY_Code = 12;
    protected static final int Business_Code = 7;
    protected static final int COMPANY_NET_Code = 14;
    private static final int COMPANY_ADDRESS_CODE = 13;
    protected static final int SECTION_CODE = 15;
    protected static final int POSITION_CODE = 16;
    protected static final int LOCATION_CODE = 17;
    protected static final int SCAN_Code = 8;
    /**
     * Set by openCamera just before the camera starts and read again when the TAKE_PICTURE* result
     * arrives, because that result carries no image and the photo is found only through this
     * stored file URI. A gallery pick overwrites it too.
     */
    private Uri userPhotoUri;
    private String userPhotoPath;
    /**
     * Values 1 to 3 are set by the three image rows; 4 is only tested in takePhoto.
     */
    private int chooseType = 0;//1  表示头像   2表示微信二维码  3：表示logo
    /**
     * These three stay null until the user picks or shoots a new image. UpdateInfo uploads only
     * the non-null ones, so images that were only shown from the server are not sent.
     */
    private Bitmap headCameraBitmap;
    private Bitmap wxCamerabitmap;
    private Bitmap logoCamerabitmap;
    private TakePhotoDialog photoDialog;
    /**
     * Card id from the launching intent. It is used both to load the card and as "id" in the
     * update body, and stays null if the intent has no extras.
     */
    private String id;
    private Bundle extras;
    /**
     * Both start at 0 and are overwritten either by the loaded card or by the location picker.
     * They are sent as "lat" and "lng" whether or not the user changed the location.
     */
    private double myLatitude = 0;
    private double myLongitude = 0;
    private String city;
    private String province;
    private String district;
    /**
     * Filled by businessList on success and passed to the industry picker. It stays null if that
     * request failed.
     */
    private List<BusinessList.DataBean.IndustryBean> industryBeanList;
    /**
     * The industry chosen in the picker or matched while loading. Its id is sent as
     * "company_industry", and "0" is sent when it is null.
     */
    private BusinessList.DataBean.IndustryBean mIndustryBean;
    /**
     * Camera permission request codes, one per image type. The permission listener does not branch
     * on these codes; it reads chooseType instead.
     */
    private static final int REQUEST_CAMERA_PER = 20001;
    private static final int REQUEST_CAMERA_WX = 20006;
    private static final int REQUEST_CAMERA_LOGO = 20003;
    private static final int REQUEST_CAMERA_SCAN = 20004;

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_write_card_info);
        Intent intent = getIntent();
        extras = intent.getExtras();
        if (extras != null) {
            id = extras.getString("id");
        }

        // The card is only loaded after the industry list request answers (see businessList).
        businessList();
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivHead = (CircleImageView) findViewById(R.id.iv_header);//头像
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        ivWxHead = (CircleImageView) findViewById(R.id.iv_wx_head);//微信
        tvComPany = (TextView) findViewById(R.id.tv_company);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        ivLogo = (CircleImageView) findViewById(R.id.iv_logo);//logo
        tvNet = (TextView) findViewById(R.id.tv_net);
        tvBussiness = (TextView) findViewById(R.id.tv_business);
        tvSection = (TextView) findViewById(R.id.tv_section);
        tvPosition = (TextView) findViewById(R.id.tv_position);
        tvNext = (TextView) findViewById(R.id.tv_next);
        // The submit button and the title get their text here.
        tvNext.setText("提交");
        ivCardPhoto = (ImageView) findViewById(R.id.iv_photo_header);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("编辑名片");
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
        iv_Scan = (ImageView) findViewById(R.id.iv_scan);
        ivScanAgain = (ImageView) findViewById(R.id.iv_again_scan);
        tvScan = (TextView) findViewById(R.id.tv_scan);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        // All four scan controls start hidden. loadUserInfo then shows either the first-scan
        // prompt or only the rescan button, depending on whether the card already has an image.
        tvScan.setVisibility(View.GONE);
        tvHint.setVisibility(View.GONE);
        iv_Scan.setVisibility(View.GONE);
        ivScanAgain.setVisibility(View.GONE);
        hdRelayout = (RelativeLayout) findViewById(R.id.hd_relayout);
        wxRelayout = (RelativeLayout) findViewById(R.id.wx_relayout);
        logoRelayout = (RelativeLayout) findViewById(R.id.logo_relayout);
        // Both scan buttons start the same scanner with the same arguments. The case 100 branch in
        // onActivityResult reads a "bitmap" byte array and a "scanmessage" text from its result.
        setOnClickSolveShake(ivScanAgain, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CardIOActivity.activityStart(UpdateCardCaseActivity.this, -16726564, 40, 2);

            }
        });
        setOnClickSolveShake(iv_Scan, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CardIOActivity.activityStart(UpdateCardCaseActivity.this, -16726564, 40, 2);
            }
        });
        // Passes the current coordinates to the picker, which are 0,0 until a card is loaded. The
        // picked place comes back under LOCATION_CODE.
        setOnClickSolveShake(relative_location, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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
        // Every editor row follows the same round trip: the current text goes out as "key" and the
        // edited text comes back under "key". A cancelled editor leaves the field untouched,
        // because only RESULT_OK is handled.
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
        // Clicking is disabled before validation so a second tap cannot send a duplicate update.
        // Every validation failure and the network error branch turn it back on; on success the
        // screen finishes instead.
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
        // Builds the dialog that the three image rows below show. They test for null, so a click
        // before this point does nothing.
        initPhotoDialog();
        setOnClickSolveShake(ivBack, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // chooseType has to be set before the dialog opens, because both dialog callbacks read it
        // to pick a request code.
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
        // Passes the industry list to the picker, which is null if the list request failed. The
        // picker's answer comes back under Business_Code.
        setOnClickSolveShake(bussinessRelative, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("industryBeanList", (Serializable) industryBeanList);
                startActivityForResult(BusinessActivity.class, bundle, Business_Code);
            }
        });
    }

    /**
     * Fetches the industry list and, on success, stores it and then loads the card. The ordering
     * guarantees that loadUserInfo has the list when it matches the card's industry id. If
     * theSameDeviece(response) returns true, the card is not loaded at all.
     */
    private void businessList() {
        HashMap<String, String> hashMap = API.newParams();
        HttpRequest.get(API.Paper.businessLIST, hashMap, null, new HttpStringCallback() {

            @Override
            public void onSuccess(String result, Response response) {
                boolean theSameDeviece = theSameDeviece(response);
                if (!theSameDeviece) {
                    Gson gson = new Gson();
                    BusinessList businessList = gson.fromJson(result, BusinessList.class);
                    industryBeanList = businessList.getData().getIndustry();
                    loadUserInfo(id);
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                // The card still loads, with no industry to match.
                if (!theSameDeviece(response)) loadUserInfo(id);
            }
        });
    }

    /**
     * Checks run in order: name, phone, email, company, position. The first failure shows a toast,
     * re-enables the submit button and returns before any request is sent. Optional fields are
     * added afterwards without checks.
     */
    private void UpdateInfo() {
        HashMap<String, Object> hash = new HashMap<String, Object>();
        hash.put("id", id);//编辑名片id

        // Each new image is sent as its Base64 text followed by ".jpg". The map entry is left out
        // entirely when that image was not changed.
        if (null != headCameraBitmap) {
            String headBitMap = encodeImage(headCameraBitmap);
            hash.put("head_portrait", headBitMap + ".jpg");
        }
        if (null != wxCamerabitmap) {
            String wxBitmap = encodeImage(wxCamerabitmap);
            hash.put("weixin", wxBitmap + ".jpg");
        }
        if (null != logoCamerabitmap) {
            String logoBitmap = encodeImage(logoCamerabitmap);
            hash.put("company_logo", logoBitmap + ".jpg");
        }
        if (null != cardPhotoBitmap) {
            String cardbitmap = encodeImage(cardPhotoBitmap);
            hash.put("card_img", cardbitmap + ".jpg");
        }
        if (tvName.getText().toString().trim().length() != 0) {
            hash.put("full_name", tvName.getText().toString().trim());
        } else {
            tvNext.setClickable(true);
            ToastUtil.showShortToast("请填写姓名");
            return;
        }
        // The phone must be exactly 11 characters after trimming and pass TextUtil.isDigit. For
        // example, "1380013800" (10 characters) fails the length check, while "13800138000"
        // passes.
        if (tvPhone.getText().toString().trim().length() == 11) {
            if (!TextUtil.isDigit(tvPhone.getText().toString().trim())) {
                tvNext.setClickable(true);
                ToastUtil.showShortToast("请输入正确的手机号");
                return;
            } else {
                hash.put("phone", tvPhone.getText().toString().trim());
            }
        } else {
            tvNext.setClickable(true);
            ToastUtil.showShortToast("请输入正确的手机号");
            return;
        }
        if (TextUtil.isEmail(tvEmail.getText().toString().trim())) {
            hash.put("email", tvEmail.getText().toString().trim());
        } else {
            tvNext.setClickable(true);
            ToastUtil.showShortToast("请输入正确的邮箱");
            return;

        }
        // The company name is checked and sent without trimming, so whitespace alone passes this
        // check.
        if (tvComPany.getText().toString().length() != 0) {
            hash.put("company", tvComPany.getText().toString());
        } else {
            ToastUtil.showShortToast("请填写公司名称");
            tvNext.setClickable(true);
            return;
        }
        // The position must be 1 to 8 characters after trimming. For example, "产品经理" (4) passes,
        // while a 9-character title is rejected until it is shortened.
        if (tvPosition.getText().toString().trim().length() != 0) {
            if (tvPosition.getText().toString().trim().length() > 8) {
                ToastUtil.showShortToast("职位最多为8个字符");
                tvNext.setClickable(true);
                return;
            } else {
                hash.put("job", tvPosition.getText().toString().trim());
            }
        } else {
            tvNext.setClickable(true);
            ToastUtil.showShortToast("请填写职位");
            return;
        }
        // Location values go out as last set, either from the loaded card or from the picker.
        // province, city and district can still be null if neither set them.
        hash.put("lng", myLongitude);//地址经度、纬度
        hash.put("lat", myLatitude);
        hash.put("province", province);//地址省
        hash.put("city", city);//地址市
        hash.put("district", district);//地址区
        hash.put("company_website", tvNet.getText().toString());//公司网址
        if (mIndustryBean != null) {
            hash.put("company_industry", mIndustryBean.getId());
        } else {
            hash.put("company_industry", "0");//公司行业
        }
        hash.put("company_address", tvAddress.getText().toString());//公司地址
        hash.put("department", tvSection.getText().toString());//部门
        // The progress indicator is hidden only in onError; on success the activity finishes with
        // it still showing.
        showProgress(false, "正在更改名片信息..");
        Gson gson = new Gson();
        String s = gson.toJson(hash);
        // The update endpoint has the logged-in base query appended. The body is the JSON form of
        // the map built above.
        String url = API.CardCase.UPDATE_CARD_CASE + API.getLoginedBaseBody();
        HttpRequest.post(url, null, null, s, new HttpStringCallback() {

            @Override
            public void onSuccess(String result, Response response) {
                boolean theSameDeviece = theSameDeviece(response);
                if (!theSameDeviece) {
                    ToastUtil.showShortToast("更新成功");

                    // The card detail screen is looked up by class name in the application's
                    // activity registry and finished. Coming back from here then does not return
                    // to that screen.
                    BaseActivity baseActivity = StroboscopiccardApplication.sActivities.get(CardCaseDetailActivity.class.getName());
                    if (baseActivity != null) {
                        baseActivity.finish();
                    }
                    finish();
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                hideProgress();
                tvNext.setClickable(true);
                // Called only for its own handling of the response; the returned boolean is
                // ignored here.
                theSameDeviece(response);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, camera or editor, change
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Business_Code:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // The picker returns the chosen industry under "industryBean". It
                            // replaces mIndustryBean and the displayed name only when present.
                            mIndustryBean = (BusinessList.DataBean.IndustryBean) extras
                                    .getSerializable("industryBean");
                            if (mIndustryBean != null) {
                                tvBussiness.setText(mIndustryBean.getIndustry());
                            }
                        }
                    }

                    break;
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
                // Scanner result. The returned bytes are decoded into the card photo that
                // UpdateInfo later uploads as "card_img". The message text is then parsed as
                // ReadcardInfo to prefill the form.
                case 100:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            CardFlag = 3;
                            byte[] byteArrayExtra = extras.getByteArray("bitmap");
                            cardPhotoBitmap = BitmapFactory.decodeByteArray(byteArrayExtra, 0, byteArrayExtra.length);
                            ivCardPhoto.setImageBitmap(cardPhotoBitmap);
                            String scanmessage = extras.getString("scanmessage");
                            // Only the part after the first "ResultBody:" marker is parsed;
                            // without a marker nothing is filled in.
                            String[] split = scanmessage.split("ResultBody:");
                            // Only the first recognised card's items are used. Each of the seven
                            // fields is then overwritten, even with an empty string when its label
                            // was absent. For example, a scan with no "网址" item clears tvNet.
                            if (null != split && split.length > 1) {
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
                                if (null != cardsinfo && cardsinfo.size() != 0) {
                                    List<ReadcardInfo.CardsinfoBean.ItemsBean> items = cardsinfo.get(0).getItems();

                                    for (int i = 0; i < items.size(); i++) {
                                        ReadcardInfo.CardsinfoBean.ItemsBean bean = items.get(i);
                                        String desc = bean.getDesc();
                                        // Labels must match exactly; items with any other label
                                        // are dropped, and items with the same label are joined
                                        // with no separator.
                                        switch (desc) {
                                            case "姓名":
                                                stringBuilderName.append(bean.getContent()).append("");
                                                break;
                                            case "手机":
                                                stringBuilderPhonenumber.append(bean.getContent()).append("");
                                                break;
                                            case "公司":
                                                stringBuilderCompanyname.append(bean.getContent()).append("");
                                                break;
                                            case "地址":
                                                stringBuilderCompanyaddress.append(bean.getContent()).append("");
                                                break;
                                            case "职务/部门":
                                                stringBuilderCompanyDepartment.append(bean.getContent()).append("");
                                                break;
                                            case "电子邮箱":
                                                stringBuilderEmaillcode.append(bean.getContent()).append("");
                                                break;
                                            case "网址":
                                                stringBuilderCompanyweb.append(bean.getContent()).append("");
                                                break;
                                        }
                                    }
                                    // The "职务/部门" text fills both the department and the position,
                                    // so a long value will fail the 8-character position check on
                                    // submit until it is edited.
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
                        }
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
                            // The picker returns coordinates and place names in separate extras.
                            // Here they are shown as province, a space, then city and district,
                            // for example "广东省 深圳市南山区". loadUserInfo shows the same parts with no
                            // space.
                            myLatitude = extras.getDouble("latitude");
                            myLongitude = extras.getDouble("longitude");
                            city = extras.getString("city");
                            province = extras.getString("province");
                            district = extras.getString("district");
                            String location = province + " " + city + district;
                            tvLocation.setText(location);
                        }
                    }
                    break;
                // The gallery result is turned into a file path. The image is then decoded at
                // reduced size through getBitmap and becomes the pending head image.
                case CHOOSE_PICTURE:
                    userPhotoPath = getPickPhotoPath(this, data);
                    userPhotoUri = Uri.fromFile(new File(userPhotoPath));
                    if (null != userPhotoUri) {
                        String imagePath = userPhotoUri.getPath();
                        headCameraBitmap = getBitmap(imagePath);
                        ivHead.setImageBitmap(headCameraBitmap);
                    }
                    break;
                case CHOOSE_PICTURE_WXHEADE:
                    userPhotoPath = getPickPhotoPath(this, data);
                    userPhotoUri = Uri.fromFile(new File(userPhotoPath));
                    if (null != userPhotoUri) {
                        String imagePath = userPhotoUri.getPath();
                        wxCamerabitmap = getBitmap(imagePath);
                        ivWxHead.setImageBitmap(wxCamerabitmap);
                    }
                    break;
                case CHOOSE_PICTURE_LOGO:
                    userPhotoPath = getPickPhotoPath(this, data);
                    userPhotoUri = Uri.fromFile(new File(userPhotoPath));
                    if (null != userPhotoUri) {
                        String imagePath = userPhotoUri.getPath();
                        logoCamerabitmap = getBitmap(imagePath);
                        ivLogo.setImageBitmap(logoCamerabitmap);
                    }
                    break;
                // Camera results carry no image; the photo is read from the file whose URI
                // openCamera stored before launching.
                case TAKE_PICTURE:
                    if (null != userPhotoUri) {
                        String imagePath = userPhotoUri.getPath();
                        headCameraBitmap = getBitmap(imagePath);
                        ivHead.setImageBitmap(headCameraBitmap);
                    }
                    break;
                case TAKE_PICTURE_WXHEADE:
                    if (null != userPhotoUri) {
                        String imagePath = userPhotoUri.getPath();
                        wxCamerabitmap = getBitmap(imagePath);
                        ivWxHead.setImageBitmap(wxCamerabitmap);
                    }
                    break;
                case TAKE_PICTURE_LOGO:
                    if (null != userPhotoUri) {
                        String imagePath = userPhotoUri.getPath();
                        logoCamerabitmap = getBitmap(imagePath);
                        ivLogo.setImageBitmap(logoCamerabitmap);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Loads the card by id and fills every field, plus the location state and the three images.
     * Images are shown through ImageLoader with a placeholder and do not set the bitmap fields, so
     * an unchanged image is not uploaded again. On error, only theSameDeviece handles the
     * response.
     */
    private void loadUserInfo(final String id) {
        HashMap<String, String> hash = API.newParams();
        hash.put("id", id);
        HttpRequest.get(API.CardCase.CARD_USER_info, hash, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                boolean theSameDeviece = theSameDeviece(response);
                if (!theSameDeviece) {
                    Gson gson = new Gson();
                    OtherUserInfo otherUserInfo = gson.fromJson(result, OtherUserInfo.class);
                    OtherUserInfo.DataBean cardsBean = otherUserInfo.getData();
                    tvName.setText(cardsBean.getFull_name());
                    tvPhone.setText(cardsBean.getPhone());
                    tvEmail.setText(cardsBean.getEmail());
                    // A stored card image means only the rescan button is shown. Without one, the
                    // scan prompt, hint and scan button are shown instead.
                    if (!TextUtils.isEmpty(cardsBean.getCard_img())) {
                        tvScan.setVisibility(View.GONE);
                        tvHint.setVisibility(View.GONE);
                        iv_Scan.setVisibility(View.GONE);
                        ivScanAgain.setVisibility(View.VISIBLE);

                        ImageLoader.loadImage(cardsBean.getCard_img(), UpdateCardCaseActivity.this,
                                ivCardPhoto, R.mipmap.card_header);
                    } else {
                        tvScan.setVisibility(View.VISIBLE);
                        tvHint.setVisibility(View.VISIBLE);
                        iv_Scan.setVisibility(View.VISIBLE);
                        ivScanAgain.setVisibility(View.GONE);
                    }


                    if (!(TextUtils.isEmpty(cardsBean.getHead_portrait()))) {
                        ImageLoader.loadImage(cardsBean.getHead_portrait(),
                                UpdateCardCaseActivity.this, ivHead, R.mipmap.header_deful);

                    }
                    if (!(TextUtils.isEmpty(cardsBean.getWeixin()))) {
                        ImageLoader.loadImage(cardsBean.getWeixin(), UpdateCardCaseActivity.this,
                                ivWxHead, R.mipmap.header_deful);

                    }
                    if (!(TextUtils.isEmpty(cardsBean.getCompany_logo()))) {
                        ImageLoader.loadImage(cardsBean.getCompany_logo(),
                                UpdateCardCaseActivity.this, ivLogo, R.mipmap.header_deful);
                    }
                    tvComPany.setText(cardsBean.getCompany());
                    tvAddress.setText(cardsBean.getCompany_address());
                    // The loaded place names and coordinates are kept in fields so that submitting
                    // without opening the picker sends them back unchanged.
                    province = cardsBean.getProvince();
                    city = cardsBean.getCity();
                    district = cardsBean.getDistrict();
                    tvLocation.setText(cardsBean.getProvince() + cardsBean.getCity() + cardsBean.getDistrict());
                    myLatitude = cardsBean.getLat();
                    myLongitude = cardsBean.getLng();
                    tvSection.setText(cardsBean.getDepartment());
                    tvPosition.setText(cardsBean.getJob());
                    tvNet.setText(cardsBean.getCompany_website());
                    // The card's industry is matched by comparing id strings. The loop does not
                    // stop at a match, so if several ids matched, the last one would win. With an
                    // empty or null list nothing is shown, and "0" is sent on submit unless the
                    // user picks one.
                    if (industryBeanList != null && industryBeanList.size() != 0) {
                        for (int i = 0; i < industryBeanList.size(); i++) {
                            if (industryBeanList.get(i).getId().equals(cardsBean.getCompany_industry())) {
                                mIndustryBean = industryBeanList.get(i);
                                tvBussiness.setText(industryBeanList.get(i).getIndustry());
                            }
                        }

                    }
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                theSameDeviece(response);
            }
        });
    }

    private void initPhotoDialog() {
        // The dialog offers two actions. Taking a photo goes through the camera permission check
        // first; picking one launches the gallery directly.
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
                // Before KitKat, ACTION_GET_CONTENT is used; from KitKat on, ACTION_PICK is used.
                // Both are limited to images.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    albumIntent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    albumIntent.setAction(Intent.ACTION_PICK);
                }
                albumIntent.setType("image/*");

                // The request code follows chooseType; any other value starts nothing.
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
     * The bitmap is compressed as PNG, which is lossless, so the quality hint of 40 has no effect.
     * Base64.DEFAULT also breaks the encoded text into lines.
     */
    public String encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap getBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the width and height, without allocating pixels. If the file
        // cannot be read, both are -1, the sample size works out to 1, and the second decode
        // returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // The sample size is chosen so the longer side lands near 1024.
        options.inSampleSize = Math.max(1, (int) Math.ceil(Math.max(
                (double) options.outWidth / 1024f,
                (double) options.outHeight / 1024f)));
        // For example, a 4000x3000 photo gives max(3.9, 2.9), which rounds up to 4, and it decodes
        // at 1000x750. An image whose sides are both 1024 or less gets a sample size of 1 and
        // decodes at full size.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Returns an empty string when there is no URI, no cursor, no DATA column, no row, or a null
     * value.
     */
    public static String getPickPhotoPath(Activity activity, Intent data) {
        String path = "";
        Uri imageuri = data.getData();
        // A file URI already holds the path. Any other URI is looked up in the MediaStore DATA
        // column instead.
        if (imageuri != null
                && imageuri.getScheme().compareTo(ContentResolver.SCHEME_FILE) == 0) {
            path = imageuri.getPath();
        } else if (imageuri != null) {
            String[] proj = {MediaStore.Images.Media.DATA};
            // managedQuery ties the cursor's lifetime to the given activity, which is why the
            // cursor is never closed here.
            Cursor cursor = activity.managedQuery(imageuri, proj, null, null, null);
            int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index != -1 && cursor.moveToFirst() && !cursor.isNull(column_index)) {
                path = cursor.getString(column_index);
            }
        }
        return path;
    }

    /**
     * Only asks for the camera permission; the camera itself is opened from permissionListener
     * once the permission is granted. The request code varies with chooseType, but the listener
     * still decides by chooseType.
     */
    private void takePhoto() {
        if (chooseType == 1) {
            AndPermission.with(this).requestCode(REQUEST_CAMERA_PER).permission(Manifest.permission.CAMERA).send();
        } else if (chooseType == 2) {
            AndPermission.with(this).requestCode(REQUEST_CAMERA_WX).permission(Manifest.permission.CAMERA).send();
        } else if (chooseType == 3) {
            AndPermission.with(this).requestCode(REQUEST_CAMERA_LOGO).permission(Manifest.permission.CAMERA).send();
        } else if (chooseType == 4) {
            AndPermission.with(this).requestCode(REQUEST_CAMERA_SCAN).permission(Manifest.permission.CAMERA).send();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        /*权限回调*/
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }


    /**
     * On success the camera is opened with the TAKE_PICTURE* code that matches chooseType; type 4
     * opens nothing.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (chooseType == 1) {
                openCamera(TAKE_PICTURE);
            } else if (chooseType == 2) {
                openCamera(TAKE_PICTURE_WXHEADE);
            } else if (chooseType == 3) {
                openCamera(TAKE_PICTURE_LOGO);
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Whether or not the denial is permanent, the same dialog is shown, offering to open
            // the settings screen.
            if (AndPermission.hasAlwaysDeniedPermission(UpdateCardCaseActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(UpdateCardCaseActivity.this, REQUEST_CAMERA_PER).setMessage(R.string.user_permission).setPositiveButton("去设置")
                        .setNegativeButton("取消", null)
                        .show();
            } else {
                AndPermission.defaultSettingDialog(UpdateCardCaseActivity.this, REQUEST_CAMERA_PER).setMessage(R.string.user_permission).setPositiveButton("去设置").setNegativeButton("取消", null).show();
            }
        }
    };

    @Override
    protected void loadData() {

    }

    // 打开相机就行拍照
    private void openCamera(int requestCode) {
        // Each shot gets a new file named from the current time in milliseconds, for example
        // "avatar-<millis>.jpg" under Constant.APP_PATH, so earlier shots are not overwritten.
        userPhotoPath = Constant.APP_PATH + "avatar-" + System.currentTimeMillis() + ".jpg";
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(userPhotoPath);
        userPhotoUri = Uri.fromFile(file);

        // Before Android N, the file URI is given to the camera directly. From N on, passing a
        // file URI in an intent throws, so a MediaStore row pointing at the same path is inserted
        // and its content URI is passed instead. userPhotoUri stays the file URI either way, so
        // the result handler still reads by path.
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
