/*
 * Holds the home page's recommended cards: each carries the owner's uid, portrait, full name and
 * company, a short form of a card.
 */
package com.talvavik.stroboscopiccard.app.homepager.been;

import java.util.List;

/**
 * The recommended cards on the home page.
 */
public class RecommendBeen {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<CardBean> card;

        public List<CardBean> getCard() {
            return card;
        }

        public static class CardBean {

            /**
             * The card owner's user id; it is the only field here that identifies the card rather
             * than describing it.
             */
            private String uid;
            private String head_portrait;
            private String full_name;
            private String company;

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
        }
    }
}
