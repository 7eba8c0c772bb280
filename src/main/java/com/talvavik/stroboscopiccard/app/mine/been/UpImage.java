package com.talvavik.stroboscopiccard.app.mine.been;

import java.util.List;

/**
 * The upload server's answer to an image upload: the generation job of each file.
 */
public class UpImage {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String genItemName;

        public String getGenItemName() {
            return genItemName;
        }
    }
}
