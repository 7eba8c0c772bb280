// Replacement backend routes: sign-in, registration, passwords, the user's own profile (part of server.Backend).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

class Account {
    static final List<String> PROFILE = Arrays.asList("full_name", "phone", "email", "company", "job", "lng", "lat",
            "province", "city", "district", "company_website", "company_address", "department", "company_industry");
    static final List<String> IMAGES = Arrays.asList("head_portrait", "weixin", "company_logo", "card_img");

    static void register(Backend b) {
        b.route("/v2/login/send-sms", c -> {
            String phone = c.str("phone");
            String scenario = c.str("scenarios");
            if (phone == null || !phone.matches("1\\d{10}")) throw new Backend.ApiError(400, "FormatError");
            JsonObject owner = b.findUser("phone", phone);
            if (owner != null && ("register".equals(scenario) || "change".equals(scenario))) {
                throw new Backend.ApiError(400, "AlreadyExists");
            }
            if (owner == null && "forget".equals(scenario)) throw new Backend.ApiError(400, "PhoneUnregistered");
            b.sendSms(phone, scenario);
            return null;
        });
        b.route("/v2/login/register", c -> {
            String phone = c.str("phone");
            String username = c.str("username");
            if (b.findUser("username", username) != null || b.findUser("phone", phone) != null) {
                throw new Backend.ApiError(400, "AlreadyExists");
            }
            // The password is checked before the code, so a refused password does not use the code up.
            if (!validPassword(c.str("password"))) throw new Backend.ApiError(400, "PasswordFormatError");
            if (!c.str("password").equals(c.str("repassword"))) throw new Backend.ApiError(400, "RegisterError");
            b.checkSms(phone, "register", c.str("smsCode"));
            JsonObject user = b.newUser();
            user.addProperty("username", username);
            user.addProperty("phone", phone);
            user.addProperty("password", Backend.md5(c.str("password")));
            user.addProperty("setPassword", 1);
            return null;
        });
        b.route("/v2/login/login-quick", c -> {
            String phone = c.str("phone");
            b.checkSms(phone, "login", c.str("smsCode"));
            JsonObject user = b.findUser("phone", phone);
            if (user == null) {
                user = b.newUser();
                user.addProperty("phone", phone);
            }
            return b.login(user);
        });
        b.route("/v2/login/login", c -> {
            // The screen's field is login_et_phone: a user name or the phone of an account made by SMS or sign-in.
            JsonObject user = b.findUser("username", c.str("username"));
            if (user == null) user = b.findUser("phone", c.str("username"));
            if (user == null || c.str("password") == null || !user.has("password")
                    || !user.get("password").getAsString().equals(Backend.md5(c.str("password")))) {
                throw new Backend.ApiError(400, "AccountError");
            }
            return b.login(user);
        });
        b.route("/v2/login/wechat", c -> thirdParty(b, c, "wechat_openid"));
        b.route("/v2/login/qq", c -> thirdParty(b, c, "qq_openid"));
        b.route("/v2/login/forget-password", c -> {
            JsonObject user = b.findUser("phone", c.str("phone"));
            if (user == null) throw new Backend.ApiError(400, "PhoneUnregistered");
            if (!validPassword(c.str("password"))) throw new Backend.ApiError(400, "PasswordPatternError");
            if (!c.str("password").equals(c.str("repassword"))) throw new Backend.ApiError(400, "RepasswordError");
            b.checkSms(c.str("phone"), "forget", c.str("smsCode"));
            user.addProperty("password", Backend.md5(c.str("password")));
            user.addProperty("setPassword", 1);
            return null;
        });
        b.route("/v2/user/user-info", c -> profile(c.user()));
        b.route("/v2/user/reset-token", c -> {
            // Renews the current token, expired or not: the splash screen refreshes it while its other requests still carry it.
            c.user(true);
            String token = c.query.get("token");
            b.expiry.put(token, Backend.now() + Backend.TOKEN_SECONDS);
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            data.addProperty("expires_in", b.expiry.get(token));
            return data;
        });
        b.route("/v2/user/login-out", c -> {
            b.currentToken.remove(c.user().get("uid").getAsString());
            b.tokens.remove(c.query.get("token"));
            return null;
        });
        b.route("/v2/user/user-info-update", c -> {
            JsonObject user = c.user();
            for (String key : PROFILE) {
                if (c.body.has(key)) user.add(key, c.body.get(key));
            }
            for (String key : IMAGES) {
                String image = c.str(key);
                if (image != null && !image.isEmpty()) user.addProperty(key, b.saveImage(image));
            }
            return null;
        });
        b.route("/v2/user/change-phone", c -> {
            JsonObject user = c.user();
            String phone = c.str("phone");
            if (b.findUser("phone", phone) != null) throw new Backend.ApiError(400, "AlreadyExists");
            b.checkSms(phone, "change", c.str("smsCode"));
            user.addProperty("phone", phone);
            return null;
        });
        b.route("/v2/user/set-password", c -> {
            JsonObject user = c.user();
            if (user.get("setPassword").getAsInt() == 1 || !validPassword(c.str("password"))) {
                throw new Backend.ApiError(400, "PasswordPatternError");
            }
            if (!c.str("password").equals(c.str("repassword"))) throw new Backend.ApiError(400, "RepasswordError");
            user.addProperty("password", Backend.md5(c.str("password")));
            user.addProperty("setPassword", 1);
            return null;
        });
        b.route("/v2/user/change-password", c -> {
            JsonObject user = c.user();
            if (!user.has("password") || !user.get("password").getAsString().equals(Backend.md5(String.valueOf(c.str("password"))))) {
                throw new Backend.ApiError(400, "PasswordError");
            }
            if (!validPassword(c.str("new_password"))) throw new Backend.ApiError(400, "NewPasswordPatternError");
            if (!c.str("new_password").equals(c.str("new_repassword"))) throw new Backend.ApiError(400, "RepasswordError");
            user.addProperty("password", Backend.md5(c.str("new_password")));
            return null;
        });
        b.route("/v2/pieces/industry-list", c -> {
            c.user();
            JsonObject data = new JsonObject();
            data.add("industry", b.seedList("industry"));
            return data;
        });
    }

