package com.talvavik.stroboscopiccard.app.loginandregister.been;

/**
 * Login / token refresh response: a code and the token with its expiry (Unix time in seconds).
 */
public class TokenBeen {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String token;
        private long expires_in;

        public String getToken() {
            return token;
        }

        public long getExpires_in() {
            return expires_in;
        }
    }
}
