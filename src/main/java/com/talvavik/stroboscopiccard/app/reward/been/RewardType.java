package com.talvavik.stroboscopiccard.app.reward.been;

import java.util.List;

/**
 * The reward types to choose from.
 */
public class RewardType {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Sent as "type" when a reward is published.
         */
        private String id;
        /**
         * The type name shown.
         */
        private String type;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }
    }
}
