/*
 * Holds the card-case list response: data wraps a list of saved cards, and each card adds an id, a
 * type and a card URL to the person fields it inherits.
 */
package com.talvavik.stroboscopiccard.app.been;

import com.talvavik.stroboscopiccard.app.mine.been.ApplyPerson;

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
        public static class CardsBean extends ApplyPerson.DataBean.NameListBean {

            /**
             * Id of the saved card; the detail screen passes it to the card editor under the key
             * "id".
             */
            private String id;
            private String type;
            private String card_url;

            public String getId() {
                return id;
            }

            public String getType() {
                return type;
            }

            public String getCard_url() {
                return card_url;
            }
        }
    }
}
