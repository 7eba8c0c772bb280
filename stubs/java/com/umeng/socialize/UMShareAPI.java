// Stands in for umeng's UMShareAPI: an offline sign-in whose identity comes from the device and the platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** The same device and platform always give the same openid and unionid. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)
                + "/" + platform.name();
        String openid = hash(device);
        Map<String, String> data = new HashMap<>();
        data.put("openid", openid);
        data.put("unionid", hash(device + "/unionid"));
        data.put("name", platform.toSnsPlatform().mShowWord + "用户" + openid.substring(0, 6));
        data.put("gender", "");
        data.put("iconurl", "");
        data.put("province", "");
        data.put("city", "");
        data.put("country", "");
        listener.onStart(platform);
        listener.onComplete(platform, 0, data);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onComplete(platform, 1, null);
    }

    /**
     * This does nothing in this stub, where umeng routes the platform app's answer back to the
     * waiting listener; here every listener is called synchronously inside the request itself.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }

    private static String hash(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes()).toString().replace("-", "");
    }
}
