/*
 * Shows the fields read from a scanned business card, lets the user edit them and add images, and
 * uploads the result to the server. The launching extras carry a card photo and a scan string, and
 * JSON after a marker in that string fills the text views. Tapping a row opens an edit screen that
 * receives the current value under "key" and returns the new one under "key". Image rows go
 * through a shared photo dialog, camera permission callbacks and activity results, with chooseType
 * routing each result. Next runs UpdateInfo, which validates, encodes and posts the data; on
 * success loadUserInfo refreshes the local User and opens the card background screen.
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
import android.view.View.OnClickListener;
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
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * State is shared across asynchronous callbacks through fields: the request callbacks fill
 * industryBeanList and userInfoData, activity results fill the bitmaps, text views and location,
 * and UpdateInfo reads all of them at upload time.
 */
public class NewReleaseCardActivity extends BaseActivity {
  /**
   * onActivityResult tells results apart only by these values, so each must stay distinct from the
   * others and from the 100 it also handles. The CHOOSE_/TAKE_ pairs select which image slot a
   * result fills, and each text code maps back to one text view.
   */
  protected static final int CHOOSE_PICTURE = 0;
  protected static final int TAKE_PICTURE = 1;
  protected static final int CHOOSE_PICTURE_WXHEADE = 3;
  protected static final int TAKE_PICTURE_WXHEADE = 4;
  protected static final int CHOOSE_PICTURE_LOGO = 5;
  protected static final int TAKE_PICTURE_LOGO = 6;
  protected static final int Business_Code = 7;
  protected static final int SCAN_Code = 8;
  protected static final int Name_Code = 9;
  protected static final int Phone_Code = 10;
  protected static final int EMAIL_Code = 11;
  protected static final int COMPANY_Code = 12;
  private static final int COMPANY_ADDRESS_CODE = 13;
  protected static final int COMPANY_NET_Code = 14;
  protected static final int SECTION_CODE = 15;
  protected static final int POSITION_CODE = 16;
  protected static final int LOCATION_CODE = 17;
  private ImageView ivBack;
  private ImageView ivScanAgain;
  private CircleImageView ivHead;
  private CircleImageView ivLogo;
  private RelativeLayout relayoutCompany;
  private RelativeLayout relayoutCompanyAddress;
  private RelativeLayout relayoutCompanynet;
  private CircleImageView ivWxHead;
  private TextView tvTitle;
  private TextView tvNext;
  private TextView tvAddress;
  private TextView tvSection;
  private TextView tvPosition;
  private TextView tvLocation;
  private ImageView ivCardPhoto;
  private RelativeLayout hdRelayout;
  private RelativeLayout wxRelayout;
  private RelativeLayout logoRelayout;
  private RelativeLayout relative_business;
  private RelativeLayout bussinessRelative;
  private RelativeLayout relative_location;
  /**
   * Filled from the user-info response in loadUserInfo after a successful upload, alongside the
   * copy made into User.
   */
  private UserInfo.DataBean userInfoData;
  /**
   * Images to upload. Each stays null until chosen, and UpdateInfo adds a field only for the
   * non-null ones. cardPhotoBitmap is set from the launching intent and replaced by a code-100
   * result.
   */
  private Bitmap headCameraBitmap;
  private Bitmap wxCamerabitmap;
  private Bitmap logoCamerabitmap;
  private Bitmap cardPhotoBitmap;
  /**
   * Image slot the photo dialog serves: 1 head, 2 WeChat head, 3 logo. Click handlers set it
   * before showing the dialog, and onPickPic and takePhoto read it to choose a request code. With
   * 0, no branch matches and nothing starts.
   */
  private int chooseType = 0;
  private int flag;
  /**
   * Both coordinates start at 0.0 and change only after a LOCATION_CODE result. They are sent to
   * CustomLocationActivity as its starting point and uploaded as lng/lat.
   */
  private double myLatitude = 0.0;
  private double myLongitude = 0.0;
  private TakePhotoDialog photoDialog;
  /**
   * Path and file Uri of the last picked image or camera target. openCamera sets them before
   * launching the camera, so the TAKE_* results can read the written file back from userPhotoUri.
   */
  private String userPhotoPath;
  private Uri userPhotoUri;
  private TextView tvName;
  private TextView tvPhone;
  private TextView tvEmail;
  private TextView tvComPany;
  private TextView tvNet;
  private TextView tvBussiness;
  /**
   * Industry options from businessList. This stays null until that request succeeds and is passed
   * as-is to BusinessActivity. mIndustryBean holds the entry chosen there and supplies
   * company_industry.
   */
  private List<BusinessList.DataBean.IndustryBean> industryBeanList;
  private BusinessList.DataBean.IndustryBean mIndustryBean;
  private RelativeLayout relativeName;
  private RelativeLayout relativePhone;
  private RelativeLayout relativeEmail;
  private RelativeLayout relative_company_position;
  private RelativeLayout relative_company_section;