    /** WeChat / QQ: a known openid logs in; an unknown one binds to a phone proven by an SMS code, else Unregistered. */
    private static Object thirdParty(Backend b, Backend.Call c, String field) throws Backend.ApiError {
        String openid = c.str("openid");
        if (openid == null) throw new Backend.ApiError(400, "Unregistered");
        JsonObject user = b.findUser(field, openid);
        if (user == null) {
            String phone = c.str("phone");
            if (phone == null) throw new Backend.ApiError(400, "Unregistered");
            b.checkSms(phone, "login", c.str("smsCode"));
            user = b.findUser("phone", phone);
            if (user == null) {
                user = b.newUser();
                user.addProperty("phone", phone);
            }
            user.addProperty(field, openid);
            if (!user.has("full_name") && c.str("name") != null) user.addProperty("full_name", c.str("name"));
            if (!user.has("head_portrait") && c.str("headimgurl") != null) {
                user.addProperty("head_portrait", c.str("headimgurl"));
            }
        }
        return b.login(user);
    }

    /** What the app may see of a user: everything but the secrets and sign-in ids; unset text fields are "". */
    static JsonObject profile(JsonObject user) {
        JsonObject out = new JsonObject();
        for (java.util.Map.Entry<String, JsonElement> e : user.entrySet()) {
            if (!e.getKey().equals("password") && !e.getKey().endsWith("_openid")) out.add(e.getKey(), e.getValue());
        }
        return texts(out);
    }

    /** Gives each text field of a profile or card as the app reads it, "" when never set (lng/lat are numbers). */
    static JsonObject texts(JsonObject out) {
        for (String key : PROFILE) {
            if (!key.equals("lng") && !key.equals("lat")) out.addProperty(key, Cards.text(out, key));
        }
        for (String key : IMAGES) out.addProperty(key, Cards.text(out, key));
        return out;
    }

    static boolean validPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,20}");
    }
}
