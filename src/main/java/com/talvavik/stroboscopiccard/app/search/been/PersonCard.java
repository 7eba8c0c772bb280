package com.talvavik.stroboscopiccard.app.search.been;

import java.util.List;

/**
 * The cards found by a search.
 */
public class PersonCard {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<CardsBean> cards;

        public List<CardsBean> getCards() {
            return cards;
        }

        public static class CardsBean {

            private String uid;
            private String head_portrait;
            private String full_name;
            private String company;
            private String job;
            private String phone;
            private String email;
            /**
             * "0" no friend request sent yet, "1" sent.
             */
            private String is_send;

            public String getUid() {
                return uid;
            }

            public String getHead_portrait() {
                return head_portrait;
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

            public String getIs_send() {
                return is_send;
            }

            public void setIs_send(String is_send) {
                this.is_send = is_send;
            }
        }
    }
}
