package com.talvavik.stroboscopiccard.app.loginandregister.been;

/**
 * The user-info response, read only for the share URL of the own card.
 */
public class SplashUserInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String card_show_url;

        public String getCard_show_url() {
            return card_show_url;
        }
    }
}
