/*
 * Collects a custom shooting order and submits it. loadData fires two independent GET requests.
 * One fills the project grid through CustomizeAdapter and wires its expand toggle; the other puts
 * the service phone number into tv_service_number, which check and onRequestPermissionsResult dial
 * once CALL_PHONE is granted. commit reads the adapter's selected projects and the form fields and
 * validates them in order, stopping with a toast at the first failure. It then posts JSON between
 * showProgress and hideProgress. The type choice, expansion flag and adapter are fields shared
 * between the click handlers and these callbacks.
 */
package com.talvavik.stroboscopiccard.app.homepager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.adapter.CustomizeAdapter;
import com.talvavik.stroboscopiccard.app.homepager.been.Phone;
import com.talvavik.stroboscopiccard.app.homepager.been.ShootProject;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.util.TextUtil;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;
import com.talvavik.stroboscopiccard.widgets.MyCustomGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Custom shooting order form. It loads the project choices and the service phone number, checks
 * the fields, then posts them to COMMIT_CUSTOM.
 */
public class CustomizeActivity extends BaseActivity {
    private TextView tvMord;
    private ImageView ivExpand;
    /**
     * True when the grid has been told to show every project. The expand handler flips it and
     * passes either the full count or 4 to addItemNum.
     */
    private boolean isExpand = false;
    private MyCustomGridView customGirdView;
    private User instance;
    private EditText et_name, et_number, et_email, et_require;
    private TextView tv_commit;
    /**
     * Null until the CUSTOM_PROJECT response returns at least one project. While it is null,
     * commit skips the selection check and sends an empty projects list.
     */
    private CustomizeAdapter customizeAdapter;
    private ImageView iv_person, iv_company;
    private RelativeLayout relative_person, relative_company, relative_service_tel, relativeExpand;
    /**
     * Sent as the "type" field. It starts as the personal option ("个人"), and the two option
     * handlers switch it between "个人" and "企业" while swapping the selected and normal icons.
     */
    private String type = "个人";
    private TextView tv_service_number;
    private int jumpflag;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_customize);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Bundle bundle = getIntent().getExtras();
        // The starting intent must carry extras. getInt returns 0 when "jumpflag" is absent.
        jumpflag = bundle.getInt("jumpflag");
        instance = User.getInstance();
        customGirdView = findViewById(R.id.custom_girdview);
        relativeExpand = findViewById(R.id.relative_expand);
        relative_company = findViewById(R.id.relative_company);
        relative_person = findViewById(R.id.relative_person);
        relative_service_tel = findViewById(R.id.relative_service_tel);
        iv_person = findViewById(R.id.iv_person);
        iv_company = findViewById(R.id.iv_company);
        tvMord = findViewById(R.id.tv_expand_more);
        tv_service_number = findViewById(R.id.tv_service_number);
        tv_commit = findViewById(R.id.tv_commit);
        ivExpand = findViewById(R.id.iv_expand);
        et_name = findViewById(R.id.et_name);
        et_number = findViewById(R.id.et_number);
        et_email = findViewById(R.id.et_email);
        et_require = findViewById(R.id.et_require);
        // Prefills name, phone and email from the User singleton; commit still validates whatever
        // the fields hold at submit time.
        et_name.setText(instance.getFull_name());
        et_number.setText(instance.getPhone());
        et_email.setText(instance.getEmail());
        setOnClickSolveShake(relative_person, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "个人";
                iv_person.setImageResource(R.mipmap.customize_select);
                iv_company.setImageResource(R.mipmap.customize_normal);

            }
        });
        setOnClickSolveShake(relative_company, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "企业";
                iv_company.setImageResource(R.mipmap.customize_select);
                iv_person.setImageResource(R.mipmap.customize_normal);

            }
        });
        setOnClickSolveShake(tv_commit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        //服务热线
        setOnClickSolveShake(relative_service_tel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });
    }

    /**
     * app 动态获取拨打电话权限
     */

    private void check() {
        // Request code 201 must match the check in onRequestPermissionsResult. An empty service
        // number means no call is placed.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            //没有权限则弹出询问窗口
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 201);
            //有权限直接拨打电话
        } else if (!TextUtils.isEmpty(tv_service_number.getText().toString())) {
            // ACTION_CALL dials at once instead of opening the dialer, which is why the CALL_PHONE
            // check above is needed.
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + tv_service_number.getText().toString().trim());
            intent.setData(data);
            startActivity(intent);
        }
    }

    /**
     * Lint cannot see that ACTION_CALL below only runs once grantResults shows CALL_PHONE granted,
     * hence the suppression.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both a denial and any request code other than 201 fall to the else branch and show the
        // permission toast.
        if (requestCode == 201 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!TextUtils.isEmpty(tv_service_number.getText().toString())) {
                // Same dialing steps as check(): a tap made before permission was granted only
                // places its call here, once the grant arrives.
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + tv_service_number.getText().toString().trim());
                intent.setData(data);
                startActivity(intent);
            }
        } else {
            ToastUtil.showShortToast("请设置权限");
        }
    }

    private void commit() {
        List<String> listPorjectDatas = new ArrayList<>();
        HashMap<String, Object> hashMap = new HashMap<>();
        // The map's values are the selected project strings, copied into a list in the map's
        // iteration order. If the adapter was never built, this whole block is skipped.
        if (customizeAdapter != null) {
            Map<Integer, String> projectMap = customizeAdapter.getProjectMap();
            if (projectMap.size() == 0) {
                ToastUtil.showShortToast("请选择拍摄项目");
                return;
            }
            Iterator<Map.Entry<Integer, String>> entries = projectMap.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<Integer, String> entry = entries.next();
                String value = entry.getValue();
                listPorjectDatas.add(value);
            }
        }
        hashMap.put("projects", listPorjectDatas);
        hashMap.put("type", type);
        //判断姓名
        if (et_name.getText().toString().trim().length() == 0) {
            ToastUtil.showShortToast("请填写姓名");
            return;
        }
        hashMap.put("full_name", et_name.getText().toString().trim());
        //判断手机号
        if ((et_number.getText().toString().trim().length() != 11) || !TextUtil.isDigit(et_number.getText().toString().trim())) {
            ToastUtil.showShortToast("请输入正确的手机号");
            return;
        }
        hashMap.put("phone", et_number.getText().toString().trim());
        // Unlike the name and requirement fields, an empty email gets no separate check; it goes
        // to TextUtil.isEmail like any other value.
        if (!TextUtil.isEmail(et_email.getText().toString().trim())) {
            ToastUtil.showShortToast("请输入正确的邮箱");
            return;
        }
        hashMap.put("email", et_email.getText().toString().trim());
        if (et_require.getText().toString().trim().length() == 0) {
            ToastUtil.showShortToast("请填写要求");
            return;
        } else if (et_require.getText().toString().trim().length() < 20) {
            ToastUtil.showShortToast("最少输入20字");
            return;
        }
        hashMap.put("detail", et_require.getText().toString().trim());
        Gson gson = new Gson();
        // Serializes projects, type, full_name, phone, email and detail into one JSON object.
        String gsonParams = gson.toJson(hashMap);
        // Both callbacks below call hideProgress, so the indicator shown here is cleared on
        // success and on error.
        showProgress(false);
        final String url = API.Paper.COMMIT_CUSTOM + API.getLoginedBaseBody();
        HttpRequest.post(url, null, null, gsonParams, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                hideProgress();
                // Only when theSameDeviece returns false does the form report success and navigate
                // away.
                boolean theSameDevice = theSameDeviece(response);
                if (!theSameDevice) {
                    ToastUtil.showShortToast("提交成功");
                    // Both values open HomeCustomizeSuccessActivity, the one customize success
                    // screen. finish() removes the form from the back stack.
                    if (jumpflag == 1) {
                        startActivity(HomeCustomizeSuccessActivity.class);
                    } else {
                        startActivity(HomeCustomizeSuccessActivity.class);
                    }
                    finish();
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                // Progress is hidden on failure too, and the form stays open with its contents for
                // another attempt.
                hideProgress();
                boolean theSameDevice = theSameDeviece(response);

            }
        });
    }

    @Override
    protected void loadData() {
        HashMap hashMap = API.newParams();
        HttpRequest.get(API.Paper.CUSTOM_PROJECT, hashMap, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                boolean theSameDevice = theSameDeviece(response);
                if (!theSameDevice) {
                    Gson gson = new Gson();
                    ShootProject shootProject = gson.fromJson(result, ShootProject.class);
                    final List<ShootProject.DataBean> data = shootProject.getData();
                    // An empty or missing project list returns early: customizeAdapter stays null
                    // and the grid gets no adapter.
                    if (data == null || data.size() == 0) {
                        return;
                    }
                    customizeAdapter = new CustomizeAdapter(CustomizeActivity.this, data);
                    customGirdView.setAdapter(customizeAdapter);
                    // The expand row is hidden with INVISIBLE, so it keeps its space, when there
                    // are 4 or fewer projects.
                    if (data.size() <= 4) {
                        relativeExpand.setVisibility(View.INVISIBLE);
                    } else {
                        relativeExpand.setVisibility(View.VISIBLE);
                    }
                    // Registered only after the data arrives, so the handler captures this list.
                    // With 7 projects, the first tap passes 7 to addItemNum and the next tap
                    // passes 4 back.
                    setOnClickSolveShake(relativeExpand, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isExpand) {
                                isExpand = true;
                                customizeAdapter.addItemNum(data.size());
                                customizeAdapter.notifyDataSetChanged();
                                tvMord.setText("全部收起");
                                ivExpand.setImageResource(R.mipmap.pack_up);
                            } else {
                                isExpand = false;
                                customizeAdapter.addItemNum(4);
                                customizeAdapter.notifyDataSetChanged();
                                tvMord.setText("全部展开");
                                ivExpand.setImageResource(R.mipmap.iv_expand);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                boolean theSameDevice = theSameDeviece(response);
            }
        });
        //客服电话
        HashMap pieceHashMap = API.newParams();
        // The "piece" parameter asks for the personal_tailor entry, which is read back from the
        // response as data.personal_tailor.
        pieceHashMap.put("piece", "personal_tailor");
        HttpRequest.get(API.Mine.explorerAndApk, pieceHashMap, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                boolean theSameDevice = theSameDeviece(response);
                if (!theSameDevice) {
                    Gson gson = new Gson();
                    Phone phone = gson.fromJson(result, Phone.class);
                    // check and onRequestPermissionsResult dial this text and place no call while
                    // it is empty.
                    tv_service_number.setText(phone.getData().getPersonal_tailor());
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                boolean theSameDevice = theSameDeviece(response);
            }
        });
    }
}
