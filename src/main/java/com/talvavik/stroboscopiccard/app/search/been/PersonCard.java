/*
 * Models search results as data.cards. Each card extends ApplyPerson's person row, adding the
 * user's uid and the friend-request flag. is_send is the only settable field, so a shown card can
 * be marked as sent without reloading the list.
 */
package com.talvavik.stroboscopiccard.app.search.been;

import com.talvavik.stroboscopiccard.app.mine.been.ApplyPerson;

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

        public static class CardsBean extends ApplyPerson.DataBean.NameListBean {

            private String uid;
            /**
             * "0" no friend request sent yet, "1" sent.
             */
            private String is_send;

            public String getUid() {
                return uid;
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