  @Override
  protected void initVariables() {

  }

  @Override
  protected void initView(@Nullable Bundle savedInstanceState) {
    // businessList starts an asynchronous fetch here. Its result lands in industryBeanList later,
    // independent of the view setup below.
    setContentView(R.layout.activity_new_release_card);
    Intent intent = getIntent();
    // The extras are expected to hold "bitmap" (encoded image bytes) and "scanmessage" (the scan
    // text). Both are read further down without checks.
    Bundle extras = intent.getExtras();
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
    relative_company_section = (RelativeLayout) findViewById(R.id.relative_company_section);
    relative_company_position = (RelativeLayout) findViewById(R.id.relative_company_position);
    relative_location = (RelativeLayout) findViewById(R.id.relative_location);
    ivScanAgain = (ImageView) findViewById(R.id.iv_again_scan);
    hdRelayout = (RelativeLayout) findViewById(R.id.hd_relayout);
    wxRelayout = (RelativeLayout) findViewById(R.id.wx_relayout);
    logoRelayout = (RelativeLayout) findViewById(R.id.logo_relayout);
    setOnClickSolveShake(ivScanAgain, new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Starts a fresh scan. The colour and numeric arguments are passed to CardIOActivity as
        // they stand.
        CardIOActivity.activityStart(NewReleaseCardActivity.this, 0xff00c5dc, 40, 2);
      }
    });
    //点击获取位置
    setOnClickSolveShake(relative_location, new OnClickListener() {
      @Override
      public void onClick(View v) {

        // The current coordinates go along so the location screen can start from them. The chosen
        // place comes back under LOCATION_CODE.
        Bundle bundle = new Bundle();
        bundle.putDouble("myLatitude",myLatitude);
        bundle.putDouble("myLongitude",myLongitude);
        startActivityForResult(CustomLocationActivity.class, bundle, LOCATION_CODE);
      }
    });
    byte[] byteArrayExtra = extras.getByteArray("bitmap");
    // decodeByteArray returns null for bytes it cannot decode. The preview then stays empty and
    // cardPhotoBitmap null, so no card_img is uploaded.
    cardPhotoBitmap = BitmapFactory.decodeByteArray(byteArrayExtra, 0, byteArrayExtra.length);
    ivCardPhoto.setImageBitmap(cardPhotoBitmap);
    String scanmessage = extras.getString("scanmessage");
    // The JSON starts after the first "ResultBody:" marker.
    String[] split = scanmessage.split("ResultBody:");
    // Without the marker, split yields one element and every text field stays empty for manual
    // entry.
    if (split!=null&&split.length>1){
      Gson gson = new Gson();
      ReadcardInfo readcardInfo = gson.fromJson(split[1],ReadcardInfo.class);
      StringBuilder stringBuilderName = new StringBuilder();
      StringBuilder stringBuilderCompanyDepartment = new StringBuilder();
      StringBuilder stringBuilderPhonenumber = new StringBuilder();
      StringBuilder stringBuilderCompanyname = new StringBuilder();
      StringBuilder stringBuilderCompanyaddress = new StringBuilder();
      StringBuilder stringBuilderEmaillcode = new StringBuilder();
      StringBuilder stringBuilderCompanyweb = new StringBuilder();
      // Only the first card's items are read. Each item's desc is a label matched against fixed
      // label strings, and items with any other label are skipped.
      List<ReadcardInfo.CardsinfoBean> cardsinfo = readcardInfo.getCardsinfo();
      if (cardsinfo!=null&&cardsinfo.size()!=0)
      {
        List<ReadcardInfo.CardsinfoBean.ItemsBean> items = cardsinfo.get(0).getItems();
        for(int i=0;i<items.size();i++)
        {
          ReadcardInfo.CardsinfoBean.ItemsBean itemsBean = items.get(i);
            final String desc = itemsBean.getDesc();
            // Content is appended, so a label seen twice is joined with no separator: items "111"
            // then "222" under the mobile label give "111222". The trailing append("") adds
            // nothing.
            switch (desc){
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

        tvName.setText(stringBuilderName.toString());
        tvPhone.setText(stringBuilderPhonenumber.toString());
        tvEmail.setText(stringBuilderEmaillcode.toString());
        tvAddress.setText(stringBuilderCompanyaddress.toString());
        tvComPany.setText(stringBuilderCompanyname.toString());
        tvNet.setText(stringBuilderCompanyweb.toString());
        // Section and position both take the same department text, and each can then be edited on
        // its own.
        tvSection.setText(stringBuilderCompanyDepartment.toString());
        tvPosition.setText(stringBuilderCompanyDepartment.toString());
      }
    }
   // Each field row makes one round trip. The current text goes out under "key" to an edit screen,
   // and onActivityResult writes the returned "key" back into the same view, matched by request
   // code.
   setOnClickSolveShake(relativeName, new OnClickListener() {
     @Override
     public void onClick(View v) {
       Bundle bundle = new Bundle();
       bundle.putString("key",tvName.getText().toString());
       startActivityForResult(UpdateNameActivity.class,bundle,Name_Code);
     }
   });
    setOnClickSolveShake(relativePhone, new OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("key",tvPhone.getText().toString());
        startActivityForResult(UpdatePhoneActivity.class,bundle,Phone_Code);
      }

    });
    setOnClickSolveShake(relativeEmail, new OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("key",tvEmail.getText().toString());
        startActivityForResult(UpdateEmailActivity.class,bundle,EMAIL_Code);
      }
    });
    setOnClickSolveShake(relayoutCompany, new OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("key",tvComPany.getText().toString());
        startActivityForResult(UpdateCompanyActivity.class,bundle,COMPANY_Code);
      }
    });
    setOnClickSolveShake(relayoutCompanyAddress, new OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("key",tvAddress.getText().toString());
        startActivityForResult(UpdateCompanyAddressActivity.class,bundle,COMPANY_ADDRESS_CODE);
      }
    });
    setOnClickSolveShake(relayoutCompanynet, new OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("key",tvNet.getText().toString());
        startActivityForResult(UpdateNetActivity.class,bundle,COMPANY_NET_Code);
      }
    });
    setOnClickSolveShake(tvNext, new OnClickListener() {
      @Override
      public void onClick(View v) {
        UpdateInfo();
      }
    });
    setOnClickSolveShake(relative_company_section, new OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("key",tvSection.getText().toString());
        startActivityForResult(UpdateSectionActivity.class,bundle,SECTION_CODE);
      }
    });
    setOnClickSolveShake(relative_company_position, new OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("key",tvPosition.getText().toString());
        startActivityForResult(UpdatePositionActivity.class,bundle,POSITION_CODE);
      }
    });
    // The dialog must exist before the image rows below can show it; they still check it for null.
    initPhotoDialog();
    setOnClickSolveShake(ivBack, new OnClickListener() {
      @Override
      public void onClick(View v) {

        finish();

      }
    });
    setOnClickSolveShake(hdRelayout, new OnClickListener() {
      @Override
      public void onClick(View v) {
        // chooseType must be set before the dialog opens, because both the gallery and the camera
        // paths read it when the user picks an option.
        chooseType = 1;
        if (photoDialog != null && !photoDialog.isShowing()) {
          photoDialog.show();
        }
      }
    });
    setOnClickSolveShake(wxRelayout, new OnClickListener() {
      @Override
      public void onClick(View v) {
        chooseType = 2;
        if (photoDialog != null && !photoDialog.isShowing()) {
          photoDialog.show();
        }
      }
    });
    setOnClickSolveShake(logoRelayout, new OnClickListener() {
      @Override
      public void onClick(View v) {
        chooseType = 3;
        if (photoDialog != null && !photoDialog.isShowing()) {
          photoDialog.show();
        }
      }
    });
    setOnClickSolveShake(bussinessRelative, new OnClickListener() {
      @Override
      public void onClick(View v) {
       Bundle bundle = new Bundle();
        // The cast is needed because Bundle stores a Serializable. If the industry request has not
        // succeeded yet, null is passed.
        bundle.putSerializable("industryBeanList", (Serializable) industryBeanList);
        startActivityForResult(BusinessActivity.class,bundle,Business_Code);
      }
    });
  }

  /**
   * Fetches industries with API's default params. On success, outside the other-device case, it
   * parses BusinessList and keeps data.industry. Errors leave industryBeanList as it was.
   */
  private void businessList() {
    HashMap<String, Object> params = API.newParams();
    HttpRequest.get(API.Paper.businessLIST, params, null, new HttpStringCallback() {
      @Override public void onSuccess(String result, Response response) {
        boolean theSameDevice = theSameDeviece(response);
        if (!theSameDevice) {
          Gson gson = new Gson();
          BusinessList businessList = gson.fromJson(result, BusinessList.class);
          industryBeanList = businessList.getData().getIndustry();
        }
      }

      @Override public void onError(Exception e, String errorMsg, Response response) {
        theSameDeviece(response);
      }
    });
  }

  /**
   * Builds the upload body as a map that Gson turns into JSON. Images are encoded first. Then the
   * text fields are checked in order: name, phone, email, company, position. The first failure
   * shows a toast and returns before any request, dropping the encoded images.
   */
  private void UpdateInfo() {
    HashMap<String, Object> params = new HashMap<>();
    if (headCameraBitmap != null) {
      String headBitMap = encodeImage(headCameraBitmap);
      // The value is the Base64 text with ".jpg" appended. See encodeImage for how the text is
      // produced.
      params.put("head_portrait", headBitMap+".jpg");
    }
    if (wxCamerabitmap != null) {
      String wxBitmap = encodeImage(wxCamerabitmap);
      params.put("weixin", wxBitmap+".jpg");
    }
    if (logoCamerabitmap != null) {
      String logoBitmap = encodeImage(logoCamerabitmap);
      params.put("company_logo", logoBitmap+".jpg");
    }
    if (cardPhotoBitmap != null) {
      String cardbitmap = encodeImage(cardPhotoBitmap);
      params.put("card_img", cardbitmap+".jpg");
    }
    if (tvName.getText().toString().trim().length()==0){
     ToastUtil.showShortToast("请填写姓名");
      return;
    }
    params.put("full_name", tvName.getText().toString().trim());
    // The trimmed phone must be exactly 11 characters and pass TextUtil.isDigit. "12345" fails on
    // length alone.
    if (tvPhone.getText().toString().trim().length()!=11||!TextUtil.isDigit(tvPhone.getText().toString().trim())){
      ToastUtil.showShortToast("请输入正确的手机号");
      return;
    }
    params.put("phone", tvPhone.getText().toString().trim());
    if (!TextUtil.isEmail(tvEmail.getText().toString().trim())){
      ToastUtil.showShortToast("请输入正确的邮箱");
      return;
    }
    params.put("email", tvEmail.getText().toString().trim());
    // Unlike the other checks, the company name is checked and sent untrimmed. This branch also
    // re-enables tvNext.
    if (tvComPany.getText().toString().length()==0) {
      ToastUtil.showShortToast("请填写公司名称");
      tvNext.setClickable(true);
      return;
    }
    params.put("company", tvComPany.getText().toString());
    if (tvPosition.getText().toString().trim().length()==0){
      ToastUtil.showShortToast("请填写职位");
      return;
    }
    // A position longer than 8 characters after trimming is refused: "Sales Director" (14) fails
    // and "Manager" (7) passes.
    if (tvPosition.getText().toString().trim().length()>8) {
      ToastUtil.showShortToast("职位最多为8个字符");
      return;
    }
    params.put("job", tvPosition.getText().toString().trim());

    // Location values go in as held. province, city and district are null until a location result
    // arrives, and the coordinates are 0.0.
    params.put("lng", myLongitude);
    params.put("lat", myLatitude);
    params.put("province", province);
    params.put("city", city);
    params.put("district", district);
    params.put("company_website", tvNet.getText().toString());
    // With no industry chosen, the string "0" is sent in place of an id.
    if (mIndustryBean!=null) {
      params.put("company_industry", mIndustryBean.getId());
    }else{
      params.put("company_industry", "0");
    }
    params.put("company_address", tvAddress.getText().toString());
    params.put("department", tvSection.getText().toString());
    // The progress view stays up until loadUserInfo finishes or either request fails; each of
    // those paths hides it.
    showProgress(false, "正在上传信息..");
    Gson gson = new Gson();
    String json = gson.toJson(params);
    // The JSON travels as the POST body, and API's logged-in base query is appended to the URL.
    String url = API.Paper.UPDATE_USER_INFO + API.getLoginedBaseBody();
    HttpRequest.post(url, null, null, json, new HttpStringCallback() {
      @Override public void onSuccess(String result, Response response) {
        // True after a sign-in on another device (504); the body is then not handled.
        boolean theSameDevice = theSameDeviece(response);
        if (!theSameDevice) {
          // A successful upload leads straight into a user-info reload, which finishes the flow.
          loadUserInfo(true);
        }
      }

      @Override public void onError(Exception e, String errorMsg, Response response) {
        hideProgress();
        theSameDeviece(response);
      }
    });
  }

  @Override protected void onResume() {
    super.onResume();
    // Re-enables Next each time the screen comes back to the foreground.
    tvNext.setClickable(true);
  }

  /**
   * Filled only by a LOCATION_CODE result and uploaded as-is.
   */
  private String province;
  private String city;
  private String district;
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      if (requestCode == CHOOSE_PICTURE) {
        // A gallery pick is turned into a file path and decoded from that file. If no path can be
        // resolved, decoding yields null and the preview is cleared.
        userPhotoPath = getPickPhotoPath(this, data);
        userPhotoUri = Uri.fromFile(new File(userPhotoPath));
        if (userPhotoUri != null) {
          String path = userPhotoUri.getPath();
          headCameraBitmap = getBitmap(path);
          ivHead.setImageBitmap(headCameraBitmap);
        }
      } else if (requestCode == TAKE_PICTURE) {
        // Camera results carry no path. The image is read from userPhotoUri, which openCamera set
        // to the file the camera was told to write.
        if (userPhotoUri != null) {
          String path = userPhotoUri.getPath();
          headCameraBitmap = getBitmap(path);
          ivHead.setImageBitmap(headCameraBitmap);
        }
        //图库选择微信头像
      } else if (requestCode == CHOOSE_PICTURE_WXHEADE) {
        userPhotoPath = getPickPhotoPath(this, data);
        userPhotoUri = Uri.fromFile(new File(userPhotoPath));
        if (userPhotoUri != null) {
          String path = userPhotoUri.getPath();
          wxCamerabitmap = getBitmap(path);
          ivWxHead.setImageBitmap(wxCamerabitmap);
        }
        //摄像头选择微信头像
      } else if (requestCode == TAKE_PICTURE_WXHEADE) {
        if (userPhotoUri != null) {
          String path = userPhotoUri.getPath();
          wxCamerabitmap = getBitmap(path);
          ivWxHead.setImageBitmap(wxCamerabitmap);
        }
        //logo图库选择
      } else if (requestCode == CHOOSE_PICTURE_LOGO) {
        userPhotoPath = getPickPhotoPath(this, data);
        userPhotoUri = Uri.fromFile(new File(userPhotoPath));
        if (userPhotoUri != null) {
          String path = userPhotoUri.getPath();
          logoCamerabitmap = getBitmap(path);
          ivLogo.setImageBitmap(logoCamerabitmap);
        }
        //logo 摄像头选择
      } else if (requestCode == TAKE_PICTURE_LOGO) {
        if (userPhotoUri != null) {
          String path = userPhotoUri.getPath();
          logoCamerabitmap = getBitmap(path);
          ivLogo.setImageBitmap(logoCamerabitmap);
        }
      }else if (requestCode == Business_Code){
       if (data!=null){
         Bundle extras = data.getExtras();
         if (extras!=null){
           // The chosen IndustryBean arrives under "industryBean". Extras without it set
           // mIndustryBean to null, so "0" is uploaded, while the label keeps its old text.
           mIndustryBean = (BusinessList.DataBean.IndustryBean) extras.getSerializable("industryBean");
          if(mIndustryBean!=null){
            tvBussiness.setText(mIndustryBean.getIndustry());
          }
         }
       }
      }else if (requestCode == Name_Code){
        if (data != null) {
          String key = data.getStringExtra("key");
          // The edit screen returns the new text under "key". A missing extra leaves the view
          // empty.
          tvName.setText(key);
        }
      }else if (requestCode == Phone_Code){
        if (data != null) {
          String key = data.getStringExtra("key");
          tvPhone.setText(key);
        }
      }else if (requestCode == EMAIL_Code){
        if (data != null) {
          String key = data.getStringExtra("key");
          tvEmail.setText(key);
        }
      }else if (requestCode == COMPANY_Code){
        if (data != null) {
          String key = data.getStringExtra("key");
          tvComPany.setText(key);
        }
      }else if (requestCode == COMPANY_ADDRESS_CODE){
        if (data != null) {
          String key = data.getStringExtra("key");
          tvAddress.setText(key);
        }
      }else if (requestCode == COMPANY_NET_Code){
        if (data != null) {
          String key = data.getStringExtra("key");
          tvNet.setText(key);
        }
      }else if (requestCode == SECTION_CODE){
        if (data != null) {
          String key = data.getStringExtra("key");
          tvSection.setText(key);
        }
      }else if (requestCode == POSITION_CODE){
        if (data != null) {
          String key = data.getStringExtra("key");
          tvPosition.setText(key);
        }
      }else if (requestCode == LOCATION_CODE){
        if (data != null) {
         Bundle extras = data.getExtras();
          if (extras != null ) {
            // getDouble falls back to 0.0 for a missing key. The label puts a space between
            // province and city but none between city and district: "P", "C", "D" gives "P CD". A
            // missing string shows as "null".
            myLatitude = extras.getDouble("latitude");
            myLongitude = extras.getDouble("longitude");
            city = extras.getString("city");
            province = extras.getString("province");
            district = extras.getString("district");
            tvLocation.setText(province+" "+city+district);
          }
        }
      }else if (requestCode == 100) {
        // This result carries the same "bitmap" and "scanmessage" extras as the launching intent
        // and is parsed the same way. The difference is that a missing marker or an empty card
        // list returns early. That happens after the photo has been replaced, and the current
        // field texts are kept.
        if (data != null) {
          Bundle extras = data.getExtras();
          if (extras != null ){
            byte[] byteArrayExtra = extras.getByteArray("bitmap");
            cardPhotoBitmap = BitmapFactory.decodeByteArray(byteArrayExtra, 0, byteArrayExtra.length);
            ivCardPhoto.setImageBitmap(cardPhotoBitmap);
            String scanmessage = extras.getString("scanmessage");
            String[] split = scanmessage.split("ResultBody:");
            if (split==null||split.length<2)
            {
              return;
            }
            Gson gson = new Gson();
            ReadcardInfo readcardInfo = gson.fromJson(split[1],ReadcardInfo.class);
            StringBuilder stringBuilderName = new StringBuilder();
            StringBuilder stringBuilderCompanyDepartment = new StringBuilder();
            StringBuilder stringBuilderPhonenumber = new StringBuilder();
            StringBuilder stringBuilderCompanyname = new StringBuilder();
            StringBuilder stringBuilderCompanyaddress = new StringBuilder();
            StringBuilder stringBuilderEmaillcode = new StringBuilder();
            StringBuilder stringBuilderCompanyweb = new StringBuilder();
            List<ReadcardInfo.CardsinfoBean> cardsinfo = readcardInfo.getCardsinfo();
            if (cardsinfo==null||cardsinfo.size()==0)
            {
              return;
            }
            List<ReadcardInfo.CardsinfoBean.ItemsBean> items = cardsinfo.get(0).getItems();
            for(int i=0;i<items.size();i++)
            {
              ReadcardInfo.CardsinfoBean.ItemsBean itemsBean = items.get(i);
              final String desc = itemsBean.getDesc();
              switch (desc){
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
  }

  /**
   * Fetches the current user profile and copies each field into the User singleton. It then calls
   * User.setupLocalUser once all fields are set, and opens the card background screen.
   */
  private void loadUserInfo(boolean isShowDialog) {
    HashMap<String, Object> getparams = API.newParams();
    HttpRequest.get(API.Register_and_Login.USER_INFO, getparams, null, new HttpStringCallback() {
      @Override public void onSuccess(String result, Response response) {
        boolean theSameDevice = theSameDeviece(response);
        if (!theSameDevice) {
          Gson gson = new Gson();
          UserInfo userInfo = gson.fromJson(result, UserInfo.class);
          // Each getter below reads this object, so a response without data stops here before any
          // field is copied.
          userInfoData = userInfo.getData();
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
          user.setCard_show_url(userInfoData.getCard_show_url());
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
          user.setModel_type(userInfoData.getModel_type());
          user.setUid(userInfoData.getUid());
          int personalAuth = userInfoData.getPersonalAuth();
          int companyAuth = userInfoData.getCompanyAuth();
          user.setPersonalAuth(personalAuth);
          user.setCompanyAuth(companyAuth);
          User.setupLocalUser();
          // The next screen opens only after a successful reload. On error, progress is hidden and
          // the user stays on this form.
          startActivity(CardBackgroundSettingAcitivity.class);
        }
      }

      @Override public void onError(Exception e, String errorMsg, Response response) {
        hideProgress();
        theSameDeviece(response);
      }
    });
  }

  /**
   * Creates the shared photo dialog once. Its two callbacks send the user to the camera or the
   * gallery for whichever slot chooseType names.
   */
  private void initPhotoDialog() {

    photoDialog = new TakePhotoDialog(this, R.style.MyDialog, true);
    photoDialog.getWindow().getAttributes();

    photoDialog.setOnPictureListener(new TakePhotoDialog.OnPictureListener() {
      @Override public void onTakePhoto() {
        takePhoto();
      }

      @Override public void onPickPic() {
        Intent intent = new Intent();
        // Below KitKat the generic ACTION_GET_CONTENT is used, otherwise ACTION_PICK. Both are
        // limited to images, and the returned Uri goes to getPickPhotoPath.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
          intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
          intent.setAction(Intent.ACTION_PICK);
        }
        intent.setType("image/*");
        if (chooseType == 1) {
          startActivityForResult(intent, CHOOSE_PICTURE);
        } else if (chooseType == 2) {
          startActivityForResult(intent, CHOOSE_PICTURE_WXHEADE);
        } else if (chooseType == 3) {
          startActivityForResult(intent, CHOOSE_PICTURE_LOGO);
        }
      }
    });

  }

  /**
   * Compresses to PNG and returns the bytes as Base64 text. PNG is lossless, so the quality value
   * 40 has no effect. Base64.DEFAULT adds line breaks every 76 characters of output.
   */
  public String encodeImage(Bitmap bm) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bm.compress(Bitmap.CompressFormat.PNG, 40, baos);
    byte[] bytes = baos.toByteArray();
    return Base64.encodeToString(bytes, Base64.DEFAULT);
  }

  @Override protected void loadData() {

  }

  /**
   * Decodes with a sample size that brings the longer side near 1024 px. Returns null if the file
   * cannot be decoded.
   */
  public static Bitmap getBitmap(String filePath) {
    // The first pass reads only the bounds. A 4000x3000 file gives ratios 3.91 and 2.93, which
    // round up to 4, so the image decodes at about 1000x750. A 3000x2000 file gives 3, which
    // BitmapFactory rounds down to the power of two 2, so it decodes at 1500x1000. An 800x600 file
    // gives 1 and decodes at full size.
    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inJustDecodeBounds = true;                 //设置为true 不会去加载bitmap 但是poions字段获取到值
    BitmapFactory.decodeFile(filePath, opts);
    final double WidthAndHeightSize = 1024;//定义期望宽度
    double widthSize = opts.outWidth / WidthAndHeightSize;
    double heightSize = opts.outHeight / WidthAndHeightSize;
    double size = Math.max(widthSize, heightSize);
    int newsize = (int) Math.ceil(size);
    // Math.max keeps the factor at least 1. When the bounds pass cannot read the file, the
    // reported size is -1 and the ratio rounds to 0, which this lifts to 1 before the second
    // decode.
    opts.inSampleSize = Math.max(1, newsize);
    opts.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(filePath, opts);
  }

  public static String getPickPhotoPath(Activity activity, Intent data) {//获取选择照片的路径

    String path = "";
    Uri imageuri;

    imageuri = data.getData();
    if (imageuri != null && imageuri.getScheme().compareTo("file") == 0) {
      path = imageuri.toString().replace("file://", "");
    } else if (imageuri != null) {
      String[] proj = {MediaStore.Images.Media.DATA};
      // managedQuery ties the cursor to the activity's lifecycle, which is why it is not closed
      // here.
      Cursor cursor = activity.managedQuery(imageuri, proj, null, null, null);
      int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
      // A row without a file path leaves "".
      if (column_index != -1 && cursor.moveToFirst() && !cursor.isNull(column_index)) {
        path = cursor.getString(column_index);
      }
    }

    return path;
  }

  /**
   * Permission request codes, in a range separate from the activity request codes.
   * permissionListener maps each one back to a camera or scan launch.
   */
  private static final int REQUEST_CAMERA_PER = 20001;
  private static final int REQUEST_CAMERA_WX = 20002;
  private static final int REQUEST_CAMERA_LOGO = 20003;
  private static final int REQUEST_CAMERA_SCAN = 20004;

  /**
   * Asks for the CAMERA permission under the code that matches chooseType. The camera opens only
   * from permissionListener once the permission is granted. Value 4 leads to CameraActivity
   * instead of the system camera.
   */
  private void takePhoto() {
    if (chooseType == 1) {
      AndPermission.with(NewReleaseCardActivity.this)
          .requestCode(REQUEST_CAMERA_PER)
          .permission(Manifest.permission.CAMERA)
          .send();
    } else if (chooseType == 2) {
      AndPermission.with(NewReleaseCardActivity.this)
          .requestCode(REQUEST_CAMERA_WX)
          .permission(Manifest.permission.CAMERA)
          .send();
    } else if (chooseType == 3) {
      AndPermission.with(NewReleaseCardActivity.this)
          .requestCode(REQUEST_CAMERA_LOGO)
          .permission(Manifest.permission.CAMERA)
          .send();
    }else if (chooseType == 4) {
      AndPermission.with(NewReleaseCardActivity.this)
          .requestCode(REQUEST_CAMERA_SCAN)
          .permission(Manifest.permission.CAMERA)
          .send();
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    // AndPermission matches the result to its request and calls permissionListener.
    AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults,
        permissionListener);
  }

  PermissionListener permissionListener = new PermissionListener() {
    @Override public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
      // 权限申请成功回调。
      if (requestCode == REQUEST_CAMERA_PER) {
        // Each granted code opens the camera with its own TAKE_* request code, so the result
        // updates the right bitmap.
        openCamera(TAKE_PICTURE);
      } else if (requestCode == REQUEST_CAMERA_WX) {
        openCamera(TAKE_PICTURE_WXHEADE);
      } else if (requestCode == REQUEST_CAMERA_LOGO) {
        openCamera(TAKE_PICTURE_LOGO);
      }else if (requestCode == REQUEST_CAMERA_SCAN) {
        // The scan path opens CameraActivity with cameraflag 2 under SCAN_Code.
        Bundle bundle = new Bundle();
        bundle.putInt("cameraflag",2);
        startActivityForResult(CameraActivity.class,bundle,SCAN_Code);
      }
    }

    @Override public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
      // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
      if (AndPermission.hasAlwaysDeniedPermission(NewReleaseCardActivity.this, deniedPermissions)) {
        // Both branches show the same settings dialog with the user_permission message. It is
        // built with REQUEST_CAMERA_PER whichever code was denied.
        AndPermission.defaultSettingDialog(NewReleaseCardActivity.this, REQUEST_CAMERA_PER).setMessage(R.string.user_permission)
            .setPositiveButton("去设置")
            .setNegativeButton("取消", null)
            .show();
      } else {

        AndPermission.defaultSettingDialog(NewReleaseCardActivity.this, REQUEST_CAMERA_PER).setMessage(R.string.user_permission)
            .setPositiveButton("去设置")
            .setNegativeButton("取消", null)
            .show();
      }
    }
  };

  /**
   * 打开照相机
   */
  private void openCamera(int requestCode) {
    // Each shot gets a new timestamped file under Constant.APP_PATH. userPhotoPath and
    // userPhotoUri keep it for the result handler, so a second openCamera before the result would
    // redirect that read.
    userPhotoPath = Constant.APP_PATH  + "avatar-" + System.currentTimeMillis() + ".jpg";
    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    File file = new File(userPhotoPath);
    userPhotoUri = Uri.fromFile(file);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, userPhotoUri);
      startActivityForResult(openCameraIntent, requestCode);
    } else {
      ContentValues contentValues = new ContentValues(1);
      contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

      Uri uri =
          getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
      openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
      startActivityForResult(openCameraIntent, requestCode);
    }
  }

}
