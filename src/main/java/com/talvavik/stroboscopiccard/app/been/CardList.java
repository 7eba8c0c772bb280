package com.talvavik.stroboscopiccard.app.been;

import java.io.Serializable;
import java.util.List;

/**
 * The card case list response.
 */
public class CardList {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<CardsBean> cards;

        public List<CardsBean> getCards() {
            return cards;
        }

        /**
         * One saved card; passed on in a Bundle.
         */
        public static class CardsBean implements Serializable {

            private String id;
            private String type;
            private String full_name;
            private String company;
            private String job;
            private String phone;
            private String email;
            private String head_portrait;
            private String card_url;

            public String getId() {
                return id;
            }

            public String getType() {
                return type;
            }

            public String getFull_name() {
                return full_name;
            }

            public String getCompany() {
                return company;
            }

            public String getJob() {
                return job;
            }

            public String getPhone() {
                return phone;
            }

            public String getEmail() {
                return email;
            }

            public String getHead_portrait() {
                return head_portrait;
            }

            public String getCard_url() {
                return card_url;
            }
        }
    }
}
