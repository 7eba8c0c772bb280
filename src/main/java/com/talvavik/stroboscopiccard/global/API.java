/*
 * Holds every server endpoint URL and builds the signed query parameters the requests send. The
 * static block picks the base URL from Constant.TEST; a JVM system property can override it, and
 * the upload host has its own property. Each nested group builds its URLs by concatenation when
 * that group's class is first used. Signing is the same in all four helpers: an MD5 hex digest of
 * APPSECRET, a 10-digit timestamp in seconds and, in three of them, the stored token. The helpers
 * differ only in returning a query string or a map, and in whether the token is sent.
 */
package com.talvavik.stroboscopiccard.global;

import com.talvavik.stroboscopiccard.lib.util.SharePrefTool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class API {
    /**
     * Set once in the static block. Nested URL fields read it when their class initializes, which
     * first initializes API, so they never see it unset. Changing Constant.TEST later does not
     * change any URL.
     */
    private static String BASE_URL;
    private static final String RELEASE_BASE_URL = "https://api.cardapp.example";
    public static final String TEST_BASE_URL = "https://api.cardapp.example";
    /**
     * Host for material upload, listing and deletion; several nested groups mix it with BASE_URL.
     */
    public static final String UP_Image_BASE_URL = System.getProperty("stroboscopiccard.upload", "http://203.0.113.10:8080");
    static    {
        if (Constant.TEST){
            BASE_URL=System.getProperty("stroboscopiccard.api", TEST_BASE_URL);
        }else {
            BASE_URL=System.getProperty("stroboscopiccard.api", RELEASE_BASE_URL);
        }
    }
    /**
     * The URL fields are non-final statics computed once, when the class is first used.
     */
    public static class Register_and_Login{


        //---------------------注册登录----------------
        public static String SEND_CODE=BASE_URL+"/v2/login/send-sms";//发送短信验证码

        public static String QUICK_LOGIN=BASE_URL+"/v2/login/login-quick";//快速登录接口

        public static String WeiXin_LOGIN=BASE_URL+"/v2/login/wechat";//微信登录

        public static String QQ_LOGIN=BASE_URL+"/v2/login/qq";//QQ登录

        public static String USERNAME_LOGIN=BASE_URL+"/v2/login/login";//账号密码登录

        public static String USER_INFO=BASE_URL+"/v2/user/user-info";//用户信息

        public static String UPDATE_TOKEN=BASE_URL+"/v2/user/reset-token";//用户信息更新token

        public static String REGISTER=BASE_URL+"/v2/login/register";//注册

        public static String FOPRGET_PASSWORD=BASE_URL+"/v2/login/forget-password";//忘记密码


    }
    public static class Mine{
        //---------------------修改登录信息----------------
        public static String CHANGE_PHONE=BASE_URL+"/v2/user/change-phone";//修改手机号

        public static String Setting_PASSWORD=BASE_URL+"/v2/user/set-password";//设置密码

        public static String CHANGE_PASSWORD=BASE_URL+"/v2/user/change-password";//修改密码

        public static String LOGIN_OUT=BASE_URL+"/v2/user/login-out";//退出接口

        public static String panorama_title=BASE_URL+"/v2/pieces/system-panorama-title";//全景作品名称接口

        /**
         * This URL and the next two use the upload host, not BASE_URL.
         */
        public static String up_IMAGE=UP_Image_BASE_URL+"/material/panorama/upload";//全景照片作品接口

        public static String IMAGE_normal_up=UP_Image_BASE_URL+"/material/picture/upload";//上传名片图片

        public static String QUERY_PROGRESS=UP_Image_BASE_URL+"/material/percent";//全景作品上接口进度查询

        public static String UP_GORUP_INFO=BASE_URL+"/v2/panorama-work/update";//全景作品上接口

        public static String IMAGE_production_LIST=BASE_URL+"/v2/panorama-work/list";//我的全景作品图组列表

        public static String IMAGE_production_DETAIL=BASE_URL+"/v2/panorama-work/info";//单个图组作品详情

        public static String MINE_REWARD_DETAIL=BASE_URL+"/v2/reward/info";//我的悬赏的悬赏详情

        public static String home_MINE_REWARD_DETAIL=BASE_URL+"/v2/search-reward/info";//悬赏作品详情

        public static String APPLY_LIST=BASE_URL+"/v2/reward/name-list";//悬赏作品报名者列表

        public static String explorerAndApk=BASE_URL+"/v2/pieces/get-pieces";//引擎插件和工具插件



        //-------------------我的--设置--实名认证----------------------
        public static String Approve_info=BASE_URL+"/v2/authentication/info";//认证信息

        public static String COMMIT_APPROVE=BASE_URL+"/v2/authentication/sub";//认证提交信息



    }

    public static class Reward{
        public static String Reward_list=BASE_URL+"/v2/search-reward/reward";//全部悬赏列表

        public static String Reward_TYPE=BASE_URL+"/v2/pieces/reward-type";//悬赏作品类型列表

        public static String Reward_Release=BASE_URL+"/v2/reward/pub";//悬赏作品发布

        public static String Reward_INFO=BASE_URL+"/v2/search-reward/info";//悬赏作品详情

        public static String sign_reward=BASE_URL+"/v2/search-reward/sign-reward";//报名悬赏

        public static String colloect=BASE_URL+"/v2/collection/add";//收藏/取消收藏

        public static String MINE_Reward=BASE_URL+"/v2/reward/list";//我的悬赏列表


        public static String Reward_list_collcet=BASE_URL+"/v2/collection/list";//我的收藏列表



    }

    public static class Search{
        public static String SERARCH_PERSON=BASE_URL+"/v2/search/personal-card";//搜索个人名片

        public static String SEND_FRIEND=BASE_URL+"/v2/friend-apply/send-apply";//申请好友
    }
    public static class CardCase{
        //--------------名片夹
        public static String GETCARD_LIST=BASE_URL+"/v2/card-package/list";//获取个人名片夹列表

        public static String ADD_GETCARD=BASE_URL+"/v2/card-package/add-other";//添加名片至名片夹

        public static String DELETE_ITEM=BASE_URL+"/v2/card-package/del";//删除名片夹列表中的项

        public static String UPDATE_CARD_CASE=BASE_URL+"/v2/card-package/update-other";//修改名片夹名片信息

        public static String CARD_USER_info=BASE_URL+"/v2/card-package/other-info";//名片详情
    }
    public static class Paper{
        //--------------------------名片
        public static String PENDING=BASE_URL+"/v2/friend-apply/message-list";//待办或者新的朋友列表

        public static String DISPOSE=BASE_URL+"/v2/friend-apply/handle-apply";//处理新的朋友申请

        public static String businessLIST=BASE_URL+"/v2/pieces/industry-list"; //行业列表

        public static String UPDATE_USER_INFO=BASE_URL+"/v2/user/user-info-update";//修改个人信息

        public static String TEMPLATE_LIST=BASE_URL+"/v2/pieces/card-model-list";//模板列表

        public static String SAVE_Template=BASE_URL+"/v2/user/put-card";//保存为模板

        public static String BG_IMAGE_matter=UP_Image_BASE_URL+"/material/picture/list";//背景图片素材列表


        public static String BG_IMAGE_DELETE=UP_Image_BASE_URL+"/material/picture/del";//背景图片单个图片删除

        public static String BG_Sport_image=BASE_URL+"/v2/panorama-work/panorama-material";//全景图片素材列表

        public static String BG_Sport_IMAGE_DELETE=UP_Image_BASE_URL+"/material/panorama/del"; //全景图列表单张删除

        public static String BG_Sport_Group_IMAGE_DELETE=BASE_URL+"/v2/panorama-work/del";//我的全景列表单个图组删除

        public static String CUSTOM_PROJECT=BASE_URL+"/v2/pieces/photographic-projects";//定制项目

        public static String COMMIT_CUSTOM=BASE_URL+"/v2/personal-tailor/sub";//提交定制信息

        public static String POSTER=BASE_URL+"/v2/pieces/poster";//首页海报

    }


    private API() {
    }

    /**
     * Prefix of every signed string; the server has to sign with the same value for the requests
     * to pass.
     */
    public static String APPSECRET="YOUR_APP_SECRET";

    /**
     * Returns a query string without a token. Example: with a secret S and time 1234567890 it
     * signs "S1234567890" and returns "?sign=<32 hex chars>&timestamp=1234567890".
     */
    public static String getBaseBody(){
        StringBuffer stringBuffer = new StringBuffer();
        long timeStampSec = System.currentTimeMillis() / 1000;
        // The timestamp is padded to 10 digits. The exact padded string is both signed and sent,
        // so the server checks the same text.
        String timestamp = String.format("%010d", timeStampSec);
        String s = APPSECRET + timestamp;
        String sign= MD5(s);
        stringBuffer.append("?")
                    .append("sign=")
                    .append(sign)
                    .append("&")
                    .append("timestamp=")
                    .append(timestamp);
        return stringBuffer.toString();
    }
    /**
     * Signs over secret + timestamp + token and appends the token. With no stored token the token
     * is "", so the sign equals getBaseBody's and the query ends "&token=".
     */
    public static String getLoginedBaseBody(){
        String token = SharePrefTool.getInstance(Constant.Share.TOKEN).getString(Constant.Share.TOKEN, "");
        StringBuffer stringBuffer = new StringBuffer();
        long timeStampSec = System.currentTimeMillis() / 1000;
        String timestamp = String.format("%010d", timeStampSec);
        String s = APPSECRET + timestamp+token;
        String sign= MD5(s);
        stringBuffer.append("?")
                .append("sign=")
                .append(sign)
                .append("&")
                .append("timestamp=")
                .append(timestamp)
                .append("&token=")
                .append(token);
        return stringBuffer.toString();
    }

    /**
     * The sign covers the token but the map omits it; callers must add the token themselves, as
     * uadateToken does.
     */
    public static HashMap getparams(){
        String token = SharePrefTool.getInstance(Constant.Share.TOKEN).getString(Constant.Share.TOKEN, "");
        HashMap<String,String> hashMap = new HashMap<>();
        long timeStampSec = System.currentTimeMillis() / 1000;
        String timestamp = String.format("%010d", timeStampSec);
        String s = APPSECRET + timestamp+token;
        String sign= MD5(s);
        hashMap.put("sign",sign);
        hashMap.put("timestamp",""+timestamp);
        return hashMap;
    }
    /**
     * Same sign as getparams, plus the token entry, which is "" when nothing is stored.
     */
    public static HashMap newParams(){
        HashMap<String,String> hashMap = new HashMap<>();
        String token = SharePrefTool.getInstance(Constant.Share.TOKEN).getString(Constant.Share.TOKEN, "");
        long timeStampSec = System.currentTimeMillis() / 1000;
        String timestamp = String.format("%010d", timeStampSec);
        String s = APPSECRET + timestamp+token;
        String sign= MD5(s);
        hashMap.put("sign",sign);
        hashMap.put("timestamp", "" + timestamp);
        hashMap.put("token",token);
        return hashMap;
    }

    /**
     * Returns a 32-character lowercase hex digest, or "" if MD5 is unavailable. getBytes uses the
     * platform default charset.
     */
    public static String MD5(String inStr) {
        MessageDigest md5 = null;
        String s="";
        try {
            md5 = MessageDigest.getInstance("md5");
            byte[] result = md5.digest(inStr.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : result) {
                // Masking stops sign extension: byte -1 becomes 255, not -1, and prints as "ff".
                int number = b & 0xff;
                String hex = Integer.toHexString(number);
                // Pads single-digit values: byte 10 prints as "a" and is written as "0a", keeping
                // two characters per byte.
                if (hex.length() == 1) {
                    sb.append("0" + hex);
                } else {
                    sb.append(hex);
                }
            }
            s=sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return s;

    }
}
