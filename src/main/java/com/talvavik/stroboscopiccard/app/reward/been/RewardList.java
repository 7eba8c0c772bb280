/*
 * Models one page of rewards as data.rewards. Each row gives the id, publisher id, title, type
 * name, price, popularity, thumbnail and status. All fields are read-only and all are Strings
 * except popularity, so unset strings read as null and an unset popularity as 0.
 */
package com.talvavik.stroboscopiccard.app.reward.been;

import java.util.List;

/**
 * A page of rewards.
 */
public class RewardList {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<RewardsBean> rewards;

        public List<RewardsBean> getRewards() {
            return rewards;
        }

        public static class RewardsBean {

            private String id;
            /**
             * The list row carries the publisher's id, while RewardDetail carries the name and
             * portrait instead.
             */
            private String publisher_id;
            private String title;
            private String type;
            private String price;
            private int popularity;
            private String thumb;
            /**
             * "报名中", "竞标中" or "已揭榜".
             */
            private String status;

            public String getId() {
                return id;
            }

            public String getPublisher_id() {
                return publisher_id;
            }

            public String getTitle() {
                return title;
            }

            public String getType() {
                return type;
            }

            public String getPrice() {
                return price;
            }

            public int getPopularity() {
                return popularity;
            }

            public String getThumb() {
                return thumb;
            }

            public String getStatus() {
                return status;
            }
        }
    }
}
