package com.talvavik.stroboscopiccard.app.mine.been;

import java.util.List;

/**
 * The answer to adding contacts to the card case: the ids of the new cards.
 */
public class TelePhoneSuccess {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;

        public String getId() {
            return id;
        }
    }
}
