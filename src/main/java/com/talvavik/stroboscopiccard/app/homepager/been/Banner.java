/*
 * Holds the home page banner response: data wraps a list whose entries each carry one image
 * string.
 */
package com.talvavik.stroboscopiccard.app.homepager.been;

import java.util.List;

/**
 * The home page banner images.
 */
public class Banner {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<BannerBean> banner;

        public List<BannerBean> getBanner() {
            return banner;
        }

        public static class BannerBean {

            /**
             * Kept as the raw string from the response.
             */
            private String img;

            public String getImg() {
                return img;
            }
        }
    }
}
