/*
 * Lists the phone's contacts, marks those whose number already belongs to one of the cards passed
 * in under "cards", and lets the user add an unmarked contact as a new card. initView reads the
 * extras, builds the adapter over shownPhoneList and calls query. After that, the search box
 * filters phoneList into shownPhoneList. Tapping add on a row sets its type to 2 at once and posts
 * the contact through UpdateInfo. On success a dialog offers to edit the new card, and on error
 * the type goes back to 1.
 */
package com.talvavik.stroboscopiccard.app.mine;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.been.CardList;
import com.talvavik.stroboscopiccard.app.cardcase.UpdateCardCaseActivity;
import com.talvavik.stroboscopiccard.app.mine.been.TelePhone;
import com.talvavik.stroboscopiccard.app.mine.been.TelePhoneSuccess;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.widgets.SwipeItemLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class TelePhoneListActivity extends BaseActivity {
    private RecyclerView recycler;
    private CommonAdapter<TelePhone> commonAdapter;
    private EditText et;
    /**
     * phoneList holds every contact read by query(). shownPhoneList is the filtered subset
     * backing the adapter and is refilled in place.
     */
    private List<TelePhone> phoneList = new ArrayList<>();
    private List<TelePhone> shownPhoneList = new ArrayList<>();
    /**
     * Read from the extras in initView. It is null when there are no extras or no "cards" key, and
     * in that case query marks no contact.
     */
    private List<CardList.DataBean.CardsBean> cards;
    /**
     * Built once by initDialog and shown after a successful add. tvGo's click listener is replaced
     * on every success, so it always opens the card returned last.
     */
    private AlertDialog dialogAdd;
    private Bundle extras;
    private TextView tvCancel;
    private TextView tvGo;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_tele_phone_list);
        // This runs before anything else because UpdateInfo's success callback uses dialogAdd and
        // tvGo.
        initDialog();
        et = (EditText) findViewById(R.id.et);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelePhoneListActivity.this.finish();
            }
        });
        // cards must be read before query runs below, since query uses it to mark contacts that
        // already have cards.
        extras = getIntent().getExtras();
        if (extras != null) {
            cards = (List<CardList.DataBean.CardsBean>) extras.getSerializable("cards");
        }
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        // Type 1 means the contact can still be added. Any other type shows the added state.
        commonAdapter = new CommonAdapter<TelePhone>(this, R.layout.item_phone_list, shownPhoneList) {

            @Override
            protected void convert(ViewHolder holder, final TelePhone telePhone, int position) {
                CircleImageView iv = holder.getView(R.id.iv_header);
                final TextView tvAdd = holder.getView(R.id.tv_add);
                TextView tvNumber = holder.getView(R.id.tv_number);
                TextView tvName = holder.getView(R.id.tv_name);
                // Rows are recycled, so both branches set every property of tvAdd: clickable,
                // text, background, color and listener. Otherwise a row could keep the button
                // state of the contact it showed before.
                if (telePhone.getType() == 1) {
                    tvAdd.setClickable(true);
                    tvAdd.setText("添加");
                    tvAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_add_blue));
                    tvAdd.setTextColor(getResources().getColor(R.color.color_4B86F8));
                    setOnClickSolveShake(tvAdd, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button is disabled and set to type 2 before the request is sent.
                            // A second tap cannot send a duplicate, and any later rebind shows the
                            // added state.
                            tvAdd.setClickable(false);
                            tvAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_add_normal));
                            tvAdd.setText("已添加");
                            tvAdd.setTextColor(getResources().getColor(R.color.color_FF999999));
                            tvAdd.setOnClickListener(null);
                            telePhone.setType(2);
                            UpdateInfo(telePhone.getName(), telePhone.getNumber(), telePhone.getPhoto());
                        }
                    });
                } else {
                    tvAdd.setClickable(false);
                    tvAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_add_normal));
                    tvAdd.setText("已添加");
                    tvAdd.setTextColor(getResources().getColor(R.color.color_FF999999));
                    tvAdd.setOnClickListener(null);
                }


                tvNumber.setText(telePhone.getNumber());
                tvName.setText(telePhone.getName());
                // Contacts with no photo get the default header image.
                if (telePhone.getPhoto() != null) {
                    iv.setImageBitmap(telePhone.getPhoto());
                } else {
                    iv.setImageResource(R.mipmap.header_deful);
                }

            }
        };
        recycler.setAdapter(commonAdapter);
        // query calls commonAdapter.notifyDataSetChanged, so it must run after the adapter is
        // created. If it ran earlier, commonAdapter would still be null.
        query();
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterData(s.toString());
            }
        });

    }

    /**
     * tvGo gets no listener here. It is attached in UpdateInfo's success callback, because it
     * needs the id of the new card.
     */
    private void initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ConfirmDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.item_add_dialog, null);
        builder.setView(v);
        tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
        tvGo = (TextView) v.findViewById(R.id.tv_go);

        dialogAdd = builder.create();
        dialogAdd.setCancelable(true);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogAdd.isShowing()) {
                    dialogAdd.dismiss();
                }
            }
        });
    }

    /**
     * The PNG format is lossless, so the quality value of 40 has no effect. Base64.DEFAULT breaks
     * the output into lines.
     */
    public String encodeImage(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, 40, baos);

        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

    }

    /**
     * Builds one card from the contact's name, number and photo, with the other fields empty or
     * zero. It posts the card as a one-element JSON array to ADD_GETCARD, with the logged-in base
     * body appended to the URL.
     */
    private void UpdateInfo(String name, String number, Bitmap head) {
        HashMap<String, Object> hashMap = new HashMap<>();
        if (head != null) {
            String headBitMap = encodeImage(head);
            // The value sent is the Base64 text followed by ".jpg". When there is no photo, an
            // empty string is sent.
            hashMap.put("head_portrait", headBitMap + ".jpg");
        } else {
            hashMap.put("head_portrait", "");
        }

        hashMap.put("weixin", "");
        hashMap.put("company_logo", "");
        hashMap.put("card_img", "");
        hashMap.put("full_name", name);
        hashMap.put("phone", number);
        hashMap.put("email", "");
        hashMap.put("job", "");
        hashMap.put("company", "");
        hashMap.put("lng", 0.00);
        hashMap.put("lat", 0.00);
        hashMap.put("province", "");
        hashMap.put("city", "");
        hashMap.put("district", "");
        hashMap.put("company_website", "");
        hashMap.put("company_industry", "0");
        hashMap.put("company_address", "");
        hashMap.put("department", "");

        // hideProgress is called in onError. In onSuccess it is called only inside the branch
        // where theSameDeviece returns false.
        showProgress(false, "正在添加");

        Gson gson = new Gson();
        gson.toJson(hashMap);
        // Wrapping the map gives a body such as
        // [{"head_portrait":"","full_name":"...","phone":"...",...}].
        List<HashMap> list = new ArrayList<>();
        list.add(hashMap);
        String body = gson.toJson(list);
        String url = API.CardCase.ADD_GETCARD + API.getLoginedBaseBody();
        HttpRequest.post(url, null, null, body, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                boolean theSameDeviece = theSameDeviece(response);
                if (!theSameDeviece) {
                    hideProgress();
                    if (!dialogAdd.isShowing()) {
                        dialogAdd.show();
                    }
                    Gson gson = new Gson();
                    new CardList.DataBean.CardsBean();
                    TelePhoneSuccess telePhoneSuccess = gson.fromJson(result, TelePhoneSuccess.class);
                    // The id comes from the first element of data. If data is empty, tvGo keeps
                    // the listener it had before, or none at all.
                    if (telePhoneSuccess.getData().size() != 0) {
                        final String id = telePhoneSuccess.getData().get(0).getId();
                        setOnClickSolveShake(tvGo, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialogAdd.isShowing()) {
                                    dialogAdd.dismiss();
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("id", id);
                                startActivity(UpdateCardCaseActivity.class, bundle);
                            }
                        });
                    }


                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                hideProgress();
                theSameDeviece(response);
                // Not added: the contact's row offers the add button again.
                for (TelePhone telePhone : phoneList) {
                    // Matching is by number, so every contact with this exact number goes back to
                    // type 1, including duplicates.
                    if (telePhone.getNumber().equals(number)) {
                        telePhone.setType(1);
                    }
                }
                // shownPhoneList holds the same TelePhone objects as phoneList, so notifying the
                // adapter shows the restored add buttons even while a filter is active.
                commonAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebuilds both lists from the system contacts. The phone URI returns one row per phone
     * number, so a contact with two numbers appears twice. Rows with an empty number are skipped.
     * A photo is loaded only when the photo id is greater than zero. When the cursor is null, the
     * lists stay empty.
     */
    private void query() {
        phoneList.clear();
        shownPhoneList.clear();
        ContentResolver resolver = this.getContentResolver();
        // 获取手机联系人
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                //得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                //得到联系人ID
                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                //得到联系人头像ID
                Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
                //得到联系人头像Bitamp
                Bitmap contactPhoto = null;
                //photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的

                if (photoid > 0) {
                    // The photo is looked up through the contact id, not the photo id.
                    // openContactPhotoInputStream returns the contact's thumbnail.
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
                    contactPhoto = BitmapFactory.decodeStream(input);
                }
                TelePhone telePhone = new TelePhone(contactName, phoneNumber, contactPhoto);
                phoneList.add(telePhone);
            }

            // Compares every contact with every card by exact string equality. For example, "138
            // 0000 0000" does not match "13800000000". Every match sets the contact's type to 2.
            if (cards != null && cards.size() != 0) {
                for (int i = 0; i < phoneList.size(); i++) {
                    for (int j = 0; j < cards.size(); j++) {
                        if (phoneList.get(i).getNumber().equals(cards.get(j).getPhone())) {
                            phoneList.get(i).setType(2);
                        }
                    }
                }
            }
            // The shown list is filled only after the marking, so rows appear with their final add
            // state.
            shownPhoneList.addAll(phoneList);
            commonAdapter.notifyDataSetChanged();
            phoneCursor.close();
        }
    }

    /**
     * The order of columns here must match the index constants below, 0 to 3. Reordering one
     * without the other would read the wrong columns.
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
    //联系人显示名称
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    //电话号码
    private static final int PHONES_NUMBER_INDEX = 1;
    //头像ID
    private static final int PHONES_PHOTO_ID_INDEX = 2;
    //联系人的ID
    private static final int PHONES_CONTACT_ID_INDEX = 3;

    /**
     * An empty filter shows every contact. Otherwise a contact is kept if its name or number
     * contains the text as a case-sensitive substring, so "138" keeps any number containing 138.
     * shownPhoneList is refilled in place, and the adapter is notified once.
     */
    private void filterData(String filterStr) {
        List<TelePhone> list = new ArrayList<>();
        shownPhoneList.clear();
        if (TextUtils.isEmpty(filterStr)) {
            shownPhoneList.addAll(phoneList);
            commonAdapter.notifyDataSetChanged();
        } else {
            for (TelePhone telePhone : phoneList) {
                if (telePhone.getName().contains(filterStr) || telePhone.getNumber().contains(filterStr)) {
                    list.add(telePhone);
                }
            }
            shownPhoneList.addAll(list);
            commonAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void loadData() {

    }
}
