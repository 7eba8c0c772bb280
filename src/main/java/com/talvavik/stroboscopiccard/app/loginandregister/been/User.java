/*
 * Keeps the signed-in user as one process-wide instance and mirrors it to SharedPreferences as a
 * single Gson JSON string. login parses the user-info response, marks it signed in, copies in the
 * token and expiry stored earlier under their own keys, then swaps it in and saves it.
 * loadUserInfo restores the saved JSON at start-up, and logout swaps in a blank instance. Setters
 * change only the instance in memory, so setupLocalUser must follow for a change to survive a
 * restart.
 */
package com.talvavik.stroboscopiccard.app.loginandregister.been;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.global.Constant;
import com.talvavik.stroboscopiccard.lib.util.SharePrefTool;

/**
 * 本地用户（单例），整个用户以Gson JSON保存在preferences "user"/"user"中
 */

public class User {

    /**
     * Never null: it starts as a blank, signed-out instance and is replaced, not mutated, by
     * login, loadUserInfo and logout. References obtained earlier from getInstance keep pointing
     * at the old object.
     */
    private static User sUser = new User();

    /**
     * Serialized along with the rest, so the saved JSON alone decides what loadUserInfo returns.
     */
    private boolean logined;
    private String uid;
    private String full_name;
    private String phone;
    private String email;
    private String weixin;
    private String head_portrait;
    private String company;
    private String company_address;
    private String province;
    private String city;
    private String district;
    private String company_logo;
    private String company_website;
    private String company_industry;
    private String department;
    private String job;
    private String model_id;
    private String model_type;
    private String card_img;
    private String card_show_url;
    private String card_weixin_url;
    private double lat;
    private double lng;
    private int personalAuth;
    private int companyAuth;
    private int setPassword;
    /**
     * The token and its expiry are part of the Gson output too, so the user JSON holds a copy of
     * them beside the separate token preferences.
     */
    private String token;
    private long expires_in;
    private int theSameDevie;

    private User() {
    }

    public static User getInstance() {
        return sUser;
    }

    /**
     * 用户信息接口返回的数据 {"code":200,"data":{...}}
     */
    private static class UserResponse {
        int code;
        /**
         * Gson fills a User directly from the data object, so JSON keys must match User's field
         * names, for example "full_name" or "model_id".
         */
        User data;
    }

    /**
     * 登录：解析用户信息接口返回的json，保存为本地用户
     *
     * @param userInfoJson 用户信息接口返回的json
     * @return 是否成功
     */
    public static boolean login(String userInfoJson) {
        UserResponse response;
        try {
            // Any parse failure, such as malformed JSON, returns false and leaves sUser as it was.
            response = new Gson().fromJson(userInfoJson, UserResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // A body like {"code":500,"data":{...}}, or one without data, is also rejected. For
        // example, {"code":200,"data":{"uid":"7"}} passes with uid "7" and every other field at
        // its default.
        if (response == null || response.code != 200 || response.data == null) {
            return false;
        }
        User user = response.data;
        user.logined = true;
        // The token was stored by the login call before the user info was asked for.
        user.token = SharePrefTool.getInstance(Constant.Share.TOKEN).getString(Constant.Share.TOKEN, "");
        // The expiry comes from a separate preferences file and key, and reads as 0 when none was
        // saved.
        user.expires_in = SharePrefTool.getInstance(Constant.Share.Expiration_time).getLong(Constant.Share.Expiration_time, 0);
        sUser = user;
        setupLocalUser();
        return true;
    }

    /**
     * 读取本地保存的用户
     *
     * @return 之前是否已登录
     */
    public static boolean loadUserInfo() {
        String json = SharePrefTool.getInstance(Constant.Share.USER_SHARE_NAME).getString(Constant.Share.USER_SHARE_NAME, null);
        if (json != null) {
            try {
                User user = new Gson().fromJson(json, User.class);
                // Gson returns null for an empty JSON string, and in that case the current
                // instance is kept.
                if (user != null) {
                    sUser = user;
                }
            } catch (Exception e) {
                // A corrupt saved string is only logged; the blank or earlier instance stays.
                e.printStackTrace();
            }
        }
        // True only when the saved JSON has logined set to true, which in this class only login
        // sets.
        return sUser.logined;
    }

    /**
     * 保存本地用户
     */
    public static void setupLocalUser() {
        // Overwrites the whole saved JSON with the current instance; nothing is merged with the
        // old copy.
        SharePrefTool.getInstance(Constant.Share.USER_SHARE_NAME).putString(Constant.Share.USER_SHARE_NAME, new Gson().toJson(sUser));
    }

    /**
     * 退出登录：清除本地用户和token
     */
    public static void logout() {
        sUser = new User();
        // Only the user and token preferences are cleared; the expiry file and the device token
        // are left as they are.
        SharePrefTool.getInstance(Constant.Share.USER_SHARE_NAME).clear();
        SharePrefTool.getInstance(Constant.Share.TOKEN).clear();
    }

    public static String getDeviceToken() {
        // Returns null when no device token has been stored.
        return SharePrefTool.getInstance(Constant.Share.DeviceToken).getString(Constant.Share.DeviceToken, null);
    }

    public boolean isLogined() {
        return logined;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getHead_portrait() {
        return head_portrait;
    }

    public void setHead_portrait(String head_portrait) {
        this.head_portrait = head_portrait;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCompany_address(String company_address) {
        this.company_address = company_address;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setCompany_logo(String company_logo) {
        this.company_logo = company_logo;
    }

    public void setCompany_website(String company_website) {
        this.company_website = company_website;
    }

    public void setCompany_industry(String company_industry) {
        this.company_industry = company_industry;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public void setModel_type(String model_type) {
        this.model_type = model_type;
    }

    public String getCard_img() {
        return card_img;
    }

    public void setCard_img(String card_img) {
        this.card_img = card_img;
    }

    public String getCard_show_url() {
        return card_show_url;
    }

    public void setCard_show_url(String card_show_url) {
        this.card_show_url = card_show_url;
    }

    public String getCard_weixin_url() {
        return card_weixin_url;
    }

    public void setCard_weixin_url(String card_weixin_url) {
        this.card_weixin_url = card_weixin_url;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getPersonalAuth() {
        return personalAuth;
    }

    public void setPersonalAuth(int personalAuth) {
        this.personalAuth = personalAuth;
    }

    public int getCompanyAuth() {
        return companyAuth;
    }

    public void setCompanyAuth(int companyAuth) {
        this.companyAuth = companyAuth;
    }

    public int getSetPassword() {
        return setPassword;
    }

    public void setSetPassword(int setPassword) {
        this.setPassword = setPassword;
    }

    public String getToken() {
        return token;
    }

    /**
     * Changes memory only: without setupLocalUser the saved JSON keeps the old token, and the
     * separate token preference is not touched here at all.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public int getTheSameDevie() {
        return theSameDevie;
    }

    public void setTheSameDevie(int theSameDevie) {
        this.theSameDevie = theSameDevie;
    }
}
