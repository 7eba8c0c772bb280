package com.talvavik.stroboscopiccard.app.homepager.been;

import java.util.List;

/**
 * The shooting projects that a custom order can choose from.
 */
public class ShootProject {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String name;

        public String getName() {
            return name;
        }
    }
}
