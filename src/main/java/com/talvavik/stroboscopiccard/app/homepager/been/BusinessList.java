/*
 * Holds the industry list response: data wraps a list of industries, and each industry is an id
 * with its display name.
 */
package com.talvavik.stroboscopiccard.app.homepager.been;

import java.io.Serializable;
import java.util.List;

/**
 * The industry list response.
 */
public class BusinessList {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<IndustryBean> industry;

        public List<IndustryBean> getIndustry() {
            return industry;
        }

        /**
         * One industry; passed between screens in a Bundle.
         */
        public static class IndustryBean implements Serializable {

            /**
             * Id and name travel together inside the Serializable bean, so the receiving screen
             * gets both without a lookup.
             */
            private String id;
            private String industry;

            public String getId() {
                return id;
            }

            public String getIndustry() {
                return industry;
            }
        }
    }
}
