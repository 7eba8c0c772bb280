/*
 * Models the reply for one reward: title, publisher name and portrait, type name, price,
 * popularity, description, sign-up count, creation time, thumbnail, status, the is_sign and
 * is_collected flags, and the names of those who signed up. DataBean and its row class are
 * Serializable, so the whole detail, list included, travels as one object. Every field here is
 * read through a getter only.
 */
package com.talvavik.stroboscopiccard.app.reward.been;

import java.io.Serializable;
import java.util.List;

/**
 * The detail of one reward.
 */
public class RewardDetail {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Passed to the edit screen in a Bundle.
     */
    public static class DataBean implements Serializable {

        private String id;
        private String title;
        private String publisher;
        private String publisher_head;
        /**
         * The type name, e.g. as listed by RewardType.
         */
        private String type;
        /**
         * Price is a String, so it is shown as received; any arithmetic needs parsing first.
         */
        private String price;
        private int popularity;
        private String info;
        /**
         * How many people signed up.
         */
        private int number;
        /**
         * Unix time in seconds.
         */
        private long created_at;
        private String thumb;
        /**
         * "报名中", "竞标中" or "已揭榜".
         */
        private String status;
        private boolean is_sign;
        private boolean is_collected;
        /**
         * number is a separate count, not derived from this list's size, so the two values can
         * differ.
         */
        private List<NameListBean> name_list;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPublisher() {
            return publisher;
        }

        public String getPublisher_head() {
            return publisher_head;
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

        public String getInfo() {
            return info;
        }

        public int getNumber() {
            return number;
        }

        public long getCreated_at() {
            return created_at;
        }

        public String getThumb() {
            return thumb;
        }

        public String getStatus() {
            return status;
        }

        public boolean isIs_sign() {
            return is_sign;
        }

        public boolean isIs_collected() {
            return is_collected;
        }

        public List<NameListBean> getName_list() {
            return name_list;
        }

        /**
         * One person who signed up.
         */
        public static class NameListBean implements Serializable {

            /**
             * Only portrait and name are kept per person, unlike ApplyPerson's row, which also
             * carries contact details.
             */
            private String head_portrait;
            private String full_name;

            public String getHead_portrait() {
                return head_portrait;
            }

            public String getFull_name() {
                return full_name;
            }
        }
    }
}
