/*
 * Opens the contact import screen and hands it the cards the account already has. initView sends a
 * card list request with empty keywords. A success where theSameDeviece returns false stores cards
 * and sets jumpFlag, and only after that does tapping tvLead go further. check asks for
 * READ_CONTACTS if it has not been granted yet. Both the already-granted path and
 * onRequestPermissionsResult start TelePhoneListActivity with cards under "cards".
 */
package com.talvavik.stroboscopiccard.app.mine;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.been.CardList;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class TelePhoneActivity extends BaseActivity {
    private TextView tvLead;
    private List<CardList.DataBean.CardsBean> cards;
    /**
     * Starts false and becomes true only after a qualifying successful load. Until then taps on
     * tvLead show a toast, and if the request fails it stays false.
     */
    private boolean jumpFlag = false;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_tele_phone);
        tvLead = (TextView) findViewById(R.id.tv_lead);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelePhoneActivity.this.finish();
            }
        });
        setOnClickSolveShake(tvLead, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jumpFlag) {
                    check();
                } else {
                    ToastUtil.showShortToast("稍等一下正在加载数据");
                }

            }
        });
        initData();
    }

    private void initData() {
        HashMap<String, Object> hashMap = API.newParams();
        hashMap.put("keywords", "");
        String url = API.CardCase.GETCARD_LIST;
        HttpRequest.get(url, hashMap, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                hideProgress();
                boolean theSameDeviece = theSameDeviece(response);
                if (!theSameDeviece) {
                    jumpFlag = true;
                    Gson gson = new Gson();
                    CardList cardList = gson.fromJson(result, CardList.class);
                    // Gson fills List fields with an ArrayList, which is Serializable, and that is
                    // what the cast in the bundle below depends on.
                    cards = cardList.getData().getCards();
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                theSameDeviece(response);
                hideProgress();
            }
        });
    }

    /**
     * Request code 201 must match the code checked in onRequestPermissionsResult. If the
     * permission is already granted, the list screen opens right away without a request.
     */
    private void check() {
        // 验证是否许可权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // 申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 201);
        } else {
            //有权限，直接do anything
            Bundle bundle = new Bundle();
            bundle.putSerializable("cards", (Serializable) cards);
            startActivity(TelePhoneListActivity.class, bundle);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because only one permission is requested. A denial or
        // an empty result array, as when the request is cancelled, shows the toast instead.
        if (requestCode == 201 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //有权限，做要做的事
            Bundle bundle = new Bundle();
            bundle.putSerializable("cards", (Serializable) cards);
            startActivity(TelePhoneListActivity.class, bundle);
            return;
        } else {
            ToastUtil.showShortToast("请设置权限");
        }
    }

    @Override
    protected void loadData() {

    }
}
