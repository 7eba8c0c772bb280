package com.talvavik.stroboscopiccard.app.homepager.been;

import java.util.List;

/**
 * The card recognition (OCR) result: labelled text items of each recognised card.
 */
public class ReadcardInfo {

    private List<CardsinfoBean> cardsinfo;

    public List<CardsinfoBean> getCardsinfo() {
        return cardsinfo;
    }

    public static class CardsinfoBean {

        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean {

            /**
             * The label, e.g. "姓名", "手机", "公司".
             */
            private String desc;
            private String content;

            public String getDesc() {
                return desc;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
